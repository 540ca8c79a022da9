/*
 * A ViewPager for the intro screens that swaps the inherited scroller for one with a fixed 200 ms
 * duration and an accelerating interpolator. It can also ignore touch input entirely. The scroller
 * is replaced through reflection in both constructors, and setSwipeEnabled toggles the touch
 * handling.
 */
package jp.co.norrevia.jibunmain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;
import jp.co.norrevia.jibunmain.Trace;

/**
 * イントロ画面向けに特化したViewPager。
 */
public class IntroViewPager extends ViewPager {
    // スクロール時間を常に200msに固定するScroller
    private class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored, so every page change takes 200 ms.
            super.startScroll(startX, startY, dx, dy, 200);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Without this override the four-argument form would fall back to the Scroller's
            // default duration.
            super.startScroll(startX, startY, dx, dy, 200);
        }
    }

    private boolean swipeEnabled = true;

    public IntroViewPager(Context context) {
        super(context);
        initScroller();
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // This relies on the superclass having a field named "mScroller" that holds its Scroller.
            // If the field is missing or the types don't match, the exception is only logged and the
            // default scroll timing stays.
            Field j = ViewPager.class.getDeclaredField("mScroller");
            j.setAccessible(true);
            Interpolator interpolator = new AccelerateInterpolator();
            // Acceleration makes the page start slowly and speed up over the fixed time.
            Scroller scroller = new FixedDurationScroller(getContext(), interpolator);
            j.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Trace.logException(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent intercept) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(intercept);
        }
        // Returning false here and in onTouchEvent means swipes neither get intercepted nor move
        // the pager; setCurrentItem is not affected.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
