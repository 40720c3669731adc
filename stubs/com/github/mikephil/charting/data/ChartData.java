// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Base of the chart data: its data sets plus the value-label settings shared by them. */
public abstract class ChartData<S extends IDataSet<? extends Entry>> {
    protected final List<S> mDataSets;
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;

    protected ChartData(List<? extends S> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<S>() : new ArrayList<S>(dataSets);
    }

    public List<S> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return mDataSets.size(); }

    public S getDataSetByIndex(int index) { return mDataSets.get(index); }

    /** Number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (S set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() { return bound(true, true); }

    public float getXMax() { return bound(true, false); }

    public float getYMin() { return bound(false, true); }

    public float getYMax() { return bound(false, false); }

    /** Smallest or largest x or y over all entries, 0 when there are none. */
    private float bound(boolean x, boolean min) {
        float result = Float.NaN;
        for (S set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                if (Float.isNaN(result) || (min ? v < result : v > result)) {
                    result = v;
                }
            }
        }
        return Float.isNaN(result) ? 0f : result;
    }

    public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }

    /** The formatter for value labels, or null (then labels show the plain number). */
    public IValueFormatter getValueFormatter() { return mValueFormatter; }

    /** Value label text size in dp. */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
}
