// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mStartAtZero = true;
    private boolean mCustomAxisMax = false;
    private boolean mCustomAxisMin = false;
    private float mAxisMaxValue = 0f;
    private float mAxisMinValue = 0f;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mLabelCircleDrawable = false;
    private YAxisValueFormatter mYAxisValueFormatter;

    /** The label values of the last computed range. */
    public float[] mEntries = new float[0];
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;

    public YAxis() { this(AxisDependency.LEFT); }

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public void setPosition(YAxisLabelPosition pos) { mPosition = pos; }
    public YAxisLabelPosition getLabelPosition() { return mPosition; }
    public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }
    public void setAxisMaxValue(float max) { mCustomAxisMax = true; mAxisMaxValue = max; }
    public void setAxisMinValue(float min) { mCustomAxisMin = true; mAxisMinValue = min; }
    public void setLabelCount(int count, boolean force) { mLabelCount = Math.max(2, Math.min(25, count)); mForceLabels = force; }
    public void setDrawTopYLabelEntry(boolean enabled) { mDrawTopYLabelEntry = enabled; }
    public boolean isDrawTopYLabelEntryEnabled() { return mDrawTopYLabelEntry; }
    public void setLabelCircleDrawable(boolean drawable) { mLabelCircleDrawable = drawable; }
    public void setValueFormatter(YAxisValueFormatter formatter) { mYAxisValueFormatter = formatter; }

    /** Sets the axis range from the data range (custom bounds win) and spreads the labels evenly over it. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinValue : (mStartAtZero && dataMin > 0 ? 0f : dataMin);
        float max = mCustomAxisMax ? mAxisMaxValue : (mStartAtZero && dataMax < 0 ? 0f : dataMax);
        if (max == min) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mEntries = new float[mLabelCount];
        // Labels are spread evenly and mForceLabels is ignored, unlike the library, which rounds
        // the step to a tidy interval unless labels are forced.
        float step = (max - min) / (mLabelCount - 1);
        for (int i = 0; i < mLabelCount; i++) {
            mEntries[i] = min + step * i;
        }
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        if (mYAxisValueFormatter != null) {
            return mYAxisValueFormatter.getFormattedValue(mEntries[index], this);
        }
        return new DecimalFormat("###,###,###,##0.##").format(mEntries[index]);
    }

    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String text = getFormattedLabel(i);
            if (text != null && longest.length() < text.length()) {
                longest = text;
            }
        }
        return longest;
    }
}
