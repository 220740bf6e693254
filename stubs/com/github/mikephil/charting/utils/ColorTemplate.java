// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Plain palettes of the sizes the app relies on.
 */
public final class ColorTemplate {

    public static final int[] JOYFUL_COLORS = {Color.rgb(255, 140, 0)};

    public static final int[] PASTEL_COLORS = {
            Color.rgb(174, 198, 232), Color.rgb(255, 187, 120), Color.rgb(152, 223, 138),
            Color.rgb(255, 152, 150), Color.rgb(197, 176, 213)};

    public static final int[] MATERIAL_COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(244, 67, 54),
            Color.rgb(255, 193, 7)};

    private ColorTemplate() {
    }
}
