// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.PieData: one data set of slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    public PieDataSet getDataSet() { return mDataSets.get(0); }
}
