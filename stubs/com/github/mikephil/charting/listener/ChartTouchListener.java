// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.listener;

/** Holds the gesture names reported to OnChartGestureListener; the charts handle touches themselves. */
public final class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, SINGLE_TAP }

    private ChartTouchListener() {
    }
}
