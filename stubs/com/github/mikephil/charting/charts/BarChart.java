// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.charts.BarChart: draws one bar (or
// stack) per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow = false;
    private boolean mDrawHighlightArrow = false;
    private BarChartRenderer mRenderer;

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void init() {
        mRenderer = new BarChartRenderer();
        super.init();
    }

    public BarChartRenderer getRenderer() { return mRenderer; }
    /**
     * The flag is only stored and no bar shadow is drawn, unlike MPAndroidChart.
     */
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setDrawHighlightArrow(boolean enabled) { mDrawHighlightArrow = enabled; }

    @Override
    protected void drawSeries(Canvas canvas) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        // Each set is drawn over the same slot, while MPAndroidChart places the bars of several
        // sets side by side.
        for (IBarDataSet set : mData.getDataSets()) {
            if (set == null) continue;
            float space = set instanceof BarDataSet ? ((BarDataSet) set).getBarSpace() : 0.15f;
            float half = slotWidth() * (1f - space) / 2f;
            float zero = yPos(0f, mAxisLeft);
            for (BarEntry e : set.getYVals()) {
                float x = xPos(e.getXIndex());
                if (e.isStacked()) {
                    float pos = 0f, neg = 0f;
                    float[] vals = e.getVals();
                    for (int k = 0; k < vals.length; k++) {
                        float from = vals[k] >= 0 ? pos : neg;
                        float to = from + vals[k];
                        if (vals[k] >= 0) pos = to; else neg = to;
                        mRenderPaint.setColor(set.getColor(k));
                        canvas.drawRect(x - half, Math.min(yPos(from, mAxisLeft), yPos(to, mAxisLeft)), x + half,
                                Math.max(yPos(from, mAxisLeft), yPos(to, mAxisLeft)), mRenderPaint);
                    }
                } else {
                    float y = yPos(e.getVal(), mAxisLeft);
                    mRenderPaint.setColor(set.getColor(e.getXIndex()));
                    canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), mRenderPaint);
                }
            }
        }
    }
}
