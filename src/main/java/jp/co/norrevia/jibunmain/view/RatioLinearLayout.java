/*
 * A LinearLayout that forces its own size from one dimension times a ratio, read from XML
 * attributes or set in code. onMeasure takes default sizes from both incoming specs, then derives
 * width from height when widthRatio is non-zero, otherwise height from width when heightRatio is
 * non-zero. Both results go to LinearLayout as EXACTLY specs, and the setters call requestLayout
 * so a new ratio applies on the next pass.
 */
package jp.co.norrevia.jibunmain.view;

import jp.co.norrevia.jibunmain.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;


public class RatioLinearLayout extends LinearLayout {

    private float heightRatio;

    private float widthRatio;

    /**
     * Without attributes both ratios stay 0, so onMeasure just passes the default sizes through as
     * EXACTLY.
     */
    public RatioLinearLayout(Context context) {

        super(context);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioLinearLayout(Context context,
                             AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.RatioLinearLayout,
                0,
                0);

        try {

            // Styleable indices: 1 is the width ratio and 0 the height ratio, as defined in
            // R.styleable.RatioLinearLayout; 0 disables that ratio.
            this.widthRatio = a.getFloat(1, 0f);

            this.heightRatio = a.getFloat(0, 0f);

        } finally {

            a.recycle();
        }
    }

    public float getHeightRatio() {

        return heightRatio;
    }

    public float getWidthRatio() {

        return widthRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;

        int height;

        // getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED.
        width = getDefaultSize(0, widthMeasureSpec);

        height = getDefaultSize(0, heightMeasureSpec);

        // widthRatio takes precedence when both are set. Example: height 200 with widthRatio 1.5
        // gives width 300.
        if (widthRatio != 0f) {

            width = (int) (height * widthRatio);

        } else if (heightRatio != 0f) {

            // Example: width 320 with heightRatio 0.5 gives height 160; the int cast truncates
            // fractions.
            height = (int) (width * heightRatio);
        }

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public void setHeightRatio(float heightRatio) {

        this.heightRatio = heightRatio;

        requestLayout();
    }

    public void setWidthRatio(float widthRatio) {

        this.widthRatio = widthRatio;

        requestLayout();
    }

}
