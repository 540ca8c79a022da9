// Stand-in for the wheel picker widget (not served by a registry): the members Mm0200 calls.
package tw.g35g.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import tw.g35g.widget.adapters.WheelViewAdapter;

/** Shows the current item of its adapter between its neighbours; scrolling moves the current item. */
public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        rebuild();
    }

    /** Moves the current item by the given number of items; the time of the scroll is not animated here. */
    public void scroll(int itemsToScroll, int time) {
        setCurrentItem(currentItem + itemsToScroll);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                addView(adapter.getItem(i, null, this));
            }
        }
    }
}
