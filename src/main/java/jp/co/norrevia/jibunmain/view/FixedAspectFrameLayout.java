/*
 * Frame layout that derives one dimension from the other using an aspect ratio, width divided by
 * height, read from a float attribute. When only the width is exact, the height is forced to width
 * / ratio. When only the height is exact, the width is forced to height * ratio. In every other
 * case the parent's specs pass through unchanged.
 */
package jp.co.norrevia.jibunmain.view;

import jp.co.norrevia.jibunmain.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;


/**
 *  ある値fを元に、縦と横の比率を算出するレイアウト
 */
public class FixedAspectFrameLayout extends FrameLayout {
    /**
     * 縦と横の比率
     */
    private float aspectRatio;

    /**
     * コンストラクタ
     * 
     * @param context context
     * @param attrs attributes
     */
    public FixedAspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerFrameLayout);
        // The ratio is read from index 0 of the BannerFrameLayout styleable; the default of 1.0
        // gives a square.
        aspectRatio = typedArray.getFloat(0, 1.0f);
        // The float has already been copied out, so the TypedArray can be returned; it must not be
        // used after recycle.
        typedArray.recycle();
    }

    /**
     * f縦と横の比率に対して計測する
     * 
     * @param widthMeasureSpec width
     * @param heightMeasureSpec height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            int newHeightSpec = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, an exact width of 300 with ratio 1.5 gives a height of (int)(300 / 1.5)
            // = 200, truncated toward zero.
            newHeightSpec = (int) (newHeightSpec / aspectRatio);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeightSpec, View.MeasureSpec.EXACTLY);
        } else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            int newWidthSpec = View.MeasureSpec.getSize(heightMeasureSpec);
            // For example, an exact height of 200 with ratio 1.5 gives a width of 300.
            newWidthSpec = (int) (newWidthSpec * aspectRatio);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidthSpec, View.MeasureSpec.EXACTLY);
        }

        // Children are measured against the adjusted specs, so they see the forced size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
