// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Scatter data and line data on one chart; its data sets are the scatter sets, then the line sets. */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private ScatterData mScatterData;
    private LineData mLineData;

    public CombinedData() {
        super(null);
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        collectDataSets();
    }

    public void setData(LineData data) {
        mLineData = data;
        collectDataSets();
    }

    public ScatterData getScatterData() { return mScatterData; }

    public LineData getLineData() { return mLineData; }

    private void collectDataSets() {
        mDataSets.clear();
        if (mScatterData != null) {
            mDataSets.addAll(mScatterData.getDataSets());
        }
        if (mLineData != null) {
            mDataSets.addAll(mLineData.getDataSets());
        }
    }
}
