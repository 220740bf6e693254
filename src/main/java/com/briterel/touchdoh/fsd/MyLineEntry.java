/*
 * Line-chart entry that carries a bitmap icon plus flags telling MyLineChartRenderer whether to
 * draw the icon, the value label and a selection tooltip for it; all three flags start false.
 */
package com.briterel.touchdoh.fsd;

import android.graphics.Bitmap;

import com.github.mikephil.charting.data.Entry;

public class MyLineEntry extends Entry{

    private boolean drawIconEnabled;
    private boolean drawValueEnabled;

    /**
     * X and y keep the base Entry's no-argument defaults.
     */
    public MyLineEntry(Bitmap icon) {
        this.icon = icon;
    }

    private Bitmap icon;

    public MyLineEntry(float x, float y, Bitmap icon) {
        super(x, y);
        this.icon = icon;
    }

    public MyLineEntry(float x, float y, Object data, Bitmap icon) {
        super(x, y, data);
        this.icon = icon;
    }

    /**
     * Copies only x, y, data and icon, so the icon, value and selected flags of the copy are
     * false.
     */
    @Override
    public Entry copy() {
        return new MyLineEntry(getX(), getY(), getData(), icon);
    }

    public boolean isDrawIconEnabled() {
        return drawIconEnabled;
    }

    public void setDrawIconEnabled(boolean drawIconEnabled) {
        this.drawIconEnabled = drawIconEnabled;
    }

    public boolean isDrawValueEnabled() {
        return drawValueEnabled;
    }

    public void setDrawValueEnabled(boolean drawValueEnabled) {
        this.drawValueEnabled = drawValueEnabled;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    private boolean selected;
}
