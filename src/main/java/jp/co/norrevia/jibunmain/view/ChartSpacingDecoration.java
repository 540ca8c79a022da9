/*
 * Adds bottomSpacing below items of a chart RecyclerView, except after the last item. Each
 * position's key from the adapter's ChartItem list decides the case. The nine currency chart keys
 * get no gap when skipVisible is set; otherwise they get one only if their own view is non-null
 * and VISIBLE. All other keys always get the gap, and positions beyond the adapter list are left
 * untouched.
 */
package jp.co.norrevia.jibunmain.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.norrevia.jibunmain.fragments.Tl0300;

/**
 * チャートのためのアイテムとアイテムの間あけるやつ。
 */
public class ChartSpacingDecoration extends RecyclerView.ItemDecoration {

    // チャートのための下方向のスペース
    private int bottomSpacing;

    // チャートのViewのためのアイテム
    private Tl0300.ChartListAdapter chartItems;

    // 通貨チャートの間隔を省くかどうか
    private boolean skipVisible;

    /**
     * skipLast is stored as skipVisible and only governs the currency chart keys; the last item is
     * skipped regardless of it.
     */
    public ChartSpacingDecoration(int spacing, Tl0300.ChartListAdapter items, boolean skipLast) {
        bottomSpacing = spacing;
        chartItems = items;
        skipVisible = skipLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view with no adapter position, such as one being removed,
        // so no offset can be chosen for it.
        int position = parent.getChildAdapterPosition(view);
        // 例外
        if(position == RecyclerView.NO_POSITION){return;}

        // 最後のアイテムの場合は飛ばす
        if(position == state.getItemCount()-1){ return;}

        List<Tl0300.ChartItem> itemList = this.chartItems.getItems();
        // Guards against the RecyclerView reporting more positions than the adapter's item list
        // holds, which would otherwise throw on get.
        if(itemList.size() > position) {
            // 通貨チャートはskipVisible指定時に間隔を入れず、それ以外はViewの表示を確認する
            boolean isCurrencyChart = false;
            switch (itemList.get(position).getKey()) {
                case "GAIKACHARTEUR":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTUSD":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTAUD":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTCNY":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTBRL":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTKRW":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTZAR":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTNZD":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                case "GAIKACHARTALL":
                    if (skipVisible) return;
                    isCurrencyChart = true;
                    break;
                default:
                    break;
            }

            if (isCurrencyChart) {
                View view1 = parent.getChildAt(position);

                if(view1 != null) {
                    parent.getLayoutManager().getPosition(view1);
                }

                // そもそも表示しないので何もしない
                View view2 = itemList.get(position).getView();
                if(view2 == null || view2.getVisibility() != View.VISIBLE){
                    return;
                }
            }

            // Only the bottom is set, so consecutive items are separated by exactly one
            // bottomSpacing.
            outRect.set(0, 0, 0, bottomSpacing);
        }
    }
}
