// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Draws its slices itself as arcs of a ring (the hole is always on) around the centre text,
 * starting at 12 o'clock. Transparent circle, hole colour and rotation are not modelled.
 */
public class PieChart extends Chart<PieData> {

    private float holeRadius = 50f;
    private boolean drawCenterText = true;
    private int centerTextColor;
    private CharSequence centerText;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        MPPointF center = getCenterCircleBox();
        float r = getRadius();
        float ringWidth = r * (1f - holeRadius / 100f);
        float ringRadius = r - ringWidth / 2f;
        RectF oval = new RectF(center.x - ringRadius, center.y - ringRadius, center.x + ringRadius, center.y + ringRadius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        float[] drawAngles = getDrawAngles();
        float angle = getRotationAngle();
        int k = 0;
        for (IPieDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++, k++) {
                paint.setColor(set.getColor(j));
                canvas.drawArc(oval, angle, drawAngles[k] * mAnimator.getPhaseY(), false, paint);
                angle += drawAngles[k];
            }
        }
        if (drawCenterText && centerText != null) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(centerTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(ringRadius / 2f);
            canvas.drawText(centerText.toString(), center.x, center.y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    public float getRadius() {
        return mViewPortHandler.getSmallestContentExtension() / 2f;
    }

    public MPPointF getCenterCircleBox() {
        RectF content = mViewPortHandler.getContentRect();
        return new MPPointF(content.centerX(), content.centerY());
    }

    /** Degrees where the slices start, clockwise from 3 o'clock. */
    public float getRotationAngle() {
        // Fixed at 270 here, while the library returns a stored rotation that starts at 270 and
        // changes with setRotationAngle or touch rotation.
        return 270f;
    }

    /** Angle of each slice, over the entries of all data sets in order. */
    public float[] getDrawAngles() {
        int count = 0;
        for (IPieDataSet set : mData.getDataSets()) {
            count += set.getEntryCount();
        }
        float[] angles = new float[count];
        float sum = mData.getYValueSum();
        int k = 0;
        for (IPieDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                angles[k++] = set.getEntryForIndex(j).getY() / sum * 360f;
            }
        }
        return angles;
    }

    /** Angle at which each slice ends, measured from the first slice's start. */
    public float[] getAbsoluteAngles() {
        float[] angles = getDrawAngles();
        for (int i = 1; i < angles.length; i++) {
            angles[i] += angles[i - 1];
        }
        return angles;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawHoleEnabled(boolean enabled) { }

    public void setHoleColor(int color) { }

    public void setTransparentCircleRadius(float percent) { }

    /**
     * Ignored, so slices cannot be turned by dragging, unlike the library, where rotation by touch
     * is on by default.
     */
    public void setRotationEnabled(boolean enabled) { }
}
