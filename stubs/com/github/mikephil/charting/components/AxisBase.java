// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Axes are not drawn, so their settings are accepted and ignored.
 */
public abstract class AxisBase {

    public void setEnabled(boolean enabled) { }

    public void setTextColor(int color) { }

    public void setXOffset(float xOffset) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setAxisMinimum(float min) { }

    public void setAxisMaximum(float max) { }

    public void setGranularity(float granularity) { }

    public void setValueFormatter(IAxisValueFormatter formatter) { }

    public void removeAllLimitLines() { }

    public void setDrawLimitLinesBehindData(boolean enabled) { }
}
