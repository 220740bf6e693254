// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.components;

/**
 * Not drawn.
 */
public class Legend {

    public void setEnabled(boolean enabled) { }
}
