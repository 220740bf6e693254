// Stand-in for the chart library API (com.github.mikephil.charting) used by this app.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Feeds the chart's touches to a GestureDetector that calls back into this listener.
 */
public abstract class ChartTouchListener<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /** No gesture is reported by the stand-in. */
    public enum ChartGesture {
    }

    protected T mChart;
    protected Highlight mLastHighlighted;
    private final GestureDetector gestureDetector;

    public ChartTouchListener(T chart) {
        mChart = chart;
        gestureDetector = new GestureDetector(chart.getContext(), this);
    }

    /** Consumes every touch so the whole gesture reaches the detector. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Highlights h, or clears the highlight when h is null or is the last highlighted entry. */
    protected void performHighlight(Highlight h, MotionEvent e) {
        if (h == null || (mLastHighlighted != null && h.getEntry() == mLastHighlighted.getEntry())) {
            mChart.highlightValue(null, true);
            mLastHighlighted = null;
        } else {
            mChart.highlightValue(h, true);
            mLastHighlighted = h;
        }
    }
}
