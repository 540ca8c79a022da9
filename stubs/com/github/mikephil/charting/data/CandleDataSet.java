// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.CandleDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {
    private int mShadowColor = -1;
    private boolean mShadowColorSameAsCandle = false;
    private int mIncreasingColor = -1;
    private int mDecreasingColor = -1;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private float mBodySpace = 0.1f;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected float low(CandleEntry e) { return e.getLow(); }

    @Override
    protected float high(CandleEntry e) { return e.getHigh(); }

    public void setShadowColor(int color) { mShadowColor = color; }
    public int getShadowColor() { return mShadowColor; }
    public void setShadowColorSameAsCandle(boolean same) { mShadowColorSameAsCandle = same; }
    public boolean getShadowColorSameAsCandle() { return mShadowColorSameAsCandle; }
    public void setIncreasingColor(int color) { mIncreasingColor = color; }
    public int getIncreasingColor() { return mIncreasingColor; }
    public void setDecreasingColor(int color) { mDecreasingColor = color; }
    public int getDecreasingColor() { return mDecreasingColor; }
    public void setIncreasingPaintStyle(Paint.Style style) { mIncreasingPaintStyle = style; }
    public Paint.Style getIncreasingPaintStyle() { return mIncreasingPaintStyle; }
    public void setDecreasingPaintStyle(Paint.Style style) { mDecreasingPaintStyle = style; }
    public Paint.Style getDecreasingPaintStyle() { return mDecreasingPaintStyle; }
    /** The space left on each side of a candle body, 0 to 0.45 of its slot. */
    public void setBodySpace(float space) { mBodySpace = Math.max(0f, Math.min(0.45f, space)); }
    public float getBodySpace() { return mBodySpace; }
}
