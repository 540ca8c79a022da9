/*
 * Draws a monthly income and expenditure chart made of two stacked bar charts, one growing up for
 * credits and one growing down for debits, with a filled line chart of the balance over them.
 * reloadData reads the entries from AppState's Selection. updateChartData then sorts them into
 * targetTerm month slots ending at the newest entry, filling the shared fields topBarData,
 * lowerBarData, xLabels, balanceValues, valueScale and maxAbsValue. The axis setup and
 * refreshLineData read those fields afterwards. The constructor inflates the layout, loads the
 * period, sets up the charts with zero placeholder data and shows the no-data state. adjustOffsets
 * then lines up the three charts' viewports, the zero line and the unit label once data is
 * applied.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NotificationData;
import jp.co.norrevia.jibunmain.model.Selection;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.CircleView;

/**
 * 収支推移用ビュー
 */
public class BalanceTransitionView extends LinearLayout {
    /** 収入側のグラフ（上側） */
    private BarChart topChart;
    /** 支出側のグラフ（下側） */
    private BarChart lowerChart;
    /** 日付表示部 */
    private TextView dateLabel;
    /** 折れ線グラフ */
    private LineChart lineChart;
    /** Y軸(下)の単位ラベルView */
    private TextView yLowerLabel;
    /** ゼロレベル線 */
    private LinearLayout zeroLine;

    /** 収入データ */
    private BarData topBarData;
    /** 支出データ */
    private BarData lowerBarData;
    /** 対象期間 */
    private int targetTerm;
    /** スケール */
    private float valueScale;
    /** X軸ラベルデータ */
    private ArrayList<String> xLabels;
    /** 収支残高 */
    private ArrayList<Long> balanceValues;
    /** Y軸最大値 */
    private double maxAbsValue;

    /** 収支額を表示しない時はtrue */
    private boolean invisibleBalanceOfPayments = false;

    /**
     * Delegates to the two-argument constructor with no attributes, so all setup happens in the
     * three-argument form.
     */
    public BalanceTransitionView(Context context) {
        this(context, null);
    }

    public BalanceTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalanceTransitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor setup stops here, so nothing is inflated and every chart and label
        // field stays null.
        if (isInEditMode()) {
            return;
        }

        // Inflates the row layout with this view as parent, so later findViewById calls on this
        // view find the charts, labels and legend parts.
        View view = LayoutInflater.from(context).inflate(R.layout.tl0300_listitem_bar, this);

        /* 部品結びつけ */
        topChart = (BarChart) view.findViewById(R.id.bar_chart_top);
        lowerChart = (BarChart) view.findViewById(R.id.bar_chart_lower);
        dateLabel = (TextView) view.findViewById(R.id.barChartDate);
        lineChart = (LineChart) view.findViewById(R.id.bar_line_chart);
        yLowerLabel = (TextView) view.findViewById(R.id.bar_ylower_label);
        zeroLine = (LinearLayout) view.findViewById(R.id.bar_zeroLine);

        /* 凡例色設定 */
        CircleView circleDepo = (CircleView) view.findViewById(R.id.circle_depo);
        CircleView circleDepoTrnsfr = (CircleView) view.findViewById(R.id.circle_depo_trnsfr);
        CircleView circleWdrw = (CircleView) view.findViewById(R.id.circle_wdrw);
        CircleView circleWdrwTrnsfr = (CircleView) view.findViewById(R.id.circle_wdrw_trnsfr);
        // The legend dots use the same four color resources as the stacked bar segments built in
        // updateChartData, so changing a bar color means changing the matching dot too.
        circleDepo.setColor(R.color.tl0300_bar_top);
        circleDepoTrnsfr.setColor(R.color.tl0300_bar_top_transfer);
        circleWdrw.setColor(R.color.tl0300_bar_lower);
        circleWdrwTrnsfr.setColor(R.color.tl0300_bar_lower_transfer);

        /* 表示データ準備 */
        loadTargetTerm();

        /* 表示部品初期化 */
        initBarCharts();
        // Order matters here. loadTargetTerm sets targetTerm before any placeholder data is sized.
        // initBarCharts runs updateChartData(null), which leaves balanceValues empty and
        // maxAbsValue at 0, so initLineChart builds a flat zero line on the default ±100 axis.
        initLineChart();

        /* 文字表示しない */
        setContentVisible(true);
    }

    private BarDataSet applyBarSpacing(BarDataSet set) {
        // Maps the period to a bar gap percentage: 36 months give 57, 60 months give 43, and any
        // other period, 12 included, gives 81. The same set is returned for chaining.
        switch (targetTerm) {
            case 36:
                set.setBarSpacePercent(57.0f);
                break;
            case 60:
                set.setBarSpacePercent(43.0f);
                break;
            default:
                set.setBarSpacePercent(81.0f);
                break;
        }
        return set;
    }

    /**
     * 棒グラフデータ更新
     *
     * @param entryList 明細リスト
     */
    private void updateChartData(ArrayList<NotificationData> entryList) {
        // Turns the entry list into per-month stacked bars in three passes. The first pass sums
        // each entry's four signed amount strings into two credit and two debit totals, plus its
        // balance. The second builds targetTerm month slots ending at the newest entry. The third
        // matches entries to slots and negates the debits so they plot below zero. A null list
        // builds only zero placeholder bars and labels.
        DebugLog.logEnter();

        Context con = getContext();
        // Reset on every build and recomputed only when data is available, so a null list leaves
        // it at 0 and callers fall back to the ±100 axis.
        maxAbsValue = 0;

        //一時保存変数初期化
        List<Long> ListHandleiryoku_cre = new ArrayList<>();
        List<Long> ListSenkyaku_cre = new ArrayList<>();
        List<Long> ListHandleiryoku_deb = new ArrayList<>();
        List<Long> ListSenkyaku_deb = new ArrayList<>();
        List<Long> ListKessai = new ArrayList<>();

        //集計結果
        Long handleiryoku_cre;
        Long handleiryoku_deb;
        Long senkyaku_cre;
        Long senkyaku_deb;

        Long zero = 0L;

        // Each entry adds exactly one value to each of the five temporary lists, so index i in
        // them always refers to entryList index i.
        if (entryList != null) {
            for (int i = 0; i < entryList.size(); i++) {
                handleiryoku_cre = 0L;
                handleiryoku_deb = 0L;
                senkyaku_cre = 0L;
                senkyaku_deb = 0L;
                // The title string holds a signed amount. A negative value adds its magnitude to
                // the handleiryoku debit total, a positive one goes to the credit total, and an
                // empty string adds nothing; for example, -500 adds 500 to handleiryoku_deb.
                String amount1 = entryList.get(i).getTitle();
                if (amount1.isEmpty()) {
                    handleiryoku_deb = handleiryoku_deb + 0L;
                } else if (Long.valueOf(amount1) < 0) {
                    handleiryoku_deb = handleiryoku_deb + Math.abs(Long.valueOf(amount1));
                } else {
                    handleiryoku_cre = handleiryoku_cre + Math.abs(Long.valueOf(amount1));
                }

                // The image URL string uses the opposite sign rule: a negative value adds to the
                // credit total and a positive one to the debit total, so -300 here adds 300 to
                // handleiryoku_cre.
                String amount2 = entryList.get(i).getImageUrl();
                if (amount2.isEmpty()) {
                    handleiryoku_deb = handleiryoku_deb + 0L;
                } else if (Long.valueOf(amount2) < 0) {
                    handleiryoku_cre = handleiryoku_cre + Math.abs(Long.valueOf(amount2));
                } else {
                    handleiryoku_deb = handleiryoku_deb + Math.abs(Long.valueOf(amount2));
                }

                // The message string follows the title's rule for the senkyaku totals: negative
                // goes to debit, positive to credit, empty adds nothing.
                String amount3 = entryList.get(i).getMessage();
                if (amount3.isEmpty()) {
                    senkyaku_cre = senkyaku_cre + 0L;
                } else if (Long.valueOf(amount3) < 0) {
                    senkyaku_deb = senkyaku_deb + Math.abs(Long.valueOf(amount3));
                } else {
                    senkyaku_cre = senkyaku_cre + Math.abs(Long.valueOf(amount3));
                }

                // The link string follows the image URL's inverted rule for the senkyaku totals.
                String amount4 = entryList.get(i).getLink();
                if (amount4.isEmpty()) {
                    senkyaku_cre = senkyaku_cre + 0L;
                } else if (Long.valueOf(amount4) < 0) {
                    senkyaku_cre = senkyaku_cre + Math.abs(Long.valueOf(amount4));
                } else {
                    senkyaku_deb = senkyaku_deb + Math.abs(Long.valueOf(amount4));
                }

                // 収支残高
                Long detailBal;
                // The tag string holds the month's balance, kept with its sign, and an empty
                // string becomes 0. Text that is not a number makes Long.valueOf throw
                // NumberFormatException.
                String detailBal_Str = entryList.get(i).getTag();
                if (detailBal_Str.isEmpty()) {
                    detailBal = zero;
                } else {
                    detailBal = Long.valueOf(detailBal_Str);
                }

                ListHandleiryoku_cre.add(handleiryoku_cre);
                ListSenkyaku_cre.add(senkyaku_cre);
                ListHandleiryoku_deb.add(handleiryoku_deb);
                ListSenkyaku_deb.add(senkyaku_deb);
                ListKessai.add(detailBal);
            }
        }

        //結果保存一時領域初期化
        ArrayList<Long> ListResHandleiryoku_cre = new ArrayList<>();
        ArrayList<Long> ListResSenkyaku_cre = new ArrayList<>();
        ArrayList<Long> ListResHandleiryoku_deb = new ArrayList<>();
        ArrayList<Long> ListResSenkyaku_deb = new ArrayList<>();
        ArrayList<Long> ListResKessai = new ArrayList<>();
        balanceValues = new ArrayList<>();
        ArrayList<Calendar> ListDate = new ArrayList<>();
        ArrayList<String> xLabelEigetsu = new ArrayList<>();
        ArrayList<String> xLabelNengetsu = new ArrayList<>();
        ArrayList<BarEntry> yValsTop = new ArrayList<>();
        ArrayList<BarEntry> yValsLower = new ArrayList<>();

        boolean isDataAvailable = true;
        // Builds targetTerm month slots, each starting at zero, so a month with no matching entry
        // plots as an empty bar.
        for (int i = 0; i < targetTerm; i++) {
            ListResHandleiryoku_cre.add(zero);
            ListResSenkyaku_cre.add(zero);
            ListResHandleiryoku_deb.add(zero);
            ListResSenkyaku_deb.add(zero);
            ListResKessai.add(zero);

            Calendar date;
            int offset;
            // With data, the newest slot is the last entry's month, and the clone leaves that
            // entry's Calendar untouched by the edits below. Without data, the offset of -1 makes
            // the newest slot last month rather than the current month.
            if (entryList != null && !entryList.isEmpty()) {
                date = (Calendar) entryList.get(entryList.size() - 1).getDate().clone();
                offset = 0;
            } else {
                date = Calendar.getInstance();
                offset = -1;
            }
            date.set(Calendar.DATE, date.get(Calendar.DATE));
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            // Slot i lies i months before the newest month; with targetTerm 12, i runs from 0 to
            // 11. Only the year and month of these dates are read later.
            date.add(Calendar.MONTH, -1 * i + offset);

            // Inserting at index 0 while i moves back in time leaves the label and date lists
            // oldest first. Index 0 is the oldest month and targetTerm - 1 the newest, the same
            // indexing the bar entries use.
            xLabelEigetsu.add(0, DateFormat.format(con.getString(R.string.TL0300_BAR_MONTH_FORMAT), date).toString());
            // The oldest slot always gets the full year string. Another slot gets characters 2 and
            // 3 of it only when its zero-based month is below parseTerm; all other slots stay
            // blank. For 12 months only January is labelled, and for 36 months January to March
            // are.
            if (i == this.targetTerm - 1) {
                xLabelNengetsu.add(0, DateFormat.format(con.getString(R.string.TL0300_BAR_YEAR_FORMAT), date).toString());
            } else if (date.get(Calendar.MONTH) - parseTerm(targetTerm) < 0) {
                xLabelNengetsu.add(0, DateFormat.format(con.getString(R.string.TL0300_BAR_YEAR_FORMAT), date).toString().substring(2, 4));
            } else {
                xLabelNengetsu.add(0, "");
            }
            ListDate.add(0, date);
            DebugLog.logInfo("TL-0300 棒グラフ 対象月：" + DateFormat.format("yyyy年M月", date).toString());
        }

        // With a null list each chart gets a single series of zero-height bars in its plain color,
        // and isDataAvailable skips the matching pass. balanceValues stays the empty list created
        // above.
        if (entryList == null) {
            isDataAvailable = false;
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            for (int j = 0; j < targetTerm; j++) {
                yValsTop.add(0, new BarEntry(0, j));
            }
            BarDataSet set1 = new BarDataSet(yValsTop, "A");
            set1.setColor(ContextCompat.getColor(con, R.color.tl0300_bar_top));
            set1.setValueTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
            set1.setDrawValues(false);
            set1 = applyBarSpacing(set1);
            set1.setValueTextSize(7);
            dataSets.add(set1);
            topBarData = new BarData(xLabelEigetsu, dataSets);

            dataSets = new ArrayList<>();
            for (int j = 0; j < targetTerm; j++) {
                yValsLower.add(0, new BarEntry(0, j));
            }
            BarDataSet set2 = new BarDataSet(yValsLower, "B");
            set2.setColor(ContextCompat.getColor(con, R.color.tl0300_bar_lower));
            set2.setValueTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
            set2.setDrawValues(false);
            set2 = applyBarSpacing(set2);
            set2.setValueTextSize(7);
            dataSets.add(set2);
            lowerBarData = new BarData(xLabelEigetsu, dataSets);

            xLabels = xLabelNengetsu;
        }

        // Reached only with a non-null list. reloadData returns early for an empty one, which
        // matters because indList would otherwise start at -1.
        if (isDataAvailable) {
            //取得データを月毎の配列に設定
            int indList = entryList.size() - 1;
            for (int z = this.targetTerm - 1; z > (0 - 1); z--) {
                if (ListDate.get(z).get(Calendar.YEAR) == entryList.get(indList).getDate().get(Calendar.YEAR)
                        && ListDate.get(z).get(Calendar.MONTH) == entryList.get(indList).getDate().get(Calendar.MONTH)) {
                    ListResHandleiryoku_cre.set(z, ListHandleiryoku_cre.get(indList));
                    // Debit totals are stored negated because the lower chart's axis runs from a
                    // negative minimum up to 0, so these bars draw downward.
                    ListResHandleiryoku_deb.set(z, (ListHandleiryoku_deb.get(indList)) * -1);
                    ListResSenkyaku_cre.set(z, ListSenkyaku_cre.get(indList));
                    ListResSenkyaku_deb.set(z, (ListSenkyaku_deb.get(indList)) * -1);
                    ListResKessai.set(z, ListKessai.get(indList));
                    if (indList > 0) {
                        indList = indList - 1;
                    }
                } else {
                    ListResHandleiryoku_cre.set(z, zero);
                    ListResSenkyaku_cre.set(z, zero);
                    ListResHandleiryoku_deb.set(z, zero);
                    ListResSenkyaku_deb.set(z, zero);
                    ListResKessai.set(z, zero);
                }
            }
            // balanceValues now refers to the same list as ListResKessai, and buildLineData later
            // reads it with the same oldest-first indexing.
            balanceValues = ListResKessai;

            //Y軸最大値算出のための合計値換算
            Double tempMax;
            // maxAbsValue becomes the largest of each month's stacked credit height, stacked debit
            // depth and absolute balance, so one scale fits both bar charts and the line. Example:
            // credits 300+200, debits -400 and -50, and a balance of -700 give 700.
            for (int i = 0; i < targetTerm; i++) {
                tempMax = (double) ListResHandleiryoku_cre.get(i) + (double) ListResSenkyaku_cre.get(i);
                if (maxAbsValue < Math.abs(tempMax)) {
                    maxAbsValue = Math.abs(tempMax);
                }
                tempMax = (double) ListResSenkyaku_deb.get(i) + (double) ListResHandleiryoku_deb.get(i);
                if (maxAbsValue < Math.abs(tempMax)) {
                    maxAbsValue = Math.abs(tempMax);
                }
                tempMax = balanceValues.get(i) + 0.0;
                if (maxAbsValue < Math.abs(tempMax)) {
                    maxAbsValue = Math.abs(tempMax);
                }
            }

            // The unrounded maximum is kept here to pass to adjustForThreshold below.
            long valueToBeFormatted = (long) maxAbsValue;

            maxAbsValue = NumberUtil.roundDownPrice((long) maxAbsValue);

            String unitValue;
            // The display unit is chosen from a quarter of the rounded maximum. A quarter of at
            // least 999,999,999,999 divides by 1e12, at least 100,000,000 by 1e8, at least 10,000
            // by 10,000, and anything smaller by 1. Example: a maximum of 2,000,000 has a quarter
            // of 500,000, so values are divided by 10,000 and 2,000,000 plots as 200. The matching
            // unit text goes into yLowerLabel.
            if ((maxAbsValue / 4.0f) >= 999999999999.0f) {
                valueScale = 1000000000000f;
                unitValue = getResources().getString(R.string.TL0300_ONE_TRILLION);
                yLowerLabel.setText(unitValue);
            } else if ((maxAbsValue / 4.0f) >= 100000000.0f) {
                valueScale = 100000000.0f;
                unitValue = getResources().getString(R.string.TL0300_ONE_HUNDRED_MILLION);
                yLowerLabel.setText(unitValue);
            } else if ((maxAbsValue / 4.0f) >= 10000.0f) {
                valueScale = 10000.0f;
                unitValue = getResources().getString(R.string.TL0300_TEN_THOUSAND);
                yLowerLabel.setText(unitValue);
            } else {
                valueScale = 1.0f;
                unitValue = getResources().getString(R.string.TL0300_YEN);
                yLowerLabel.setText(unitValue);
            }
            // The adjusted maximum is divided by the same valueScale, so the axis limits and the
            // scaled bar values are in the same units.
            maxAbsValue = NumberUtil.adjustForThreshold((long) maxAbsValue, 0.25f * (float) maxAbsValue, 1, valueToBeFormatted);
            maxAbsValue = maxAbsValue / (double) valueScale;

            // Each top bar stacks the handleiryoku credit first and the senkyaku credit second.
            // Its x index i matches the oldest-first label list; inserting at 0 only reverses how
            // the entries are stored.
            for (int i = 0; i < targetTerm; i++) {
                float[] vals = new float[]{
                        (float) ((float) ListResHandleiryoku_cre.get(i) / valueScale),
                        (float) ((float) ListResSenkyaku_cre.get(i) / valueScale)};
                yValsTop.add(0, new BarEntry(vals, i));
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            BarDataSet set1;
            set1 = new BarDataSet(yValsTop, "A");
            // Two colors, one per stack position, in the same order as the vals array; these are
            // the colors of the two deposit legend dots.
            set1.setColors(new int[]{ContextCompat.getColor(con, R.color.tl0300_bar_top),
                    ContextCompat.getColor(con, R.color.tl0300_bar_top_transfer)});
            set1.setValueTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
            set1.setDrawValues(false);
            set1 = applyBarSpacing(set1);
            set1.setValueTextSize(7);

            dataSets.add(set1);
            topBarData = new BarData(xLabelEigetsu, dataSets);

            // Each lower bar stacks the negated senkyaku debit first and the negated handleiryoku
            // debit second. The color array below follows that order, so the handleiryoku part
            // shares the plain lower color with its legend dot.
            for (int i = 0; i < targetTerm; i++) {
                float[] vals = new float[]{
                        (float) ((float) ListResSenkyaku_deb.get(i) / valueScale),
                        (float) ((float) ListResHandleiryoku_deb.get(i) / valueScale)};
                yValsLower.add(0, new BarEntry(vals, i));
            }

            dataSets = new ArrayList<>();
            BarDataSet set2;
            set2 = new BarDataSet(yValsLower, "B");
            set2.setColors(new int[]{
                    ContextCompat.getColor(con, R.color.tl0300_bar_lower_transfer),
                    ContextCompat.getColor(con, R.color.tl0300_bar_lower)});
            set2.setValueTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
            set2.setDrawValues(false);
            set2 = applyBarSpacing(set2);
            set2.setValueTextSize(7);

            dataSets.add(set2);
            lowerBarData = new BarData(xLabelEigetsu, dataSets);

            // Both BarData objects use xLabelEigetsu as month labels. xLabels keeps the year
            // sub-labels that callers pass to the lower chart's setSubLabel.
            xLabels = xLabelNengetsu;
        }
    }

    /**
     * 文字表示制御
     *
     * @param showNoDataMsg trueの場合文字表示
     */
    private void setContentVisible(boolean showNoDataMsg) {
        // With true, the bars, zero line, month and year labels and balance label are hidden, and
        // the line chart's data is cleared so it shows its no-data text. With false they are shown
        // again, except the balance label and icon, which are left as they are while
        // invisibleBalanceOfPayments is set.
        Context context = getContext();
        View view = this;
        /* 部品結びつけ */
        TextView label_month = (TextView) view.findViewById(R.id.bar_label_month);
        TextView label_year = (TextView) view.findViewById(R.id.bar_label_year);
        TextView label_balanceOfPayments = (TextView) view.findViewById(R.id.bar_balanceofpayments_text);
        ImageView label_balanceOfPayments_imageview = (ImageView) view.findViewById(R.id.bar_balanceofpayments_icon);

        if (showNoDataMsg) {
            topChart.setVisibility(INVISIBLE);
            lowerChart.setVisibility(INVISIBLE);
            zeroLine.setVisibility(INVISIBLE);
            label_month.setVisibility(INVISIBLE);
            label_year.setVisibility(INVISIBLE);
            label_balanceOfPayments.setVisibility(INVISIBLE);
            label_balanceOfPayments_imageview.setVisibility(INVISIBLE);

            // The no-data message is replaced, and fitted to the screen width, only when a
            // selection exists and isStandard is true. Otherwise the chart keeps the text last
            // given by setNoDataText or initLineChart.
            Selection sh = AppState.getScreenHelper();
            if (sh != null && sh.isStandard()) {
                String message = context.getString(R.string.TL0300_NO_DATA02);
                lineChart.setNoDataText(message);
                Point point = new Point();
                // Reads the screen width in pixels from the default display and passes it to
                // TransitionIconHelper.fitTextSize together with the message.
                WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getSize(point);
                TransitionIconHelper.fitTextSize(lineChart.getPaint(7),
                        point.x, message);
            }
            // Clearing the data makes the chart draw its no-data text. The invalidate is posted to
            // the view's message queue, so the redraw runs after this call returns.
            lineChart.setData(null);
            post(new Runnable() {
                @Override
                public void run() {
                    lineChart.invalidate();
                }
            });
        } else {
            topChart.setVisibility(VISIBLE);
            lowerChart.setVisibility(VISIBLE);
            zeroLine.setVisibility(VISIBLE);
            label_month.setVisibility(VISIBLE);
            label_year.setVisibility(VISIBLE);
            if (!invisibleBalanceOfPayments) {
                label_balanceOfPayments.setVisibility(VISIBLE);
                label_balanceOfPayments_imageview.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 折れ線グラフデータ生成
     *
     * @return 折れ線グラフのデータ
     */
    private LineData buildLineData() {
        // Builds the balance line with one point per month, using the same index j and valueScale
        // as the bars so the points line up with them. With no balance values, as after the
        // constructor's null build, every point is 0. Example: a balance of -700,000 with
        // valueScale 10,000 plots at -70.
        DebugLog.logEnter();

        Context con = getContext();

        /* 表示データ */
        ArrayList<Entry> yValsLine = new ArrayList<>();
        ArrayList<String> xValsLine = new ArrayList<>();
        boolean isDataAvailable = true;
        if (balanceValues == null || balanceValues.isEmpty()) {
            isDataAvailable = false;
            for (int j = 0; j < targetTerm; j++) {
                // A BarEntry works here because it extends Entry; each point keeps its own x
                // index, so inserting at 0 only reverses storage order.
                yValsLine.add(0, new BarEntry(0, j));
                // The line's x values are just the index strings; initLineChart hides the line
                // chart's X axis labels.
                xValsLine.add(j + "");
            }
        }
        if (isDataAvailable) {
            for (int j = 0; j < targetTerm; j++) {
                yValsLine.add(0, new Entry((float) balanceValues.get(j) / valueScale, j));
                xValsLine.add(j + "");
            }
        }

        /* データセット */
        LineDataSet set1 = new LineDataSet(yValsLine, "");
        set1.setLineWidth(1.2f);
        set1.setColor(ContextCompat.getColor(con, R.color.tl0300_line));
        // The line is filled, with straight segments and no circles or value text.
        set1.setDrawFilled(true);
        set1.setFillFormatter(null);
        set1.setDrawCubic(false);
        set1.setCircleRadius(0);
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(xValsLine, dataSets);

        return data;
    }

    /**
     * Bar グラフ初期化処理
     */
    private void initBarCharts() {
        // Sets up both bar charts as static charts with no touch, hidden legends and hidden right
        // axes, then applies the zero placeholder data from updateChartData(null). The top chart
        // hides its X labels and its Y axis runs from 0 to 100. The lower chart carries the
        // two-line month and year labels at the bottom and runs from -100 to 0, so the two halves
        // meet at zero. reloadData later replaces the 100 limits with maxAbsValue.
        DebugLog.logEnter();

        Context con = getContext();
        // Hardware acceleration is also turned off for the line chart here, before initLineChart
        // sets it up.
        topChart.setHardwareAccelerationEnabled(false);
        lowerChart.setHardwareAccelerationEnabled(false);
        lineChart.setHardwareAccelerationEnabled(false);

        /* 収入用グラフ */
        topChart.setNoDataText("");
        topChart.setDescription("");
        topChart.getAxisRight().setEnabled(false);//右側の軸無効
        topChart.getAxisLeft().setEnabled(true);
        topChart.getAxisLeft().setTextColor(ContextCompat.getColor(con, R.color.common_white));
        topChart.setDrawGridBackground(false);
        topChart.setDrawBarShadow(false);
        topChart.setEnabled(false);//タッチ、ドラッグ、ズームを無効
        topChart.setTouchEnabled(false);
        topChart.setPinchZoom(false);
        topChart.setDoubleTapToZoomEnabled(false);
        topChart.setDrawHighlightArrow(false);
        topChart.setScaleEnabled(false);
        topChart.getLegend().setEnabled(false); //凡例を非表示
        topChart.getLegend().setTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
        topChart.setExtraLeftOffset(6f);
        XAxis xAxis = topChart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawAxisLine(false); //X軸の線は非表示
        xAxis.setTextColor(ContextCompat.getColor(con, R.color.tl0300_text));

        //y軸目盛り
        YAxis yUpperAxis = topChart.getAxisLeft();
        yUpperAxis.setDrawAxisLine(false);
        yUpperAxis.setDrawGridLines(false);
        yUpperAxis.setDrawLabels(true);
        // Five labels are forced evenly over the range, so 0 to 100 gives steps of 25.
        yUpperAxis.setLabelCount(5, true);
        yUpperAxis.setAxisMaxValue(100f);
        yUpperAxis.setAxisMinValue(0);

        /* 支出用グラフ */
        lowerChart.setNoDataText("");
        lowerChart.setDescription("");
        lowerChart.getAxisRight().setEnabled(false);
        lowerChart.getAxisLeft().setEnabled(true);
        lowerChart.getAxisLeft().setTextColor(ContextCompat.getColor(con, R.color.common_white));
        lowerChart.setDrawGridBackground(false);
        lowerChart.setDrawBarShadow(false);
        lowerChart.setEnabled(false);//タッチ、ドラッグ、ズームを無効
        lowerChart.setTouchEnabled(false);
        lowerChart.setPinchZoom(false);
        lowerChart.setDoubleTapToZoomEnabled(false);
        lowerChart.setDrawHighlightArrow(false);
        lowerChart.setScaleEnabled(false);
        lowerChart.getLegend().setEnabled(false); //凡例を非表示
        lowerChart.setExtraLeftOffset(6f);
        XAxis xAxis1 = lowerChart.getXAxis();
        xAxis1.setDrawLabels(true);
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawGridLines(false);
        xAxis1.setSpaceBetweenLabels(0);
        xAxis1.setDrawAxisLine(false); //X軸の線は非表示
        xAxis1.setTextColor(ContextCompat.getColor(con, R.color.tl0300_text));
        xAxis1.setTwoLineLabelFlag(true);
        // Label skipping depends on targetTerm, so loadTargetTerm must have run first; reloadData
        // calls this again after reloading the period.
        setLabelsToSkip(lowerChart);

        //y軸目盛り
        YAxis yLowerAxis = lowerChart.getAxisLeft();
        yLowerAxis.setDrawAxisLine(false);
        yLowerAxis.setDrawGridLines(false);
        yLowerAxis.setDrawLabels(true);
        yLowerAxis.setLabelCount(5, true);
        yLowerAxis.setAxisMaxValue(0f);
        yLowerAxis.setAxisMinValue(-100f);
        yLowerAxis.setStartAtZero(false);

        //グラフデータを更新(表示できるデータがない場合は、空のダミーデータを設定しText表示)
        updateChartData(null);

        // データ適用、ViewPort設定
        topChart.setTitleRight(con.getString(R.string.TL0300_BAR_LABEL_TOP));
        topChart.setExtraRightOffset(40.0f);
        topChart.setIsDirectionLower(false);
        topChart.setData(topBarData);
        // The top chart gets no bottom offset and the lower chart no top offset, so the two plot
        // areas meet. adjustOffsets recomputes all three charts' offsets after real data is
        // applied.
        topChart.setViewPortOffsets(topChart.getViewPortHandler().contentLeft(), topChart.getViewPortHandler().contentTop(), 0 - topChart.getViewPortHandler().contentRight(), 0);

        lowerChart.setTitleRight(con.getString(R.string.TL0300_BAR_LABEL_LOW));
        lowerChart.setExtraRightOffset(40.0f);
        lowerChart.setIsDirectionLower(true);
        lowerChart.setSubLabel(xLabels);
        lowerChart.setData(lowerBarData);
        lowerChart.setViewPortOffsets(lowerChart.getViewPortHandler().contentLeft(), 0.f, 0 - lowerChart.getViewPortHandler().contentRight(), lowerChart.getViewPortHandler().offsetBottom());

        // The invalidation is posted, so both charts redraw after this setup has returned.
        post(new Runnable() {
            @Override
            public void run() {
                topChart.invalidate();
                lowerChart.invalidate();
            }
        });

        // The date label stays empty until reloadData formats the selection's date.
        dateLabel.setText("");
    }

    /**
     * 折れ線グラフ初期化処理
     */
    private void initLineChart() {
        // Sets up the balance line chart with hidden axes, labels and legend and no touch. Its
        // left Y axis spans a symmetric range, ±1.03 times maxAbsValue when that is positive and
        // ±100 otherwise, so zero sits at the vertical middle. Right after construction
        // maxAbsValue is 0, so the default applies.
        DebugLog.logEnter();

        Context con = getContext();

        lineChart.setDescription("");
        lineChart.setNoDataText("");
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setBarLineChartFlag(true);
        lineChart.getLegend().setEnabled(false); //凡例を非表示

        /*x軸*/
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        /* Y軸設定 */
        YAxis yLAxis = lineChart.getAxisLeft();
        yLAxis.setEnabled(false);
        boolean flag = false;
        if (maxAbsValue > 0.0) {
            // Scales the field in place. reloadData recomputes it through updateChartData before
            // calling refreshLineData, so each reload applies the 3% once.
            maxAbsValue *= 1.03f;
            flag = true;
        }
        yLAxis.setAxisMaxValue(flag ? (float) maxAbsValue : 100f);
        yLAxis.setAxisMinValue(flag ? (float) (maxAbsValue * -1.0) : -100f);
        yLAxis.setStartAtZero(false);
        yLAxis.setDrawGridLines(false);
        yLAxis.setDrawTopYLabelEntry(false);
        yLAxis.setDrawAxisLine(false);
        yLAxis.setDrawLabels(false);

        YAxis yRAxis = lineChart.getAxisRight();
        yRAxis.setEnabled(false);
        yRAxis.setDrawLabels(false);

        LineData lineData = buildLineData();

        lineChart.setLineGradientFrom(ContextCompat.getColor(con, R.drawable.transparent_background));
        lineChart.setLineGradientTo(ContextCompat.getColor(con, R.drawable.transparent_background));

        // データ適用
        lineChart.setData(lineData);

        post(new Runnable() {
            @Override
            public void run() {
                lineChart.invalidate();
            }
        });
    }

    /**
     * 折れ線グラフ表示更新
     */
    private void refreshLineData() {
        // Rebuilds the line from the balanceValues and valueScale left by the latest
        // updateChartData and resets the symmetric Y range the same way initLineChart does.
        // reloadData calls this after setting the bar axes, so the bars use the unpadded maximum
        // and only the line gets the 3% headroom. Example: a scaled maximum of 200 gives the line
        // a range of about -206 to 206.
        DebugLog.logEnter();

        LineData lineData = buildLineData();

        YAxis yLAxis = lineChart.getAxisLeft();
        boolean flag = false;
        if (maxAbsValue > 0.0) {
            maxAbsValue *= 1.03f;
            flag = true;
        }
        yLAxis.setAxisMaxValue(flag ? (float) maxAbsValue : 100f);
        yLAxis.setAxisMinValue(flag ? (float) (maxAbsValue * -1.0) : -100f);

        lineChart.setData(lineData);
        post(new Runnable() {
            @Override
            public void run() {
                lineChart.invalidate();
            }
        });
    }

    /**
     * 対象期間読み込み
     */
    private void loadTargetTerm() {
        // Reads the period from ChartPreferences. Every month-count loop, and the spacing,
        // year-label and skip choices, depend on this value.
        Context context = getContext();
        ChartPreferences prefs = new ChartPreferences(context);
        targetTerm = prefs.getTargetTerm(0);
    }

    /**
     * 対象期間から，年ラベルを表示する月の範囲を取得
     *
     * @param targetTerm 対象期間
     * @return 年ラベルを表示する月数
     */
    private int parseTerm(int targetTerm) {
        // For 36 months, year labels may appear on calendar months 0 to 2; for 60 months on months
        // 0 to 4; for any other period only on month 0. The label loop in updateChartData compares
        // the zero-based month against this result.
        switch (targetTerm) {
            case 36:
                return 3;
            case 60:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * 棒グラフに対するスキップレベルの設定
     *
     * @param chart ターゲットチャート
     */
    private void setLabelsToSkip(BarChart chart) {
        // スキップラベルの設定
        XAxis xAxis = chart.getXAxis();
        // 12 months show every label, 36 every third and 60 every fifth; any other period keeps 0
        // and shows every label.
        int skip = 0;
        switch (targetTerm) {
            case 12:
                skip = 0;
                break;
            case 36:
                skip = 2;
                break;
            case 60:
                skip = 4;
                break;
        }
        xAxis.setLabelsToSkip(skip);
    }

    /**
     * CircleIcon 更新
     */
    public void refreshCircleIcon() {
        // The legend dots are shown only when a selection exists, is not standard and has at least
        // one entry. Otherwise they are made INVISIBLE, which still keeps their space in the
        // layout.
        Selection sh = AppState.getScreenHelper();
        if (null == sh
                || sh.isStandard()
                || null == sh.getEntries()
                || sh.getEntries().isEmpty()) {
            setDrawableCircleIcon(false);
        } else {
            setDrawableCircleIcon(true);
        }
    }

    /**
     * チャート描画アニメーション
     *
     * @param time アニメーション時間
     */
    public void animateCharts(int time) {
        // All three charts animate over the same duration, so the bars and the balance line grow
        // together.
        topChart.animateY(time);
        lowerChart.animateY(time);
        lineChart.animateY(time);
    }

    /**
     * チャートオフセット調整
     */
    public void adjustOffsets() {
        // Lines up the plot areas after data is applied. The top chart takes the lower chart's
        // left offset, uses the lower chart's bottom offset as its top, keeps its own right offset
        // and gets no bottom offset. The lower chart keeps its own left, right and bottom offsets
        // with a top of zero. The line chart takes the lower chart's left and bottom offsets and
        // the top chart's right offset, and uses that bottom offset for both its top and bottom.
        float offsetBottom = lowerChart.getViewPortHandler().offsetBottom();
        float offsetLeft = lowerChart.getViewPortHandler().offsetLeft();
        float offsetRight = topChart.getViewPortHandler().offsetRight();
        topChart.setViewPortOffsets(offsetLeft, offsetBottom, offsetRight, 0);

        offsetBottom = lowerChart.getViewPortHandler().offsetBottom();
        offsetLeft = lowerChart.getViewPortHandler().offsetLeft();
        offsetRight = lowerChart.getViewPortHandler().offsetRight();
        lowerChart.setViewPortOffsets(offsetLeft, 0, offsetRight, offsetBottom);

        offsetBottom = lowerChart.getViewPortHandler().offsetBottom();
        offsetLeft = lowerChart.getViewPortHandler().offsetLeft();
        offsetRight = topChart.getViewPortHandler().offsetRight();
        lineChart.setViewPortOffsets(offsetLeft, offsetBottom, offsetRight, offsetBottom);

        post(new Runnable() {
            @Override
            public void run() {
                topChart.invalidate();
                lowerChart.invalidate();
                lineChart.invalidate();
            }
        });

        // The zero line's left margin is set to the lower chart's left offset, so it starts where
        // the plot area starts.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) zeroLine.getLayoutParams();
        int left = (int) lowerChart.getViewPortHandler().offsetLeft();
        marginParams.setMargins(left, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
        zeroLine.setLayoutParams(marginParams);

        // Places the unit label to the left of the plot area, by its text width plus 8dp. Example:
        // a left offset of 120px, a 40px label and 8dp = 16px at density 2 give a left margin of
        // 64px. The margin goes negative when the label and gap are wider than the offset.
        ViewGroup.MarginLayoutParams marginParams2 = (ViewGroup.MarginLayoutParams) yLowerLabel.getLayoutParams();
        marginParams2.setMargins(left - (Utils.calcTextWidth(yLowerLabel.getPaint(), String.valueOf(yLowerLabel.getText())) + (int) (Utils.convertDpToPixel(8f))),
                marginParams2.topMargin, marginParams2.rightMargin, marginParams2.bottomMargin);
        yLowerLabel.setLayoutParams(marginParams2);
    }

    /**
     * データリロード
     */
    public void reloadData() {
        // Refreshes everything from AppState's current Selection. A missing selection, an empty
        // one or a standard one switches to the no-data state and returns before updateChartData,
        // which must not get an empty list. Otherwise it reloads the period, shows the charts,
        // rebuilds the bar data, sets both bar axes to the scaled maximum, updates the date label,
        // rebuilds the line and lines up the offsets again.
        Context context = getContext();

        /* AppState取得 */
        Selection sh = AppState.getScreenHelper();
        if (null == sh || sh.getEntries().size() <= 0 || sh.isStandard()) {
            setContentVisible(true);
            return;
        }

        // The period is reloaded on every refresh, so a changed preference takes effect before the
        // month slots are built.
        loadTargetTerm();

        setContentVisible(false);

        /* 棒グラフデータ更新 */
        Calendar mDate = sh.getDate();
        ArrayList<NotificationData> entries = sh.getEntries();
        updateChartData(entries);

        // データ適用、拡大倍率系再設定
        YAxis yLAxis = topChart.getAxisLeft();
        // The top axis runs from 0 to the maximum and the lower axis from minus the maximum to 0,
        // so both halves share one scale. 100 is the fallback when the maximum is 0.
        yLAxis.setAxisMaxValue(maxAbsValue > 0.0 ? (float) maxAbsValue : 100f);
        yLAxis.setAxisMinValue(0);

        topChart.setTitleRight(context.getString(R.string.TL0300_BAR_LABEL_TOP));
        topChart.setIsDirectionLower(false);
        topChart.setData(topBarData);

        setLabelsToSkip(lowerChart);

        // データ適用、拡大倍率系再設定
        YAxis yLAxis1 = lowerChart.getAxisLeft();
        yLAxis1.setAxisMaxValue(0f);
        yLAxis1.setAxisMinValue(maxAbsValue > 0.0 ? (float) (maxAbsValue * -1.0) : -100f);

        lowerChart.setTitleRight(context.getString(R.string.TL0300_BAR_LABEL_LOW));
        lowerChart.setIsDirectionLower(true);
        lowerChart.setSubLabel(this.xLabels);
        lowerChart.setData(this.lowerBarData);

        post(new Runnable() {
            @Override
            public void run() {
                topChart.invalidate();
                lowerChart.invalidate();
            }
        });

        /* 表示日付更新 */
        if (mDate != null) {
            // The date is formatted with the resource pattern in the Japanese locale, and the
            // label resource is appended.
            String dispDate = new SimpleDateFormat(context.getString(R.string.TL0300_BAR_DATE_FORMAT), Locale.JAPANESE).format(mDate.getTime()) + context.getString(R.string.TL0300_BAR_DATE_LABEL);
            dateLabel.setText(dispDate);
        } else {
            dateLabel.setText("");
        }

        // 折れ線グラフ描画更新
        refreshLineData();

        adjustOffsets();
    }

    /**
     * 対象期間取得
     */
    public int getTargetTerm() {
        return targetTerm;
    }

    /**
     * CircleIcon ビジビリティ設定
     */
    public void setDrawableCircleIcon(boolean visible) {
        Context context = getContext();
        // The legend area is looked up in the layout inflated by the constructor.
        View view = this;
        LinearLayout al = (LinearLayout) view.findViewById(R.id.bar_circle_label_area);
        al.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 収支額 表示指定
     *
     * @param invisible 表示指定
     */
    public void setInvisibleBalanceOfPayments(boolean invisible) {
        // Read only by setContentVisible(false); setting it does not hide a balance label that is
        // already visible.
        invisibleBalanceOfPayments = invisible;
    }

    /**
     * NoDataメッセージ更新
     *
     * @param message
     */
    public void setNoDataText(String message) {
        // This text is drawn while the line chart has no data, which setContentVisible(true) sets
        // up. A later setContentVisible(true) replaces it when the selection is standard.
        lineChart.setNoDataText(message);
    }
}
