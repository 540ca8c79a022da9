package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The FX chart series fetched so far (CSV, IF 3000), one per currency and time period.
 */
public class ItemList {
    // The time periods in the order of the CSV page codes 0-5.
    public static final List<String> TIME_PERIODS = Collections.unmodifiableList(Arrays.asList(
            "timeperiod_5", "timeperiod_30", "timeperiod_60", "timeperiod_d", "timeperiod_w", "timeperiod_m"));
    // The chart type codes, in the order of R.array.TF0400_SELECTED_CHART_TYPE_ITEMS.
    public static final List<Integer> TIME_PERIOD_CODES = Collections.unmodifiableList(Arrays.asList(
            0, 1, 2, 3, 4));

    private ArrayList<ChartData> items;

    public ItemList() {
        DebugLog.logEnter();
        // With no items, findItem returns null for every pair.
        this.items = null;
    }

    public ArrayList<ChartData> getItems() {
        return items;
    }

    public void setItems(ArrayList<ChartData> items) {
        this.items = items;
    }

    // The series of the currency (title) and time period (subtitle), or null.
    public ChartData findItem(String currency, String period) {
        if (items == null) {
            return null;
        }
        for (ChartData item : items) {
            // Both title and subtitle must match exactly. The first match in list order wins, so a
            // later duplicate series is never found.
            if (item.getTitle().equals(currency) && item.getSubtitle().equals(period)) {
                return item;
            }
        }
        return null;
    }
}
