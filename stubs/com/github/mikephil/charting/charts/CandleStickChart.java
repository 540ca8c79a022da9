// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.CandleStickChart: a shadow line and a body
// per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context, AttributeSet attrs) { super(context, attrs); }


    @Override
    protected void drawSeries(Canvas canvas) {
        for (ICandleDataSet set : mData.getDataSets()) {
            if (set == null) continue;
            CandleDataSet candles = set instanceof CandleDataSet ? (CandleDataSet) set : null;
            float space = candles != null ? candles.getBodySpace() : 0.1f;
            float half = slotWidth() * (0.5f - space);
            for (CandleEntry e : set.getYVals()) {
                float x = xPos(e.getXIndex());
                boolean increasing = e.getClose() > e.getOpen();
                int color = set.getColor(e.getXIndex());
                Paint.Style style = Paint.Style.FILL;
                if (candles != null) {
                    int c = increasing ? candles.getIncreasingColor() : candles.getDecreasingColor();
                    if (c != -1) color = c;
                    style = increasing ? candles.getIncreasingPaintStyle() : candles.getDecreasingPaintStyle();
                }
                mRenderPaint.setColor(candles != null && !candles.getShadowColorSameAsCandle() && candles.getShadowColor() != -1
                        ? candles.getShadowColor() : color);
                // The data set's shadow width is not applied here, so the line keeps the paint's
                // current stroke width, unlike MPAndroidChart.
                mRenderPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(x, yPos(e.getHigh(), mAxisLeft), x, yPos(e.getLow(), mAxisLeft), mRenderPaint);
                mRenderPaint.setColor(color);
                mRenderPaint.setStyle(style);
                float open = yPos(e.getOpen(), mAxisLeft), close = yPos(e.getClose(), mAxisLeft);
                canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), mRenderPaint);
            }
        }
    }
}
