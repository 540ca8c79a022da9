/*
 * Draws the theme's list divider drawable under each attached RecyclerView child and reserves a
 * fixed bottom gap under every item, the last included. The offset comes from getItemOffsets and
 * the drawing from drawVertical, called by onDraw.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * With a single attribute requested, index 0 of the styled array is listDivider.
     */
    private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    public ListDividerDecoration(Context context) {

        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        divider = styledAttributes.getDrawable(0);

        // The TypedArray is returned to the pool once the drawable has been read; only the
        // drawable is kept.
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        drawVertical(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Reserves the pixel value DeviceInfoUtil.dpToPx gives for 1; the cast drops any fraction.
        outRect.set(
                0,
                0,
                0,
                (int)DeviceInfoUtil.dpToPx(AppState.getAppContext(),1));
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        // Left and right honour the RecyclerView's padding, so the divider spans only the content
        // area.
        final int left = parent.getPaddingLeft();

        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }
    }
}
