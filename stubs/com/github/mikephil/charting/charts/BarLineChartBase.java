// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.charts.BarLineChartBase: axes,
// view port and grid shared by line, bar and candle charts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected XAxisRenderer mXAxisRenderer;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDrawGridBackground = true;
    // Created in init(), which runs from the base constructor before field initialisers.
    protected Paint mGridBackgroundPaint;
    protected Paint mAxisPaint;
    private boolean mCustomViewPortEnabled = false;
    private final float[] mCustomOffsets = new float[4];

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void init() {
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mXAxisRenderer = new XAxisRenderer();
        mGridBackgroundPaint = new Paint();
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        super.init();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    @Override
    protected void calcMinMax() {
        if (mData == null) return;
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void calculateOffsets() {
        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mCustomOffsets[0], mCustomOffsets[1], mCustomOffsets[2], mCustomOffsets[3]);
            return;
        }
        // Label space is a fixed 10 or 30 dp here, while MPAndroidChart measures the widest axis
        // label and the legend.
        float labelWidth = Utils.convertDpToPixel(10f);
        float left = mExtraLeftOffset + (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? labelWidth * 3 : labelWidth);
        float right = mExtraRightOffset + (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()
                && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? labelWidth * 3 : labelWidth);
        float xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() + mXAxis.getYOffset() * 2 : 0f;
        float top = labelWidth + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabels : 0f);
        float bottom = labelWidth + (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabels : 0f);
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    /** Fixed offsets of the content area from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mCustomOffsets[0] = left;
        mCustomOffsets[1] = top;
        mCustomOffsets[2] = right;
        mCustomOffsets[3] = bottom;
        calculateOffsets();
        invalidate();
    }

    public void resetViewPortOffsets() {
        mCustomViewPortEnabled = false;
        calculateOffsets();
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public XAxisRenderer getRendererXAxis() { return mXAxisRenderer; }
    /**
     * These zoom and scale flags are only stored, and no touch is handled here, so they change
     * nothing, unlike MPAndroidChart, which enables the gestures.
     */
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleXEnabled = enabled; mScaleYEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { mGridBackgroundPaint.setColor(color); }

    /** The x position of the centre of slot index. */
    protected float xPos(int index) {
        int count = Math.max(1, mData.getXValCount());
        float slot = mViewPortHandler.contentWidth() / count;
        return mViewPortHandler.contentLeft() + slot * (index + 0.5f);
    }

    protected float slotWidth() {
        return mViewPortHandler.contentWidth() / Math.max(1, mData.getXValCount());
    }

    protected float yPos(float value, YAxis axis) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        float ratio = range == 0f ? 0.5f : (value - axis.mAxisMinimum) / range;
        return mViewPortHandler.contentBottom() - ratio * mViewPortHandler.contentHeight();
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (mViewPortHandler.getChartWidth() != getWidth() || mViewPortHandler.getChartHeight() != getHeight()) {
            mViewPortHandler.setChartDimens(getWidth(), getHeight());
            calculateOffsets();
        }
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        drawYAxis(canvas, mAxisLeft, mViewPortHandler.contentLeft(), Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, mViewPortHandler.contentRight(), Paint.Align.LEFT);
        drawXAxis(canvas);
        drawSeries(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        for (int i = 0; i < axis.mEntries.length; i++) {
            float y = yPos(axis.mEntries[i], axis);
            if (axis.isDrawGridLinesEnabled()) {
                mAxisPaint.setColor(axis.getGridColor());
                mAxisPaint.setStrokeWidth(axis.getGridLineWidth());
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisPaint);
            }
            if (axis.isDrawLabelsEnabled() && (axis.isDrawTopYLabelEntryEnabled() || i < axis.mEntries.length - 1)) {
                mAxisPaint.setColor(axis.getTextColor());
                mAxisPaint.setTextSize(axis.getTextSize());
                mAxisPaint.setTextAlign(align);
                canvas.drawText(axis.getFormattedLabel(i), x, y, mAxisPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(axis.getAxisLineColor());
            mAxisPaint.setStrokeWidth(axis.getAxisLineWidth());
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mViewPortHandler.contentTop() - mXAxis.getYOffset()
                : mViewPortHandler.contentBottom() + mXAxis.getTextSize() + mXAxis.getYOffset();
        mAxisPaint.setColor(mXAxis.getTextColor());
        mAxisPaint.setTextSize(mXAxis.getTextSize());
        mAxisPaint.setTextAlign(Paint.Align.CENTER);
        // Without a set skip count every label is drawn here, while MPAndroidChart then picks a
        // skip count that keeps labels from overlapping.
        int step = mXAxis.getLabelsToSkip() < 0 ? 1 : mXAxis.getLabelsToSkip() + 1;
        for (int i = mXAxis.getStartXAxisEntryPosition(); i < mData.getXValCount(); i += step) {
            String label = mXAxis.getLabel(i, mViewPortHandler);
            if (label != null) {
                canvas.drawText(label, xPos(i), y, mAxisPaint);
            }
        }
    }

    protected abstract void drawSeries(Canvas canvas);
}
