/*
 * Keeps a chart display type and a target term per currency group in one SharedPreferences file,
 * each list stored as a single comma-joined string. The constructor loads both lists once. Getters
 * read only those in-memory lists, and each setter changes one entry and then rewrites the whole
 * list, so an instance built earlier does not see another instance's later changes. Chart types
 * are addressed by group ID minus 2, and terms by the raw index. When nothing is stored, or the
 * context is null, the built-in default lists are used.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.StringUtils;
import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * 外貨チャートの設定値を保持するクラス。
 */
public class ChartPreferences {

    /** 表示対象年数のラベルの配列。 */
    public static final String[] TERM_LABELS = new String[] {
        "1年", "3年", "5年"
    };

    private final Context context;

    private List<String> termIds;
    private List<String> chartIds;

    /**
     * 外貨チャートの設定を格納するSharedPreferencesのインスタンスを取得する。
     *
     * @param context コンテキスト。
     * @return 外貨チャート設定を格納するSharedPreferencesのインスタンス。
     */
    private static SharedPreferences getPreferences(Context context) {
        // Both lists live in this private file, which clearPreferences wipes as a whole.
        return context.getSharedPreferences("summary_info_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * デフォルト(未設定時)のチャートIDのリストを返す。
     *
     * @return デフォルトのチャートIDのリスト。
     */
    private static List<String> defaultChartIds() {
        List<String> ids = new ArrayList<String>();
        // Nine entries cover group IDs 2 to 10 under the minus-2 offset, e.g. ID 10 reads index 8.
        for (int k = 0; k < 9; k++) {
            ids.add("line");
        }

        return ids;
    }

    /**
     * 外貨チャートの表示種別のリストを保存する。<br/>
     * <br/>
     * 表示種別は"line"、"bar"、"barline"のいずれか。
     *
     * @param context  コンテキスト。
     * @param chartIds 外貨チャートの表示種別のリスト。
     */
    private static void saveChartIds(Context context, List<String> chartIds) {
        try {
            SharedPreferences prefs = getPreferences(context);
            // Joined with a comma separator so that loadChartIds can split it back on ","; the
            // whole list is rewritten on every call.
            String chartIdsStr = StringUtils.join(",", chartIds);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gaika_chart_ids", chartIdsStr);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        } catch (NullPointerException e) {
            // A NullPointerException, e.g. from a null context, is only logged and nothing is
            // saved.
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * 外貨チャート一覧のデフォルトのターゲット期間のリストを取得する。
     *
     * @return デフォルトのターゲット期間のリスト。
     */
    private static List<String> defaultTermIds() {
        List<String> ids = new ArrayList<String>();
        for (int k = 0; k < 11; k++) {
            // Each default is the string "12", which getTargetTerm parses back to the integer 12.
            ids.add(String.valueOf(12));
        }

        return ids;
    }

    /**
     * 外貨チャートの表示種別のリストをストレージから読み出す。
     *
     * @param context コンテキスト。
     * @return 外貨チャートの表示種別のリスト。
     */
    private static List<String> loadChartIds(Context context) {
        List<String> chartIds;
        try {
            SharedPreferences prefs = getPreferences(context);
            String chartIdsStr = prefs.getString("gaika_chart_ids", null);
            if (chartIdsStr != null) {
                chartIds = new ArrayList<String>();
                // The stored length is kept as found, with no padding to the default size, so a
                // shorter stored list makes getChartType throw IndexOutOfBoundsException for the
                // higher group IDs.
                chartIds.addAll(Arrays.asList(chartIdsStr.split(",")));
            } else {
                chartIds = defaultChartIds();
            }
        } catch (NullPointerException e){
            DebugLog.logError(e.getMessage());
            chartIds = defaultChartIds();
        }
        return chartIds;
    }

    /**
     * 各外貨種類に対するターゲット期間のリストを保存する。
     *
     * @param context コンテキスト。
     * @param termIds ターゲット期間のリスト
     */
    private static void saveTermIds(Context context, List<String> termIds) {
        try {
            SharedPreferences prefs = getPreferences(context);
            String chartIdsStr = StringUtils.join(",", termIds);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("target_term_ids", chartIdsStr);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * 外貨種類に対するターゲット期間のリストを読み出す。
     *
     * @param context コンテキスト。
     * @return ターゲット期間のリスト。
     */
    private static List<String> loadTermIds(Context context) {
        List<String> termIds;
        try {
            SharedPreferences prefs = getPreferences(context);
            String termIdsStr = prefs.getString("target_term_ids", null);
            if (termIdsStr != null) {
                termIds = new ArrayList<String>();
                // Values stay strings here; a non-numeric entry only fails later, with
                // NumberFormatException, when getTargetTerm parses it.
                termIds.addAll(Arrays.asList(termIdsStr.split(",")));
            } else {
                termIds = defaultTermIds();
            }
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
            termIds = defaultTermIds();
        }
        return termIds;
    }

    /**
     * 外貨チャート設定を削除する。<br/>
     * <br/>
     * チャートの表示種別、対象期間を全てデフォルトに戻す。
     *
     * @param context コンテキスト。
     */
    public static void clearPreferences(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() removes every key in the shared file, so the next instance loads the defaults;
        // instances already built keep their in-memory lists.
        editor.clear();
        editor.apply();
    }

    /**
     * 外貨チャートの設定値を管理するインスタンスを作成する。
     *
     * @param context コンテキスト。
     */
    public ChartPreferences(Context context) {
        this.context = context;
        this.termIds = loadTermIds(this.context);
        this.chartIds = loadChartIds(this.context);
    }

    /**
     * 外貨取引一覧の表示種別を取得する。<br/>
     * <br/>
     * 表示種別は"line"、"bar"、"barline"のいずれか。
     *
     * @param groupId 表示種別を確認するグループのID。<br/>
     *                　ID　＝　グループ
     *
     * @return 外貨チャートの表示種別。
     */
    public String getChartType(int groupId) {
        // Group ID 2 reads index 0 and ID 10 reads index 8.
        return this.chartIds.get(groupId - 2);
    }

    /**
     * 外貨チャートの対象期間を設定する。
     *
     * @param groupPosition 期間を設定するグループの位置。
     * @param childPosition 期間を設定すグループに含まれるアイテムの位置。
     */
    public void setTargetTerm(int groupPosition, int childPosition) {
        // The position is the index with no offset, e.g. setTargetTerm(1, 2) stores "2" at index 1
        // and then saves the full list.
        this.termIds.set(groupPosition, String.valueOf(childPosition));
        saveTermIds(this.context, this.termIds);
    }

    /**
     * 外貨チャートの表示種別を設定する。
     *
     * @param groupId 表示種別を設定するグループのID。<br/>
     *                　ID　＝　グループ
     * @param chartId 表示種別。
     */
    public void setChartType(int groupId, String chartId) {
        // Uses the same minus-2 offset as getChartType; the value is not checked against the known
        // types.
        this.chartIds.set(groupId - 2, chartId);
        saveChartIds(this.context, this.chartIds);
    }

    /**
     * 外貨チャートの対象期間を取得する。
     *
     * @param groupId       対象期間を取得するグループのID。<br/>
     *                      　ID　＝　グループ
     * @return 対象期間を表すID。
     */
    public int getTargetTerm(int groupId) {
        // No offset here, which matches setTargetTerm.
        return Integer.parseInt(this.termIds.get(groupId));
    }

}
