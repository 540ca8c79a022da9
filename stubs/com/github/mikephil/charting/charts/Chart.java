// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.charts.Chart: keeps the data
// and settings it is given and draws them plainly.
package com.github.mikephil.charting.charts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected boolean mNoDataTextCenterDrawable = false;
    protected boolean mTouchEnabled = true;
    protected float mExtraLeftOffset = 0f;
    protected float mExtraRightOffset = 0f;
    protected ArrayList<String> mLabel;
    protected ArrayList<String> mSubLabel;
    protected String mTitleRight;
    protected boolean mIsDirectionLower = false;
    protected int mAnimationMillisX = 0;
    protected int mAnimationMillisY = 0;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    /** Drops the data: the chart shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Recomputes what the data decides (axis ranges); drawing follows on invalidate. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
            mXAxis.setValues(mData.getXVals());
        }
        calcMinMax();
        calculateOffsets();
    }

    protected void calcMinMax() {
    }

    protected void calculateOffsets() {
        mViewPortHandler.restrainViewPort(mExtraLeftOffset, 0f, mExtraRightOffset, 0f);
    }

    public boolean isEmpty() {
        return mData == null || mData.getYValCount() <= 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (mNoDataText != null) {
                float y = mNoDataTextCenterDrawable ? getHeight() / 2f : mInfoPaint.getTextSize() * 2f;
                canvas.drawText(mNoDataText, getWidth() / 2f, y, mInfoPaint);
            }
            return;
        }
        drawData(canvas);
        if (mDescription != null && mDescription.length() > 0) {
            canvas.drawText(mDescription, getWidth() - mViewPortHandler.offsetRight() - 10f,
                    getHeight() - mViewPortHandler.offsetBottom() - 10f, mDescPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    public void setDescription(String desc) { mDescription = desc == null ? "" : desc; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextCenterDrawable(boolean center) { mNoDataTextCenterDrawable = center; }
    public void setNoDataTextSize(float size) { mInfoPaint.setTextSize(Utils.convertDpToPixel(size)); }
    public void setNoDataTextColor(int color) { mInfoPaint.setColor(color); }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setExtraLeftOffset(float offset) { mExtraLeftOffset = Utils.convertDpToPixel(offset); }
    public void setExtraRightOffset(float offset) { mExtraRightOffset = Utils.convertDpToPixel(offset); }

    /** No animation is played: the chart is shown at once in its final state. */
    public void animateY(int durationMillis) {
        mAnimationMillisY = durationMillis;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimationMillisX = durationMillisX;
        mAnimationMillisY = durationMillisY;
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            default:
                return null;
        }
    }

    public void setLabel(ArrayList<String> label) { mLabel = label; }
    public void setSubLabel(ArrayList<String> subLabel) { mSubLabel = subLabel; }
    public void setTitleRight(String title) { mTitleRight = title; }
    public void setIsDirectionLower(boolean lower) { mIsDirectionLower = lower; }
}
