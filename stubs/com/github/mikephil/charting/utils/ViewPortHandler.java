// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The area values are drawn in (the whole view) and the touch matrix; the stand-in never zooms or
 * drags, so the matrix stays identity.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private final Matrix matrixTouch = new Matrix();

    public void setChartDimens(float width, float height) {
        contentRect.set(0f, 0f, width, height);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public boolean isInBoundsLeft(float x) {
        return x >= contentRect.left;
    }

    public boolean isInBoundsRight(float x) {
        return x <= contentRect.right;
    }

    public boolean isInBoundsY(float y) {
        return y >= contentRect.top && y <= contentRect.bottom;
    }

    public float getSmallestContentExtension() {
        return Math.min(contentRect.width(), contentRect.height());
    }
}
