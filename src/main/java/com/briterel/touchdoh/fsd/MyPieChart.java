/*
 * Pie chart that, after normal drawing, paints each MyPieEntry's bitmap inside its slice.
 * drawIcons walks every entry of every data set with one running index into the chart's per-slice
 * draw and absolute angles. It places each icon at 0.64 of the radius, along the angle through the
 * slice's middle, scaled by the animation phases. getSliceSpace decides whether a slice gap is
 * subtracted when finding that middle.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class MyPieChart extends PieChart {
    public MyPieChart(Context context) {
        super(context);
    }

    public MyPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icons are drawn after super.onDraw so they sit on top of the slices.
        drawIcons(canvas);
    }

    protected void drawIcons(Canvas canvas) {

        PieData data = getData();

        if (data != null) {

            float yValuePosition = getRadius()/10*3.6f;

            MPPointF center = getCenterCircleBox();
            float r = getRadius();
            float rotationAngle = getRotationAngle();

            float[] drawAngles = getDrawAngles();
            float[] absoluteAngles = getAbsoluteAngles();
            float phaseX = mAnimator.getPhaseX();
            float phaseY = mAnimator.getPhaseY();

            // The icon radius is r minus 0.36 r, that is 0.64 r; for r of 200 that is 128 px.
            yValuePosition = r - yValuePosition;
            // Counts entries across all data sets so it matches the flat angle arrays; every path,
            // skipped ones included, advances it exactly once per entry.
            int xIndex = 0;

            for (IPieDataSet dataSet : data.getDataSets()) {

                int entryCount = dataSet.getEntryCount();
                float sliceSpace = getSliceSpace(dataSet);

                for (int j = 0; j < entryCount; j++) {

                    Entry e = dataSet.getEntryForIndex(j);

                    if (e instanceof MyPieEntry) {

                        if (Math.abs(e.getY()) > Utils.FLOAT_EPSILON) {

                            MyPieEntry pieEntry = ((MyPieEntry) e);
                            Bitmap icon = pieEntry.getIcon();
                            if (icon == null) {
                                xIndex += 1;
                                continue;
                            }

                            // offset needed to center the drawn icon in the slice
                            float offset = 0;
                            if(xIndex==0)
                            {
                                offset = 0;
                            }else {
                                // The slice starts at the previous slice's cumulative end angle,
                                // scaled by phaseX; the first slice starts at 0.
                                offset = absoluteAngles[xIndex-1] * phaseX;
                            }
                            // Adds half of the slice angle after taking off half the gap angle,
                            // where the gap angle is sliceSpace divided by the degrees-to-radians
                            // factor times the icon radius; a 90 degree slice with no gap adds 45.
                            offset += (( drawAngles[xIndex]-(sliceSpace / (Utils.FDEG2RAD * yValuePosition)/2f))/2f);

                            float angle = rotationAngle + offset * phaseY;

                            float sliceXBase = (float) Math.cos(angle * Utils.FDEG2RAD);
                            float sliceYBase = (float) Math.sin(angle * Utils.FDEG2RAD);

                            // Subtracting half the bitmap's size centres it on the polar point.
                            float x = yValuePosition * sliceXBase + center.x - 0.5F * icon.getWidth();
                            float y = yValuePosition * sliceYBase + center.y - 0.5F * icon.getHeight();

                            canvas.drawBitmap(icon, x, y, null);
                        }
                    }

                    xIndex += 1;
                }
            }
        }
    }
    /**
     * Returns 0 when the gap, as a share of the smallest content extent, exceeds twice the
     * smallest slice's share of the total; a gap of 10 over 500 is 0.02, which beats a 0.005
     * minimum share doubled to 0.01, so 0 is returned.
     */
    protected float getSliceSpace(IPieDataSet dataSet) {
        float sliceSpaceRatio = dataSet.getSliceSpace()/mViewPortHandler.getSmallestContentExtension();
        float valSum =getData().getYValueSum();
        float minValueRatio = dataSet.getYMin() / valSum ;

        return (sliceSpaceRatio>minValueRatio*2)?0:dataSet.getSliceSpace();
    }
}
