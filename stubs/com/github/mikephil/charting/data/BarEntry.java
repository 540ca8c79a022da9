// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarEntry (plain and stacked bars).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mVals;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    /** A stacked bar: its value is the sum of the stack. */
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    public float[] getVals() { return mVals; }
    public boolean isStacked() { return mVals != null; }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float f : vals) sum += f;
        }
        return sum;
    }
}
