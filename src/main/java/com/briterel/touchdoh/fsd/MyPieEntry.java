/*
 * Pie entry that carries a replaceable bitmap icon, which MyPieChart draws inside the entry's
 * slice; each constructor matches a PieEntry constructor with the icon added.
 */
package com.briterel.touchdoh.fsd;

import android.graphics.Bitmap;

import com.github.mikephil.charting.data.PieEntry;

public class MyPieEntry extends PieEntry{

    private Bitmap icon;

    public MyPieEntry(float value, Bitmap icon) {
        super(value);
        this.icon = icon;
    }

    public MyPieEntry(float value, Object data, Bitmap icon) {
        super(value, data);
        this.icon = icon;
    }

    public MyPieEntry(float value, String label, Bitmap icon) {
        super(value, label);
        this.icon = icon;
    }

    public MyPieEntry(float value, String label, Object data, Bitmap icon) {
        super(value, label, data);
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * The copy keeps value, label, data and icon, and its MyPieEntry return type spares callers a
     * cast.
     */
    @Override
    public MyPieEntry copy() {
        return new MyPieEntry(getY(), getLabel(), getData(), getIcon());
    }
}
