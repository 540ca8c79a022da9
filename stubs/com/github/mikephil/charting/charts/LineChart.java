// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.charts.LineChart: draws each data
// set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    private boolean mBarLineChartFlag = false;
    private int mLineGradientFrom = 0;
    private int mLineGradientTo = 0;

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Marks a line chart laid over a bar chart (shares its x slots). */
    public void setBarLineChartFlag(boolean flag) { mBarLineChartFlag = flag; }
    public void setLineGradientFrom(int color) { mLineGradientFrom = color; }
    public void setLineGradientTo(int color) { mLineGradientTo = color; }

    @Override
    protected void drawSeries(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set == null || set.getEntryCount() == 0) continue;
            // Only straight segments are drawn, and the set's circles, cubic mode and fill are
            // ignored, unlike MPAndroidChart.
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal(), mAxisLeft);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 2f);
            canvas.drawPath(path, mRenderPaint);
        }
    }
}
