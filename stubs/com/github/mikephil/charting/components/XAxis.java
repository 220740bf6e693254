// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Height of the axis labels in pixels; 0, as the stand-in draws no labels. */
    public int mLabelHeight;

    public enum XAxisPosition {
        TOP
    }

    public void setPosition(XAxisPosition position) { }

    public void setAvoidFirstLastClipping(boolean enabled) { }
}
