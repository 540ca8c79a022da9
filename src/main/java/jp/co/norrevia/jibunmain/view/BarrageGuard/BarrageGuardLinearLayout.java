package jp.co.norrevia.jibunmain.view.BarrageGuard;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that drops a touch gesture starting within GUARD_MILLIS of the previous one, so a
 * burst of taps reaches its children only once.
 */
public class BarrageGuardLinearLayout extends LinearLayout {

    static final long GUARD_MILLIS = 500L;

    private long lastDownTime = -GUARD_MILLIS;
    private boolean guarding = false;

    public BarrageGuardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageGuardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long now = SystemClock.uptimeMillis();
            guarding = now - lastDownTime < GUARD_MILLIS;
            if (!guarding) {
                lastDownTime = now;
            }
        }
        if (guarding) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
