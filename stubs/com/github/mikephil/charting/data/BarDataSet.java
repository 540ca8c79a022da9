// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected float low(BarEntry e) { return Math.min(0f, lowStack(e)); }

    @Override
    protected float high(BarEntry e) { return Math.max(0f, e.isStacked() ? highStack(e) : e.getVal()); }

    private static float lowStack(BarEntry e) {
        if (!e.isStacked()) return e.getVal();
        float neg = 0f;
        for (float f : e.getVals()) if (f < 0) neg += f;
        return neg;
    }

    private static float highStack(BarEntry e) {
        float pos = 0f;
        for (float f : e.getVals()) if (f > 0) pos += f;
        return pos;
    }

    /** The space between bars in percent of a bar's width (0-100). */
    public void setBarSpacePercent(float percent) { mBarSpace = percent / 100f; }
    public float getBarSpace() { return mBarSpace; }
}
