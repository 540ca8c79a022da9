/*
 * Builds one list row per currency code: it inflates the item layout, shows one of three chart
 * widgets chosen from ChartPreferences, and fills the amount texts from data held in AppState. The
 * constructor stores the currency code, then resetViews picks the chart type, hands the code to
 * all three charts, initialises them and blanks every text. refresh() re-reads the chart type each
 * time and feeds only the visible chart its data set. Then, when account details exist, it sets
 * the title, header, date, amounts and rates. setTerm passes a term ID to all three charts,
 * whether visible or not.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.model.Contact;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.model.ItemGroupList;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 外貨取引一覧レイアウト
 */
public class GaikaChartView extends LinearLayout {

    private SimplicityGaikaBalanceView lineChart;
    private SimplicityGaikaSalesVolumeView barChart;
    private SimplicityGaikaGainsView barLineChart;
    private TextView titleText;
    private TextView headerText;
    private TextView dateText;
    private TextView localAmountText;
    private TextView yenAmountText;
    private TextView comparedLastMonthText;
    private TextView averageRateText;
    private TextView referenceRateText;
    private ImageView currencyIcon;
    /**
     * A currency pair such as "USDJPY", or another value such as "ALL", which maps to group ID 10
     * and hides the per-currency labels in refresh.
     */
    private String currencyCode;
    /**
     * Last type read from ChartPreferences; updateChartType sets it and refresh switches on it.
     */
    private String chartType;

    /** コンストラクタ */
    public GaikaChartView(Context context, AttributeSet attrs,
            int defStyle, String currencyCode) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tl0300_listitem_gaika, this);
        this.lineChart = (SimplicityGaikaBalanceView)view.findViewById(R.id.tl0300_gaikachart_line);
        this.barChart = (SimplicityGaikaSalesVolumeView)view.findViewById(R.id.tl0300_gaikachart_bar);
        this.barLineChart = (SimplicityGaikaGainsView)view.findViewById(R.id.tl0300_gaikachart_barline);
        this.titleText = (TextView)view.findViewById(R.id.gaika_title);
        this.headerText = (TextView)view.findViewById(R.id.header_text01);
        this.dateText = (TextView)view.findViewById(R.id.gaika_yen_conversion_date);
        this.localAmountText = (TextView)view.findViewById(R.id.gaika_local_amount);
        this.yenAmountText = (TextView)view.findViewById(R.id.gaika_yen_conversion_amount);
        this.comparedLastMonthText = (TextView)view.findViewById(R.id.gaika_compared_last_month);
        this.averageRateText = (TextView)view.findViewById(R.id.gaika_average_deposit_rate);
        this.referenceRateText = (TextView)view.findViewById(R.id.gaika_reference_rate);
        this.currencyIcon = (ImageView)view.findViewById(R.id.gaika_currency_icon);
        // Must be set before resetViews, because updateChartType and applyCurrencyToCharts read
        // it; a null code would throw NullPointerException there.
        this.currencyCode = currencyCode;

        resetViews();
    }

    /** コンストラクタ */
    public GaikaChartView(Context context, AttributeSet attrs,
            String currencyCode) {
        this(context, attrs, 0, currencyCode);
    }

    /** コンストラクタ */
    public GaikaChartView(Context context, String currencyCode) {
        this(context, null, currencyCode);
    }

    /**
     * Runs once from the constructor: the chart type comes first so the right layout is visible,
     * then chart setup, then every text is blanked and the icon hidden until refresh fills them.
     */
    private void resetViews() {
        /* チャートのタイプを設定する。 */
        this.updateChartType();

        /* チャートの表示設定を行う。 */
        this.applyCurrencyToCharts();

        this.titleText.setText("");
        this.headerText.setText("");
        this.dateText.setText("");
        this.localAmountText.setText("");
        this.yenAmountText.setText("");
        this.comparedLastMonthText.setText("");
        this.averageRateText.setText("");
        this.referenceRateText.setText("");
        this.currencyIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 通貨種類に対応するアイコンを設定する。
     */
    private void updateCurrencyIcon() {
        // -1 marks no match; only the eight listed pairs get an icon, and any other code such as
        // "ALL" leaves it invisible.
        int resource = -1;
        if (this.currencyCode.equals("USDJPY")) {
            resource = R.drawable.tl0300_currency_unit_usd;
        } else if (this.currencyCode.equals("EURJPY")) {
            resource = R.drawable.tl0300_currency_unit_eur;
        } else if (this.currencyCode.equals("AUDJPY")) {
            resource = R.drawable.tl0300_currency_unit_aud;
        } else if (this.currencyCode.equals("CNYJPY")) {
            resource = R.drawable.tl0300_currency_unit_cny;
        } else if (this.currencyCode.equals("BRLJPY")) {
            resource = R.drawable.tl0300_currency_unit_brl;
        } else if (this.currencyCode.equals("KRWJPY")) {
            resource = R.drawable.tl0300_currency_unit_krw;
        } else if (this.currencyCode.equals("ZARJPY")) {
            resource = R.drawable.tl0300_currency_unit_zar;
        } else if (this.currencyCode.equals("NZDJPY")) {
            resource = R.drawable.tl0300_currency_unit_nzd;
        }

        if (resource != -1) {
            this.currencyIcon.setVisibility(View.VISIBLE);
            this.currencyIcon.setImageResource(resource);
        } else {
            this.currencyIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 外貨取引一覧の初回アクセス時に取得した口座残データ（残高）をフォーマットする。
     * - 取得失敗、空文字、数値に変換できない場合は初期値の文字列を返す。
     *
     * @param context コンテキスト
     * @param target  口座残データ（残高）
     */
    private String formatBalance(Context context, String target) {
        DebugLog.logEnter();

        String stringBalance = target;
        // Set whenever the value was replaced by the TL0300_ACCOUNT_INIT text, so that it is
        // neither parsed nor formatted.
        boolean CheckBalanceFlag = false;

        //初回アクセス時に取得した口座データの取得チェック
        if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(stringBalance)) {
            stringBalance = context.getString(R.string.TL0300_ACCOUNT_INIT);
            CheckBalanceFlag = true;
        }

        // 残高が存在しない場合
        if ("".equals(stringBalance)) {
            stringBalance = context.getString(R.string.TL0300_ACCOUNT_INIT);
            CheckBalanceFlag = true;
        }

        // Only a value that is not already the init text is parsed, e.g. "1234567" is formatted
        // with the TL0300_GAIKA_MONEY_FORMAT01 pattern.
        if (!context.getString(R.string.TL0300_ACCOUNT_INIT).equals(stringBalance) && !CheckBalanceFlag) {
            //「文字列」から「数値」への変換
            long longBalance = 0;
            try {
                // A decimal such as "12.5", or a null target, fails the long parse and is replaced
                // by the init text.
                longBalance = Long.valueOf(stringBalance).longValue();
            } catch (NumberFormatException e) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                stringBalance = context.getString(R.string.TL0300_ACCOUNT_INIT);
                CheckBalanceFlag = true;
            }

            // Zero is not formatted, so "0" or "00" is returned exactly as received.
            if (!CheckBalanceFlag && longBalance != 0) {
                //数値を表示用にフォーマット
                DecimalFormat df = new DecimalFormat(context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT01));
                stringBalance = df.format(longBalance);
            }
        }

        return stringBalance;
    }

    /**
     * 2つの数値文字列から参考レートを計算する。
     * 数値に変換できない場合、または2つ目の値が0の場合は「-」を返す。
     *
     * @param older    1つ目の値
     * @param previous 2つ目の値
     * @return 参考レート
     */
    private String calcRate(String older, String previous) {
        // The "-" result is kept when either string is not numeric or the divisor is zero, so no
        // division by zero happens.
        String rate = Character.toString('-');
        try {
            double olderValue = Double.parseDouble(older);
            double previousValue = Double.parseDouble(previous);
            if (previousValue != 0) {
                // In refresh the first argument is the entry's getNote() value and the second its
                // getAddress() value, e.g. "15000" and "100" give formatRatio(15000.0, 100.0).
                rate = NumberUtil.formatRatio(olderValue, previousValue);
            }
        } catch (NumberFormatException e) {
        }

        return rate;
    }

    /**
     * 一覧に表示されるデータのラベルを表示する、または隠す。
     *
     * @param hidden 隠す場合はtrue
     */
    private void setLabelsHidden(boolean hidden) {
        // This looks the labels up in the item layout that the constructor inflated into this
        // view.
        View view = this;
        TextView balanceLabelText = (TextView)view.findViewById(R.id.gaika_balance_label);
        TextView averageRateLabelText = (TextView)view.findViewById(R.id.gaika_average_deposit_rate_label);
        TextView referenceRateLabelText = (TextView)view.findViewById(R.id.gaika_reference_rate_label);

        int visibility;
        if (hidden) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        balanceLabelText.setVisibility(visibility);
        this.localAmountText.setVisibility(visibility);
        averageRateLabelText.setVisibility(visibility);
        this.averageRateText.setVisibility(visibility);
        referenceRateLabelText.setVisibility(visibility);
        this.referenceRateText.setVisibility(visibility);
        // Showing the labels still leaves the icon invisible, and refresh calls updateCurrencyIcon
        // afterwards to decide whether it appears; hiding sets it GONE so it takes no space.
        if (visibility == View.VISIBLE) {
            this.currencyIcon.setVisibility(View.INVISIBLE);
        } else {
            this.currencyIcon.setVisibility(visibility);
        }
    }

    /**
     * 外貨取引一覧の補足項目（現地預入残高、平均預入レート）をフォーマットする。
     *
     * @param context コンテキスト
     * @param amount  現地預入残高／平均預入レート
     */
    private String formatAmount(Context context, String amount) {
        DebugLog.logEnter();

        String AmountStr = amount;

        //初回アクセス時に取得した口座データの取得チェック
        if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(AmountStr)) {
            AmountStr = context.getString(R.string.TL0300_GAIKA_GET_DATA_NG_TEXT);
            return AmountStr;
        }

        //残高・預入レート取得エラーの場合
        if (context.getString(R.string.TL0300_ACCOUNT_INIT).equals(AmountStr)) {
            // The init text is returned as is, rather than being swapped for the NG text.
            return AmountStr;
        }

        // 表示データが存在しない場合
        if ("".equals(AmountStr)) {
            AmountStr = context.getString(R.string.TL0300_GAIKA_GET_DATA_NG_TEXT);
            return AmountStr;
        }

        //「文字列」から「数値」への変換
        Double doubleBalance = Double.valueOf(AmountStr).doubleValue();

        // No catch surrounds the parse above, so a non-numeric amount throws NumberFormatException
        // out to refresh. Zero keeps the received string, e.g. "0.00" stays "0.00", and other
        // values such as "1.25" use the TL0300_GAIKA_MONEY_FORMAT04 pattern.
        if (doubleBalance != 0) {
            //数値を表示用にフォーマット
            DecimalFormat df = new DecimalFormat(context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT04));
            AmountStr = df.format(doubleBalance);
        }

        return AmountStr;
    }

    /**
     * 金額を符号付きでフォーマットする。
     *
     * @param context コンテキスト
     * @param amount  金額
     */
    private String formatSignedAmount(Context context, String amount) {
        DebugLog.logEnter();

        String AmountStr = amount;

        //初回アクセス時に取得した口座データの取得チェック
        if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(AmountStr)) {
            AmountStr = context.getString(R.string.TL0300_GAIKA_GET_DATA_NG_TEXT);
            return AmountStr;
        }

        //残高・預入レート取得エラーの場合
        if (context.getString(R.string.TL0300_ACCOUNT_INIT).equals(AmountStr)) {
            return AmountStr;
        }

        // 表示データが存在しない場合
        if ("".equals(AmountStr)) {
            AmountStr = context.getString(R.string.TL0300_GAIKA_GET_DATA_NG_TEXT);
            return AmountStr;
        }

        //「文字列」から「数値」への変換
        Long longBalance = Long.valueOf(AmountStr).longValue();

        // The long parse above has no catch, so a decimal or non-numeric value throws
        // NumberFormatException to refresh. Only positive values get the
        // TL0300_GAIKA_MONEY_FORMAT_PLUS prefix, e.g. "1500" becomes that prefix plus the
        // formatted 1500. Negatives take the pattern's own negative form, and zero keeps the
        // received string.
        if (longBalance != 0) {
            //数値を表示用にフォーマット
            if (longBalance > 0) {
                DecimalFormat df = new DecimalFormat(context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT01));
                AmountStr = context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT_PLUS) + df.format(longBalance);
            } else {
                DecimalFormat df = new DecimalFormat(context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT01));
                AmountStr = df.format(longBalance);
            }
        }

        return AmountStr;
    }

    /**
     * 外貨チャートの通貨を設定し、チャートを初期化する。
     */
    private void applyCurrencyToCharts() {
        // All three charts get the currency and their setup call whichever one is visible, because
        // refresh may later switch to any of them without repeating this step.
        this.lineChart.setChartCurrency(this.currencyCode);
        this.barChart.setChartCurrency(this.currencyCode);
        this.barLineChart.setChartCurrency(this.currencyCode);

        this.lineChart.setupChart();
        this.barChart.setupCharts();
        this.barLineChart.initCharts();
    }

    /**
     * 外貨チャートの表示種別を更新する。
     */
    private void updateChartType() {
        // Maps the code to a group ID for ChartPreferences, from USDJPY 2 through NZDJPY 9 and
        // anything else 10; ChartPreferences reads these at index ID minus 2.
        int groupId;
        if (this.currencyCode.equals("USDJPY")) {
            groupId = 2;
        } else if (this.currencyCode.equals("EURJPY")) {
            groupId = 3;
        } else if (this.currencyCode.equals("AUDJPY")) {
            groupId = 4;
        } else if (this.currencyCode.equals("CNYJPY")) {
            groupId = 5;
        } else if (this.currencyCode.equals("BRLJPY")) {
            groupId = 6;
        } else if (this.currencyCode.equals("KRWJPY")) {
            groupId = 7;
        } else if (this.currencyCode.equals("ZARJPY")) {
            groupId = 8;
        } else if (this.currencyCode.equals("NZDJPY")) {
            groupId = 9;
        } else {
            groupId = 10;
        }

        Context context = getContext();
        // A new instance is built on each call, so a type saved since the last call is picked up.
        ChartPreferences preferences = new ChartPreferences(context);
        this.chartType = preferences.getChartType(groupId);

        View view = this;
        LinearLayout lineLayout = (LinearLayout)view.findViewById(R.id.tl0300_gaikaitem_line);
        LinearLayout barLayout = (LinearLayout)view.findViewById(R.id.tl0300_gaikaitem_bar);
        LinearLayout barLineLayout = (LinearLayout)view.findViewById(R.id.tl0300_gaikaitem_barline);
        // Only one of the three layouts stays visible; an unknown type leaves all three as they
        // were.
        switch (this.chartType) {
            case "line":
                lineLayout.setVisibility(View.VISIBLE);
                barLayout.setVisibility(View.GONE);
                barLineLayout.setVisibility(View.GONE);
                break;

            case "bar":
                barLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.GONE);
                barLineLayout.setVisibility(View.GONE);
                break;

            case "barline":
                barLineLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.GONE);
                barLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the CURRENCY_NM of the first AppState record whose CURRENCY_CD equals the lowercase
     * short code, ignoring case. It returns "" when no record matches, and the
     * TL0300_GAIKA_CURRENCY_ALL text for an unlisted code such as "ALL".
     */
    private String getChartCurrencyName() {
        Context context = getContext();

        String name = "";
        String currName = "";
        if (this.currencyCode.equals("USDJPY")) {
            currName = "usd";
        } else if (this.currencyCode.equals("EURJPY")) {
            currName = "eur";
        } else if (this.currencyCode.equals("AUDJPY")) {
            currName = "aud";
        } else if (this.currencyCode.equals("CNYJPY")) {
            currName = "cny";
        } else if (this.currencyCode.equals("BRLJPY")) {
            currName = "brl";
        } else if (this.currencyCode.equals("KRWJPY")) {
            currName = "krw";
        } else if (this.currencyCode.equals("ZARJPY")) {
            currName = "zar";
        } else if (this.currencyCode.equals("NZDJPY")) {
            currName = "nzd";
        }

        if (!currName.isEmpty()) {
            // E.g. "EURJPY" becomes "eur", which also matches a record whose code is "EUR".
            ArrayList<HashMap<String, String>> list = AppState.getHelper().getRecords();
            for (HashMap<String, String> map : list) {
                String curr = map.get("CURRENCY_CD");
                if (currName.equalsIgnoreCase(curr)) {
                    name = map.get("CURRENCY_NM");
                    return name;
                }
            }
        } else {
            name = context.getString(R.string.TL0300_GAIKA_CURRENCY_ALL);
        }

        return name;
    }

    /**
     * 外貨取引一覧画面に表示されるデータを更新する。
     */
    public void refresh() {
        // The chart type is re-read first, so a type saved since the last refresh takes effect;
        // only the chart for that type then gets new data, and a null data set leaves that chart
        // as it was.
        Context context = getContext();

        /* チャートのタイプを設定する。 */
        this.updateChartType();

        /* チャートの表示種別毎のデータをセットする。 */
        switch (this.chartType) {
            case "line":
                GroupHolder balanceDataSet = AppState.getLoader();
                if (balanceDataSet != null) {
                    this.lineChart.setDataSet(balanceDataSet);
                    this.lineChart.refreshViewport();
                }
                break;

            case "bar":
                ItemGroupList salesVolumeDataSet = AppState.getNotifier();
                if (salesVolumeDataSet != null) {
                    this.barChart.setDataSet(salesVolumeDataSet);
                    this.barChart.syncViewPorts();
                }
                break;

            case "barline":
                GroupList gainsVolumeDataSet = AppState.getOrientation();
                if (gainsVolumeDataSet != null) {
                    this.barLineChart.setDataSet(gainsVolumeDataSet);
                    this.barLineChart.setupLineChart();
                }
                break;
        }

        // Chart data is already updated at this point; without account details refresh stops here,
        // and the texts keep their previous values, which are blank after construction.
        DetailHolder accountDetail = AppState.getSettings();
        if (accountDetail == null) {
            return;
        }

        ArrayList<Contact> list = accountDetail.getDetails();

        String title = context.getString(R.string.TL0300_GAIKA_TITLE)
                + getChartCurrencyName();
        this.titleText.setText(title);

        /* ヘッダ部分のテキストを設定する。 */
        int headerResId = R.string.TL0300_GAIKA_CHART_LABEL_LINE;
        // An unknown type keeps the line header set as the default above.
        switch (this.chartType) {
            case "line":
                headerResId = R.string.TL0300_GAIKA_CHART_LABEL_LINE;
                break;

            case "bar":
                headerResId = R.string.TL0300_GAIKA_CHART_LABEL_BAR;
                break;

            case "barline":
                headerResId = R.string.TL0300_GAIKA_CHART_LABEL_BARLINE;
                break;
        }
        String tempHeader = context.getString(headerResId);
        this.headerText.setText(tempHeader);

        Calendar cal = accountDetail.getCalendar();
        if (cal != null) {
            // The date text is only updated when the details carry a calendar.
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.TL0300_STACKED_DATE_FORMAT),
                    Locale.JAPANESE);
            String tempDate = dateformat.format(cal.getTime()) + context.getString(R.string.TL0300_STACKED_DATE_LABEL);
            this.dateText.setText(tempDate);
        }

        // "ALL" hides the balance, rates and icon; every other code shows them and fills them from
        // the matching detail entry.
        if (this.currencyCode.equals("ALL")) {
            // 全てを指定した場合
            this.setLabelsHidden(true);
        } else {
            this.setLabelsHidden(false);

            /* 現地預入残高，平均預入レート，参考レートを表示する。 */
            for (int k = 0; k < list.size(); k++) {
                // Each entry whose getName() equals the code is applied in turn, so with
                // duplicates the last match wins; with no match the previous texts remain.
                if (this.currencyCode.equals(list.get(k).getName())) {
                    String tempLocalAmount = formatAmount(context, list.get(k).getAddress());
                    this.localAmountText.setText(tempLocalAmount);

                    String averageRate = formatAmount(context, list.get(k).getPhone())
                            + context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT_YEN);
                    this.averageRateText.setText(averageRate);

                    // 参考レートを表示する。
                    String calcedRate = calcRate(list.get(k).getNote(), list.get(k).getAddress());
                    // The TL0300_GAIKA_MONEY_FORMAT03 string receives the ratio, or "-", as its
                    // format argument.
                    this.referenceRateText.setText(context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT03, calcedRate));
                }
            }

            // Called after setLabelsHidden(false), which leaves the icon invisible, so this alone
            // decides whether it shows.
            this.updateCurrencyIcon();
        }

        // Runs for every code, including "ALL", so the yen amount and monthly change are filled
        // even when the other labels are hidden.
        for (int k = 0; k < list.size(); k++) {
            // For a matching entry the getNote() value becomes the yen amount, falling back to the
            // init text when unusable. The getEmail() value becomes the signed monthly change; it
            // is parsed as a long without a catch, so a non-numeric value ends refresh with
            // NumberFormatException.
            if (this.currencyCode.equals(list.get(k).getName())) {
                /* 円換算額を表示する。 */
                String yenAmount = formatBalance(context, list.get(k).getNote())
                        + context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT_YEN);
                this.yenAmountText.setText(yenAmount);

                /* 前月比を表示する。 */
                String comparedLastMonth = formatSignedAmount(context, list.get(k).getEmail())
                        + context.getString(R.string.TL0300_GAIKA_MONEY_FORMAT_YEN);
                this.comparedLastMonthText.setText(comparedLastMonth);
            }
        }
    }

    /**
     * 外貨チャートに表示する期間を設定する。
     *
     * @param termId   表示対象の期間を表すID。
     */
    public void setTerm(int termId) {
        // The term ID goes to all three charts, including the hidden ones.
        this.lineChart.animateChart(termId);
        this.barChart.animateCharts(termId);
        this.barLineChart.animateCharts(termId);
    }

}
