// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each visible data set as straight lines between its points; values and extras are left
 * to subclasses.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    protected XBounds mXBounds = new XBounds();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (ILineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (!dataSet.isVisible() || dataSet.getEntryCount() == 0) {
                continue;
            }
            mXBounds.set(mChart, dataSet);
            float[] pts = mChart.getTransformer(dataSet.getAxisDependency()).generateTransformedValuesLine(
                    dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);
            mRenderPaint.setColor(dataSet.getColor(0));
            for (int j = 2; j + 1 < pts.length; j += 2) {
                c.drawLine(pts[j - 2], pts[j - 1], pts[j], pts[j + 1], mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** The stand-in draws straight to the view's canvas, so there is no bitmap to release. */
    public void releaseBitmap() {
    }

    /**
     * Entry index bounds to draw: all entries of the data set, as nothing is scrolled out.
     */
    protected class XBounds {

        public int min, max, range;

        public void set(LineDataProvider chart, ILineDataSet dataSet) {
            min = 0;
            max = dataSet.getEntryCount() - 1;
            range = max - min;
        }
    }
}
