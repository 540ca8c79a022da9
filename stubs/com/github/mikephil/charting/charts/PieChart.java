// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.charts.PieChart: one arc per slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    // Created in init(), which runs from the base constructor before field initialisers.
    private Paint mHolePaint;
    private Paint mCenterTextPaint;
    private Paint mCirclePaint;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawSliceText = true;
    private String mCenterText = "";
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void init() {
        super.init();
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mCirclePaint.setColor(Color.TRANSPARENT);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHoleColorTransparent(boolean enable) {
        if (enable) mHolePaint.setColor(Color.TRANSPARENT);
    }

    public void setHoleColor(int color) { mHolePaint.setColor(color); }
    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }
    /**
     * The radius is only stored, and no transparent circle is drawn around the hole, unlike
     * MPAndroidChart.
     */
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    /**
     * Slice labels are never drawn here, whatever this flag says.
     */
    public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }
    public void setCenterText(String text) { mCenterText = text == null ? "" : text; }
    public void setCenterTextColor(int color) { mCenterTextPaint.setColor(color); }
    public void setRotationAngle(float angle) { mRotationAngle = angle % 360f; }
    /**
     * The flag is only stored, and touch never rotates this chart.
     */
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    /** The colour of the full circle drawn under the slices. */
    public void setCircleBackgroundColor(int color) { mCirclePaint.setColor(color); }

    @Override
    protected void drawData(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        PieDataSet set = mData.getDataSet();
        float sum = set.getYValueSum();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0f ? 0f : 360f * Math.abs(set.getEntryForIndex(i).getVal()) / sum;
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, mRenderPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mHolePaint);
        }
        if (mDrawCenterText && mCenterText.length() > 0) {
            canvas.drawText(mCenterText, cx, cy, mCenterTextPaint);
        }
    }
}
