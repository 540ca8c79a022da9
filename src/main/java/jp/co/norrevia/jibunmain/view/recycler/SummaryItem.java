/*
 * Row data for a summary list, built either as a label row or as a row holding a MarketNewsItem;
 * the constructor used decides which field is set, and the other stays null.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import jp.co.norrevia.jibunmain.model.MarketNewsItem;

/**
 * サマリ情報表示系 RecyclerViewアイテム
 */

public class SummaryItem {
    public static enum SummaryKind {
        Date,
        NewsTime,
        NewsDayTime,
        NewsProspect,
    }

    public SummaryKind kind;
    public String label;
    MarketNewsItem data;

    public SummaryItem(SummaryKind kind, String label) {
        this.kind = kind;
        this.label = label;
    }

    public SummaryItem(SummaryKind kind, MarketNewsItem data) {
        this.kind = kind;
        this.data = data;
    }
}
