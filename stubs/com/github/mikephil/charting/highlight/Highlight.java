// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.Entry;

/**
 * A highlighted entry.
 */
public class Highlight {

    private final Entry entry;

    public Highlight(Entry entry) {
        this.entry = entry;
    }

    public Entry getEntry() {
        return entry;
    }
}
