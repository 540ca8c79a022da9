// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.formatter.FillFormatter (LineDataSet.setFillFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface FillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, float chartYMin, float chartYMax);
}
