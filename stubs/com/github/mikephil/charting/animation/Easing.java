// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInQuad
    }
}
