/*
 * Row data for a schedule list: either a text row or a row wrapping a ScheduleItem with a flag and
 * a count.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import jp.co.norrevia.jibunmain.model.ScheduleItem;

/**
 * Recyclerビュー用アイテム
 */
public class ListItem {
    public static enum ItemType {
        Date,
        EconomIndicatorsTime,
        EconomIndicatorsDayTime,
        EconomIndicatorsYearDayTime
    }

    public ItemType type;
    public String text;
    public ScheduleItem value;
    public boolean flag;
    public int count;


    /**
     * Text rows leave value null, flag false and count 0.
     */
    public ListItem(ItemType type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Defaults flag to true.
     */
    public ListItem(ItemType type, ScheduleItem value, int count) {
        this(type, value, true, count);
    }
    public ListItem(ItemType type, ScheduleItem value, boolean flag, int count) {
        this.type = type;
        this.value = value;
        this.flag = flag;
        this.count = count;
    }

}
