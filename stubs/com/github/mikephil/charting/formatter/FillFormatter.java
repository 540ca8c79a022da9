// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.formatter.FillFormatter (LineDataSet.setFillFormatter).
package com.github.mikephil.charting.formatter;

public interface FillFormatter {
}
