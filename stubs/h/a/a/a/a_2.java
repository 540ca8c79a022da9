// Stand-in for the vertical view pager library class that the timeline pager extends (h.a.a.a.a_2; the library is served only as a support-library build, which takes no androidx adapter): androidx's ViewPager with its pages laid out vertically and the touch axes swapped.
package h.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that moves its pages up and down: each page is shifted back across and down by its
 * offset, and touches reach the horizontal pager with x and y exchanged.
 */
public class a_2 extends ViewPager {
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public a_2(Context context) {
        super(context);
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
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
