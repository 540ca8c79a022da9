package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A vertical pager whose swiping can be switched off. When it is disabled, touches are neither
 * intercepted nor consumed, so they pass to other views. (The vertical pager library serves only
 * a support-library build, which takes no androidx adapter, so the pages of an androidx ViewPager
 * are laid out vertically here and the touch axes swapped.)
 */
public class TimeLineViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    public TimeLineViewPager(Context c, AttributeSet a) {
        super(c, a);
        init();
    }
    public TimeLineViewPager(Context c) {
        super(c);
        init();
    }
    private void init() {
        setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
            swapXY(event);
            return intercepted;
        }
        else
            return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onTouchEvent(swapXY(event));
        else
            return false;
    }
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
