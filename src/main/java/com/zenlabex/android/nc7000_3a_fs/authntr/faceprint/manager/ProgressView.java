/*
 * Segmented horizontal progress bar. setTotal fixes the number of segments and loads the drawable
 * resource IDs, setProgress sets how many leading segments show as "on", and onDraw lays the
 * segments across the view width. Each segment picks a first, middle, last or single-segment image
 * by its position.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ProgressView extends View {
    /**
     * Bar thickness in raw pixels, not dp, so it does not scale with screen density.
     */
    private final static int mBarHeight = 15;
    private int mTotal = 0;
    private int mProgress = 0;
    /**
     * Four drawable IDs ordered first, middle, last, single; they stay null until setTotal
     * receives a positive total.
     */
    private ArrayList mSegmentOn;
    private ArrayList mSegmentOff;

    public ProgressView(Context context) {
        this(context, null);
        initialize(context);
    }

    public ProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public ProgressView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initialize(context);
    }

    private float convertDp2Px(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here also keeps the segment lists from being read before loadImage has filled
        // them.
        if (mTotal <= 0) {
            return;
        }

        // The division is integer division before conversion, so the remainder is dropped: width
        // 100 with 3 segments gives 33.
        float partial = getWidth() / mTotal;
        float centerY = getHeight();
        if (partial <= 0.0f || centerY <= 0.0f) {
            return;
        }

        int i = 0;
        // Segment index picks its image: the single image (3) when there is one segment, otherwise
        // the first image (0), the last image (2) from index mTotal-1 on, and the middle image (1)
        // in between.
        while (mTotal > 0 && i <= mTotal) {
            int pos = 0;
            if (mTotal == 1) {
                pos = 3;
            } else if (i == 0) {
                pos = 0;
            } else if (i >= mTotal - 1) {
                pos = 2;
            } else {
                pos = 1;
            }
            ArrayList array;
            // Indexes below mProgress are drawn "on", so progress 2 of 3 lights segments 0 and 1.
            if (i < mProgress) {
                array = mSegmentOn;
            } else {
                array = mSegmentOff;
            }
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), (Integer)array.get(pos), null);
            if (drawable != null) {
                // The right edge is measured back from the full width, so rounding slack falls on
                // later segments: width 100, 3 segments gives 0–34, 33–67 and 66–100. The bar is
                // 15 px tall, starting 7 px above half the view height.
                RectF rectF = new RectF(i * partial, centerY / 2.0f - 7.0f,
                        getWidth() - (mTotal - (i + 1)) * partial, centerY / 2.0f - 7.0f + mBarHeight);
                drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                drawable.draw(canvas);
            }
            i++;
        }
    }
    private void initialize(Context context) {
    }

    public void loadImage() {
        // A zero total leaves the lists unloaded, and onDraw then returns before touching them.
        if (mTotal == 0) {
            return;
        }

        mSegmentOn = new ArrayList(
                Arrays.asList(
                        R.drawable.fs_progress_on_1,
                        R.drawable.fs_progress_on_2,
                        R.drawable.fs_progress_on_3,
                        R.drawable.fs_progress_on_4));

        mSegmentOff = new ArrayList(
                Arrays.asList(
                        R.drawable.fs_progress_off_1,
                        R.drawable.fs_progress_off_2,
                        R.drawable.fs_progress_off_3,
                        R.drawable.fs_progress_off_4));
    }

    public void setProgress(int progress) {
        // Only the lower bound is clamped; a value above the total simply lights every segment.
        mProgress = Math.max(0, progress);
        invalidate();
    }

    public void setTotal(int total) {
        // Reloads the images and redraws, so the new segment count shows at once.
        mTotal = Math.max(0, total);
        loadImage();
        invalidate();
    }
}
