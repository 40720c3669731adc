// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float mGranularity = 0f;
    private float mAxisMinimum = 0f;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private IAxisValueFormatter mValueFormatter;

    /** Smallest step between two axis labels (0 = no limit). */
    public void setGranularity(float granularity) { mGranularity = granularity; }

    public float getGranularity() { return mGranularity; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    /** The formatter set with setValueFormatter, or null (then labels show the plain number). */
    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }
}
