// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.DataSet: the entries of one series and how they look.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mYVals;
    protected float mYMax = 0f;
    protected float mYMin = 0f;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 17f;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public void calcMinMax() {
        if (mYVals.isEmpty()) {
            mYMin = 0f;
            mYMax = 0f;
            return;
        }
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mYVals) {
            // NaN values are not skipped here, unlike the library, which leaves them out of the
            // range.
            if (e == null) continue;
            mYMin = Math.min(mYMin, low(e));
            mYMax = Math.max(mYMax, high(e));
        }
    }

    protected float low(T e) { return e.getVal(); }

    protected float high(T e) { return e.getVal(); }

    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
    @Override public int getEntryCount() { return mYVals.size(); }
    @Override public T getEntryForIndex(int index) { return mYVals.get(index); }
    @Override public List<T> getYVals() { return mYVals; }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<Integer>();
        for (int c : colors) mColors.add(c);
    }

    public void setColors(List<Integer> colors) { mColors = colors; }
    @Override public int getColor() { return mColors.get(0); }
    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override public void setValueTextSize(float size) { mValueTextSize = Utils.convertDpToPixel(size); }
}
