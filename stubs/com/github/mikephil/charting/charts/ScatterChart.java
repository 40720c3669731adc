// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

/** Holds the scatter shape names; scatter data is drawn by CombinedChart. */
public final class ScatterChart {
    public enum ScatterShape { SQUARE, CIRCLE }

    private ScatterChart() {
    }
}
