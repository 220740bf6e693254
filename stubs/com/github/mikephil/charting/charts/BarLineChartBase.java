// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Chart with x/y axes. All data stays in view: the stand-in neither drags nor zooms, and both
 * axes share one transformer spanning the data's x and y bounds. The subclass sets the renderer.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> extends Chart<T> {

    private YAxis axisLeft;
    private YAxis axisRight;
    private Transformer transformer;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        axisLeft = new YAxis();
        axisRight = new YAxis();
        transformer = new Transformer(mViewPortHandler);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    /**
     * In the library this also recomputes the axes and renderers; here it only sets the
     * transformer's value range.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            transformer.setValueRange(mData.getXMin(), mData.getXMax(), mData.getYMin(), mData.getYMax());
        }
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The library keeps one transformer per axis; this stub ignores the argument and returns the
     * same one for both.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return transformer;
    }

    /** Highlight of the visible, highlightable entry nearest to the pixel x,y; null without one. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Entry nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                MPPointD p = transformer.getPixelForValues(e.getX(), e.getY());
                double distance = Math.hypot(p.x - x, p.y - y);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = e;
                }
            }
        }
        return nearest == null ? null : new Highlight(nearest);
    }

    /**
     * In the library these setters toggle the grid background, dragging, scaling, pinch zoom, drag
     * highlighting and the visible x range, and zoom rescales the view; here every one does
     * nothing.
     */
    public void setDrawGridBackground(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setHighlightPerDragEnabled(boolean enabled) { }

    public void setVisibleXRangeMaximum(float maxXRange) { }

    public void zoom(float scaleX, float scaleY, float x, float y) { }
}
