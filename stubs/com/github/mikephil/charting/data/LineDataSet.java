// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Lines are drawn plain and straight: only the circle radius and circle flag are kept.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float circleRadius = 4f;
    private boolean drawCircles = true;

    public enum Mode {
        STEPPED
    }

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setCircleColor(int color) { }

    public void setLineWidth(float width) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setCircleColorHole(int color) { }

    public void setCircleHoleRadius(float radius) { }

    /**
     * Ignored, so no area below the line is filled, unlike the library when filling is enabled.
     */
    public void setDrawFilled(boolean enabled) { }

    public void setFormLineWidth(float width) { }

    public void setFormLineDashEffect(DashPathEffect effect) { }

    public void setFormSize(float size) { }

    public void setFillColor(int color) { }

    public void setMode(Mode mode) { }

    public void setDrawHighlightIndicators(boolean enabled) { }
}
