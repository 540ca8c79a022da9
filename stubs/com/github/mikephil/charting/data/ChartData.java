// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.ChartData: x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<String> mXVals;
    protected List<T> mDataSets;
    protected float mYMax = 0f;
    protected float mYMin = 0f;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        // Unlike the library, which throws IllegalArgumentException when a set has more entries
        // than x values, this stub does not check.
        calcMinMax();
    }

    protected static <S> List<S> toList(S dataSet) {
        List<S> list = new ArrayList<S>();
        list.add(dataSet);
        return list;
    }

    public void calcMinMax() {
        boolean any = false;
        mYMin = 0f;
        mYMax = 0f;
        for (T set : mDataSets) {
            if (set == null || set.getEntryCount() == 0) continue;
            if (!any) {
                mYMin = set.getYMin();
                mYMax = set.getYMax();
                any = true;
            } else {
                mYMin = Math.min(mYMin, set.getYMin());
                mYMax = Math.max(mYMax, set.getYMax());
            }
        }
    }

    public float getYMax() { return mYMax; }
    public float getYMin() { return mYMin; }
    public List<String> getXVals() { return mXVals; }
    public int getXValCount() { return mXVals.size(); }
    public List<T> getDataSets() { return mDataSets; }

    public int getYValCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set.setValueTextSize(size);
    }
}
