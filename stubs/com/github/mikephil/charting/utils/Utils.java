// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.utils;

public final class Utils {

    /** Any value above this is not zero. */
    public static final float FLOAT_EPSILON = Float.MIN_VALUE;

    public static final float FDEG2RAD = (float) (Math.PI / 180.0);

    private Utils() {
    }
}
