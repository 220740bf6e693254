// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Maps values to pixels linearly: the value range fills the content rect, y growing upwards.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin, xRange = 1f, yMin, yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** An empty range (one value, or no entries) is widened to 1. */
    public void setValueRange(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        xRange = xMax > xMin ? xMax - xMin : 1f;
        yRange = yMax > yMin ? yMax - yMin : 1f;
    }

    /** Converts x,y value pairs in place to pixels. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - xMin) / xRange * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / yRange * r.height();
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return new MPPointD(pts[0], pts[1]);
    }

    /** Pixel x,y pairs of the entries from index min to max; phaseX is always 1 here. */
    public float[] generateTransformedValuesLine(ILineDataSet data, float phaseX, float phaseY, int min, int max) {
        float[] pts = new float[Math.max(0, max - min + 1) * 2];
        for (int j = 0; j < pts.length; j += 2) {
            pts[j] = data.getEntryForIndex(min + j / 2).getX();
            pts[j + 1] = data.getEntryForIndex(min + j / 2).getY() * phaseY;
        }
        pointValuesToPixel(pts);
        return pts;
    }
}
