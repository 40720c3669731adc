// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.Arrays;
import java.util.List;

public class ScatterData extends ChartData<IScatterDataSet> {
    public ScatterData(IScatterDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public ScatterData(List<IScatterDataSet> dataSets) {
        super(dataSets);
    }
}
