/*
 * Persists an ordered list of chart identifiers as one comma-joined string in a private
 * SharedPreferences file, and loads it when an instance is constructed. loadChartIds falls back to
 * a default list when nothing is stored, and otherwise appends the identifiers that are missing
 * from the stored string. getVisibleCharts exposes at most the first 13 identifiers as a view of
 * the list. setChartIds replaces the list in memory and writes it back with apply.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norrevia.jibunmain.analytics.StringUtils;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class ChartIdStore {

    /**
     * Returns the preferences that hold the chart identifiers.
     */
    private static SharedPreferences getPreferences(Context context) {
        // Every key of this class lives in the "summary_preferences" file, so clearPreferences
        // wipes that whole file.
        return context.getSharedPreferences("summary_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Saves the chart identifiers to preferences as a comma separated string.
     */
    private static void saveChartIds(Context context, List<String> chartIds) {

        try {
            SharedPreferences preferences = getPreferences(context);
            // Identifiers must not contain commas, because loadChartIds splits the stored string
            // on "," to rebuild the list in the same order.
            String serialized = StringUtils.join(",", chartIds);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("chart_ids", serialized);
            // apply writes in the background; the in-memory list was already replaced by
            // setChartIds.
            editor.apply();
        } catch (NullPointerException e) {
            // The exception is only logged, so the list is then not persisted and the caller is
            // not told.
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * The order used when nothing has been stored yet: all 13 identifiers.
     */
    private static List<String> defaultChartIds() {
        List<String> chartIds = new ArrayList<String>();
        chartIds.add("BARCHART");
        chartIds.add("LINECHART");
        chartIds.add("PIECHART");
        chartIds.add("MINNACHART");
        chartIds.add("GAIKACHARTUSD");
        chartIds.add("GAIKACHARTEUR");
        chartIds.add("GAIKACHARTAUD");
        chartIds.add("GAIKACHARTCNY");
        chartIds.add("GAIKACHARTBRL");
        chartIds.add("GAIKACHARTKRW");
        chartIds.add("GAIKACHARTZAR");
        chartIds.add("GAIKACHARTNZD");
        chartIds.add("GAIKACHARTALL");
        return chartIds;
    }

    private static List<String> loadChartIds(Context context) {
        try {
            SharedPreferences preferences = getPreferences(context);
            String serialized = preferences.getString("chart_ids", null);
            if (serialized != null) {
                List<String> chartIds = new ArrayList<String>();
                // An empty stored string splits into a list holding one empty identifier, and the
                // missing identifiers are then appended after it.
                chartIds.addAll(Arrays.asList(serialized.split(",")));
                // append charts missing from the stored identifiers
                if (!serialized.contains("MINNACHART")) {
                    chartIds.add("MINNACHART");
                }
                if (!serialized.contains("GAIKACHARTUSD")) {
                    chartIds.add("GAIKACHARTUSD");
                }
                if (!serialized.contains("GAIKACHARTEUR")) {
                    chartIds.add("GAIKACHARTEUR");
                }
                if (!serialized.contains("GAIKACHARTAUD")) {
                    chartIds.add("GAIKACHARTAUD");
                }
                if (!serialized.contains("GAIKACHARTCNY")) {
                    chartIds.add("GAIKACHARTCNY");
                }
                if (!serialized.contains("GAIKACHARTBRL")) {
                    chartIds.add("GAIKACHARTBRL");
                }
                if (!serialized.contains("GAIKACHARTKRW")) {
                    chartIds.add("GAIKACHARTKRW");
                }
                if (!serialized.contains("GAIKACHARTZAR")) {
                    chartIds.add("GAIKACHARTZAR");
                }
                if (!serialized.contains("GAIKACHARTNZD")) {
                    chartIds.add("GAIKACHARTNZD");
                }
                if (!serialized.contains("GAIKACHARTALL")) {
                    chartIds.add("GAIKACHARTALL");
                }
                return chartIds;
            }
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
        // Also reached when reading the preferences threw NullPointerException.
        return defaultChartIds();
    }

    /**
     * Cleans up stored preferences.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Static and shared by all instances; it maps every one of the 13 identifiers to true.
     */
    private final static Map<String, Boolean> enabledCharts = new HashMap<>();

    static {
        enabledCharts.put("BARCHART", true); // グラフ_キャッシュフロー
        enabledCharts.put("LINECHART", true); // グラフ_資産推移
        enabledCharts.put("PIECHART", true);// グラフ_資産の現在額
        enabledCharts.put("MINNACHART", true);// グラフ_みんな
        enabledCharts.put("GAIKACHARTUSD", true);// USDの場合
        enabledCharts.put("GAIKACHARTEUR", true);// EURの場合
        enabledCharts.put("GAIKACHARTAUD", true);// AUDの場合
        enabledCharts.put("GAIKACHARTCNY", true);// CNYの場合
        enabledCharts.put("GAIKACHARTBRL", true);// BRLの場合
        enabledCharts.put("GAIKACHARTKRW", true);// KRWの場合
        enabledCharts.put("GAIKACHARTZAR", true);// ZARの場合
        enabledCharts.put("GAIKACHARTNZD", true);// NZDの場合
        enabledCharts.put("GAIKACHARTALL", true);// ALLの場合
    }

    private final Context context;

    /**
     * The list from loadChartIds, or the exact list reference last passed to setChartIds.
     */
    private List<String> chartIds;

    public ChartIdStore(Context context) {
        this.context = context;
        this.chartIds = loadChartIds(this.context);
    }

    /**
     * The loop stops counting at 13, so limit is min(size, 13): 5 ids return all 5, and 20 ids
     * return the first 13.
     */
    public Collection<String> getVisibleCharts() {

        int index = 0;
        for (String chartId : chartIds) {
            index++;
            if (index >= 13) {
                break;
            }
        }

        final int limit = Math.min(index, chartIds.size());
        // subList returns a view backed by chartIds, not a copy.
        return chartIds.subList(0, limit);
    }

    public void setChartIds(List<String> chartIds) {
        // store chart ids for next start up time.
        this.chartIds = chartIds;
        saveChartIds(this.context, this.chartIds);
    }
}
