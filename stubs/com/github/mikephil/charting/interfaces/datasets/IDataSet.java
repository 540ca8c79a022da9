// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.IDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    float getYMin();
    float getYMax();
    int getEntryCount();
    T getEntryForIndex(int index);
    List<T> getYVals();
    int getColor();
    int getColor(int index);
    void setValueTextSize(float size);
}
