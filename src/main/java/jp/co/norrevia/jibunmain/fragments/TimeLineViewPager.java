/*
 * Extends the pager superclass with a switch for swiping. When it is off, both touch methods
 * return false and never reach the superclass, so the user cannot swipe between pages. When it is
 * on, they defer to the superclass.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import h.a.a.a.a_2;

public class TimeLineViewPager extends a_2 {
    private boolean swipeEnabled = true;
    public TimeLineViewPager(Context c, AttributeSet a) {
        super(c, a);
    }
    public TimeLineViewPager(Context c) {
        super(c);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }
    /**
     * The change takes effect on the next touch event. Swiping starts out enabled.
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
