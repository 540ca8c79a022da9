// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = 2.5f;
    private float mCircleRadius = 8f;
    private boolean mDrawCubic = false;
    private boolean mDrawFilled = false;
    private FillFormatter mFillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Width in dp, kept between 0.2 and 10 like the library. */
    public void setLineWidth(float width) { mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width))); }
    public float getLineWidth() { return mLineWidth; }
    public void setCircleRadius(float radius) { mCircleRadius = Utils.convertDpToPixel(radius); }
    public void setDrawCubic(boolean enabled) { mDrawCubic = enabled; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setFillFormatter(FillFormatter formatter) { mFillFormatter = formatter; }
}
