// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.PieDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.utils.Utils;

public class PieDataSet extends DataSet<Entry> {
    private float mShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSelectionShift(float shift) { mShift = Utils.convertDpToPixel(shift); }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : mYVals) sum += Math.abs(e.getVal());
        return sum;
    }
}
