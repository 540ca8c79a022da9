/*
 * Shows monthly deposit balances as a stacked bar chart with six colored segments per month, plus
 * a total label, a unit label under the y axis and a zero line. The constructor inflates the
 * layout, reads the month count, configures the chart with all-zero bars and then hides the
 * labels. refreshChart takes in real data: when the task queue holds non-default data, it rebuilds
 * the bars from the queue items through buildChartData. That call also refills the month and year
 * label lists and maxAmount, which refreshChart then passes to the chart. When the queue is
 * missing or default, or buildChartData returns null, the view falls back to the hidden empty
 * state.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DepositBalance;
import jp.co.norrevia.jibunmain.model.PushCategory;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 預貯金額推移グラフ
 */
public class DepositTransitionView extends LinearLayout {

    private TextView dateLabel;
    private TextView totalLabel;
    private BarChart chart;
    private TextView yLowerLabel;
    private LinearLayout zeroLine;
    /**
     * Rebuilt on every buildChartData call, oldest month first, and passed to the chart through
     * setLabel and setSubLabel, so they must be rebuilt before those calls.
     */
    private ArrayList<String> yearLabels;
    private ArrayList<String> monthLabels;
    /**
     * Written by buildChartData: the largest monthly stacked total, converted into the unit chosen
     * for the y axis; refreshChart uses it as the axis maximum.
     */
    private double maxAmount;
    /**
     * Number of months shown, from the stored preference; 12, 36 and 60 get their own year-label
     * and label-skip spacing, and any other value is handled like 12.
     */
    private int targetTerm;

    public DepositTransitionView(Context context) {
        this(context, null);
    }

    public DepositTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepositTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In a layout editor preview nothing is inflated and every field stays null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View inflateLayout = inflater.inflate(R.layout.tl0300_listitem_stacked, this);

            chart = (BarChart) inflateLayout.findViewById(R.id.stacked_chart);
            dateLabel = (TextView) inflateLayout.findViewById(R.id.stackedBarChartDate);
            totalLabel = (TextView) inflateLayout.findViewById(R.id.stackedBarChartAssetsSum);
            yLowerLabel = (TextView) inflateLayout.findViewById(R.id.stacked_ylower_label);
            zeroLine = (LinearLayout) inflateLayout.findViewById(R.id.stacked_zero_line);

            // targetTerm must be loaded before configureChart, because configureChart builds one
            // zero bar per month; setEmptyState then hides the labels until refreshChart supplies
            // data.
            loadTargetTerm();
            configureChart();
            setEmptyState(true);
        }
    }

    /**
     * グラフデータ構築
     *
     * @param list 預貯金額推移のitemGroupグループリスト
     * @return 作成した預貯金額推移のグラフデータ
     */
    private BarData buildChartData(List<DepositBalance> list) {
        // Parses six amounts per entry, builds targetTerm month slots ending at the newest entry's
        // month, copies each entry into the slot with the same year and month, then scales the
        // totals to a display unit. For a null list it returns all-zero bars; for an empty list or
        // any negative amount it returns null.
        DebugLog.logEnter();

        Context context = getContext();
        boolean isLog = false;

        // いったんmaxの金額は初期化
        maxAmount = 0.0;

        // アイテム毎の金額を、各月に対応づける
        ArrayList<Double> amount1 = new ArrayList<>();
        ArrayList<Double> amount2 = new ArrayList<>();
        ArrayList<Double> amount3 = new ArrayList<>();
        ArrayList<Double> amount4 = new ArrayList<>();
        ArrayList<Double> amount5 = new ArrayList<>();
        ArrayList<Double> amount6 = new ArrayList<>();

        // Each entry contributes its title, memo, place, label, category and note strings as the
        // six segment amounts, in that order; the first negative value sets isLog and stops
        // parsing, and that later forces a null result.
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                double value = parseAmount(list.get(i).getTitle());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount1.add(value);
                value = parseAmount(list.get(i).getMemo());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount2.add(value);
                value = parseAmount(list.get(i).getPlace());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount3.add(value);
                value = parseAmount(list.get(i).getLabel());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount4.add(value);
                value = parseAmount(list.get(i).getCategory());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount5.add(value);
                value = parseAmount(list.get(i).getNote());
                if (value < 0) {
                    isLog = true;
                    break;
                }
                amount6.add(value);
            }
        }

        // 合計額の初期表示として「0円」を設定する
        String outputText = context.getString(R.string.TL0300_STACKED_TOTAL_TOP) + String.valueOf(0) + context.getString(R.string.TL0300_YEN);
        totalLabel.setText(outputText);

        ArrayList<Calendar> calendarList = new ArrayList<>();
        yearLabels = new ArrayList<>();
        monthLabels = new ArrayList<>();

        ArrayList<Double> amountValues1 = new ArrayList<>();
        ArrayList<Double> amountValues2 = new ArrayList<>();
        ArrayList<Double> amountValues3 = new ArrayList<>();
        ArrayList<Double> amountValues4 = new ArrayList<>();
        ArrayList<Double> amountValues5 = new ArrayList<>();
        ArrayList<Double> amountValues6 = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        // 基準月からのずれ(月数)
        int monthDiff;

        Calendar targetCalendar;
        // The last list element is taken as the newest month, so the list is expected to be in
        // ascending date order.
        if (list != null && !list.isEmpty()) {
            // データあり
            monthDiff = 0;
            targetCalendar = (Calendar) list.get(list.size() - 1).getCalendar().clone();
        } else {
            // データなし
            monthDiff = -1;
            // With no data the base is the current month, and monthDiff of -1 makes the newest
            // slot the previous month.
            targetCalendar = Calendar.getInstance();
        }

        // 全データを0にする処理
        for (int i = 0; i < targetTerm; ++i) {
            // データセットを追加
            amountValues1.add((double) 0);
            amountValues2.add((double) 0);
            amountValues3.add((double) 0);
            amountValues4.add((double) 0);
            amountValues5.add((double) 0);
            amountValues6.add((double) 0);

            // 基準月から遡って各月の年月を取得する(降順)
            Calendar calendar = (Calendar) targetCalendar.clone();
            // For example, with targetTerm 12 and a March base month, i from 0 to 11 gives March,
            // February and so on back to April of the previous year.
            calendar.add(Calendar.MONTH, /* amount */ monthDiff + (i * -1));

            // x軸のラベルは月
            monthLabels.add(
                    0, DateFormat.format(
                            context.getString(R.string.TL0300_STACKED_MONTH_FORMAT), calendar).toString());

            // 表示する年
            if (i == targetTerm - 1) {
                // 最も古い月の場合(最後のループ)
                yearLabels.add(
                        0, DateFormat.format(
                                context.getString(R.string.TL0300_STACKED_YEAR_FORMAT), calendar).toString());
            } else {
                // 最も古い月以外
                int skippingTime = 1;
                // skippingTime sets how many months at the start of each year receive a year
                // label.
                switch (targetTerm) {
                    case 12:
                        // 12カ月:毎年
                        skippingTime = 1;
                        break;
                    case 36:
                        // 3年毎を想定して設定
                        skippingTime = 3;
                        break;
                    case 60:
                        // 5年毎を想定して設定
                        skippingTime = 5;
                        break;
                }
                // A month gets the two-digit year when its zero-based index is below skippingTime:
                // only January for 12 months, January to March for 36 months and January to May
                // for 60 months; for example, March (index 2) with 36 months gives 2 - 3 < 0.
                if (calendar.get(Calendar.MONTH) - (skippingTime) < 0) {
                    // 年の初めの月の場合、年を表示する
                    String year = DateFormat.format(
                            context.getString(R.string.TL0300_STACKED_YEAR_FORMAT), calendar).toString();
                    // 2013 ->　13のみを取得する
                    String yearRes = String.copyValueOf(new char[]{year.charAt(2), year.charAt(3)});
                    // charAt(2) and charAt(3) throw StringIndexOutOfBoundsException if the
                    // formatted year is shorter than four characters.
                    yearLabels.add(0, yearRes);
                } else {
                    // それ以外の場合、空文字追加
                    yearLabels.add(0, "");
                }
            }
            // Inserting at index 0 leaves calendarList oldest first, so index targetTerm-1 is the
            // newest month, matching the label lists.
            calendarList.add(0, calendar);
        }

        // グラフ表示用データを作成する
        if (list == null) {
            // データなし
            List<BarEntry> dataEntries = new ArrayList<>();
            List<IBarDataSet> barDataSets = new ArrayList<>();
            for (int i = 0; i < targetTerm; ++i) {
                // Every entry is zero, so inserting at index 0 only reverses the x indices in the
                // list.
                dataEntries.add(0, new BarEntry(0L, i));
            }
            BarDataSet barDataSet = new BarDataSet(dataEntries, "");
            barDataSet.setColor(ContextCompat.getColor(context, R.color.tl0300_pie_JPY_CH));
            barDataSet.setDrawValues(false);
            barDataSet.setBarSpacePercent(0.f);
            barDataSets.add(barDataSet);
            return new BarData(monthLabels, barDataSets);
        } else if (!isLog && list.size() > 0) {
            // データあり
            // バーチャートに表示する計算(取引毎のデータを月毎にまとめる)
            for (int i = targetTerm - 1, entireMonth = list.size() - 1; i > -1; --i) {
                // データを各月のエントリに割り当てていく
                if (calendarList.get(i).get(Calendar.YEAR)
                        == list.get(entireMonth).getCalendar().get(Calendar.YEAR)
                        && calendarList.get(i).get(Calendar.MONTH)
                        == list.get(entireMonth).getCalendar().get(Calendar.MONTH)) {
                    // Walks from the newest slot down while entireMonth points at the newest list
                    // entry that has not been placed; on a year-month match the six amounts are
                    // copied in. A month with no entry stays zero, and entries older than the
                    // oldest slot are never used.
                    amountValues1.set(i, amount1.get(entireMonth));
                    amountValues2.set(i, amount2.get(entireMonth));
                    amountValues3.set(i, amount3.get(entireMonth));
                    amountValues4.set(i, amount4.get(entireMonth));
                    amountValues5.set(i, amount5.get(entireMonth));
                    amountValues6.set(i, amount6.get(entireMonth));
                    // Stops at index 0 so the get calls stay in range; the first entry can then
                    // only match its own month again.
                    if (entireMonth > 0) {
                        entireMonth--;
                    }
                }
            }

            // 月毎の合計の最大値を求める
            for (int i = 0; i < targetTerm; ++i) {
                // The bar height is the sum of all six segments, so the axis must fit the largest
                // stacked total, not the largest single amount.
                double sumValues = amountValues1.get(i) + amountValues2.get(i) + amountValues3.get(i)
                        + amountValues4.get(i) + amountValues5.get(i) + amountValues6.get(i);
                if (maxAmount < sumValues) {
                    maxAmount = sumValues;
                }
            }

            // 縦軸の表示する単位を決める
            long maxValue = (long) maxAmount;
            maxAmount = NumberUtil.roundDownPrice((long) maxAmount);
            float defaultValue;

            // The unit depends on a fifth of the maximum. For example, a maximum of 3,000,000
            // gives 600,000, which is at least 10,000, so bars are shown in ten-thousands and the
            // label reads accordingly.
            if ((maxAmount / 5.0f) >= 999999999999.0f) {
                defaultValue = 1000000000000.0f;
                yLowerLabel.setText(getResources().getString(R.string.TL0300_ONE_TRILLION));
            } else if ((maxAmount / 5.0f) >= 99999999.0f) {
                defaultValue = 100000000.0f;
                yLowerLabel.setText(getResources().getString(R.string.TL0300_ONE_HUNDRED_MILLION));
            } else if ((maxAmount / 5.0f) >= 10000.0f) {
                defaultValue = 10000.0f;
                yLowerLabel.setText(getResources().getString(R.string.TL0300_TEN_THOUSAND));
            } else {
                defaultValue = 1.0f;
                yLowerLabel.setText(getResources().getString(R.string.TL0300_YEN));
            }

            // 閾値に合わせて最大値を調整する
            maxAmount = NumberUtil.adjustForThreshold((long) maxAmount, (float) maxAmount * 0.2f, (long) 1, maxValue);
            // Converts the axis maximum into the same unit as the bar values below, so the two
            // stay on one scale.
            maxAmount /= defaultValue;

            // バーチャートに表示する計算
            for (int i = 0; i < targetTerm; ++i) {
                // Each month becomes one stacked entry of six unit-scaled values with x index i;
                // inserting at index 0 stores them newest first.
                entries.add(0, new BarEntry(new float[]{
                        (float) (amountValues1.get(i) / defaultValue),
                        (float) (amountValues2.get(i) / defaultValue),
                        (float) (amountValues3.get(i) / defaultValue),
                        (float) (amountValues4.get(i) / defaultValue),
                        (float) (amountValues5.get(i) / defaultValue),
                        (float) (amountValues6.get(i) / defaultValue)}, i));
                xValues.add(i + "");
            }

            // The total label shows the account's current sum from the database, not a value taken
            // from the chart data.
            String curAccountSum = AppState.getDbHandler().getAccount().getAccountSum();
            // 最新の月の預貯金額の合計を求める
            String sum = formatAmount(curAccountSum);
            String key = context.getString(R.string.TL0300_STACKED_TOTAL_TOP) + sum + context.getString(R.string.TL0300_YEN);
            totalLabel.setText(key);

            // グラフ表示用データを作成する処理
            BarDataSet amountDataSet = new BarDataSet(entries, "");
            // The six colors map, in order, to the six amount lists built from title, memo, place,
            // label, category and note.
            amountDataSet.setColors(new int[]{
                    ContextCompat.getColor(context, R.color.tl0300_pie_JPY_CH),
                    ContextCompat.getColor(context, R.color.tl0300_pie_JPY_TD),
                    ContextCompat.getColor(context, R.color.tl0300_pie_JPY_SD),
                    ContextCompat.getColor(context, R.color.tl0300_pie_FCY_CH),
                    ContextCompat.getColor(context, R.color.tl0300_pie_FCY_TD),
                    ContextCompat.getColor(context, R.color.tl0300_pie_FCY_SD)});
            amountDataSet.setBarSpacePercent(0.f);
            amountDataSet.setDrawValues(false);
            // 各月に設定されたデータをバーチャートに表示するデータとして合成する
            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(amountDataSet);
            return new BarData(monthLabels, barDataSets);
        }

        // Reached for an empty list or when a negative amount stopped parsing; refreshChart then
        // shows the empty state.
        return null;
    }

    /**
     * 預貯金額を表示用の文字列にする
     *
     * @param curSum 引数の文字列数値を取得
     * @return 特定カンマ区切りされた金額を含む文字列
     */
    private String formatAmount(String curSum) {
        // Two marker strings from resources are handled first: the rate-NG marker is replaced by
        // another message, and the initial marker is returned unchanged.
        DebugLog.logEnter();

        String ret = curSum;
        Context context = DepositTransitionView.this.getContext();
        if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(curSum)) {
            ret = getResources().getString(R.string.TL0200_ACCOUNT_RATE_NG);
        } else if (context.getString(R.string.TL0300_ACCOUNT_INIT).equals(curSum)) {
            // 初期値は処理しない
        } else {
            // Long.valueOf throws NumberFormatException for any other non-numeric text. Zero is
            // returned as the original string. A value whose decimal text, including any minus
            // sign, is longer than 15 characters shows the maximum message.
            long amount = Long.valueOf(curSum);
            if (amount == 0) {
                // 0円の場合
            } else {
                // 0円以外の場合
                if (String.valueOf(amount).length() > 15) {
                    // 15桁を超えるときの表示
                    ret = context.getString(R.string.TL0300_MONEY_MAX);
                } else {
                    // All other values are formatted with the DecimalFormat pattern stored in
                    // resources.
                    String pattern = context.getString(R.string.TL0300_MONEY_FORMAT);
                    DecimalFormat decimalFormat = new DecimalFormat(pattern);

                    ret = decimalFormat.format(amount);
                }
            }
        }
        return ret;
    }

    /**
     * データなし表示の有効/無効を切り替える。
     *
     * @param disabled 無効の場合は相当するラベルを非表示にする
     */
    private void setEmptyState(boolean disabled) {
        // The labels are looked up in the layout that the constructor inflated into this view.
        View inflateLayout = this;
        // Both labels come from the layout inflated into this view, which only happens outside
        // edit mode.
        TextView labelRight = (TextView) inflateLayout.findViewById(R.id.stacked_label_month);
        TextView labelLeft = (TextView) inflateLayout.findViewById(R.id.stacked_label_year);

        // true hides the month and year labels, the zero line and the total, and clears the chart
        // data; false only makes those views visible again and leaves the data to the caller.
        if (disabled) {
            // 月ラベル
            labelRight.setVisibility(View.INVISIBLE);
            labelLeft.setVisibility(View.INVISIBLE);
            // 0ライン
            zeroLine.setVisibility(View.INVISIBLE);
            // total label
            totalLabel.setVisibility(View.INVISIBLE);
            // 1度でもデータ取得しているか確認
            PushCategory queue = AppState.getTaskQueue();
            // 初期状態の場合は「データなし」の文言を設定する
            if (queue != null && queue.isDefault()) {
                // The no-data message is set only while the queue is in its default state;
                // otherwise the chart keeps whatever no-data text was set earlier.
                String text = getContext().getString(R.string.TL0300_NO_DATA02);
                chart.setNoDataText(text);
                // 画面サイズが横で最小のものでもはみ出さない為の処理追加
                Point point = new Point();
                // WindowManagerオブジェクトの取得
                WindowManager mananger = ((WindowManager) getContext().getSystemService(
                        Context.WINDOW_SERVICE));
                // The display width is passed to fitTextSize so the message is sized against the
                // screen width.
                mananger.getDefaultDisplay().getSize(point);

                // 特定の設定サイズに収まるフォント設定に変更
                TransitionIconHelper.fitTextSize(chart.getPaint(
                        chart.PAINT_INFO), point.x, text);
            }
            // nullを設定
            chart.setData(null);
            // The redraw is posted to the view's message queue, so it runs after the current call
            // finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                }
            });
        } else {
            // 月ラベル
            labelRight.setVisibility(View.VISIBLE);
            labelLeft.setVisibility(View.VISIBLE);
            // 0ライン
            zeroLine.setVisibility(View.VISIBLE);
            // total label
            totalLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Amountをパースする
     *
     * @param amount amount
     * @return 数値
     */
    private float parseAmount(String amount) {
        float ret;
        // Returns 0 for an empty string; Float.valueOf throws NumberFormatException for
        // non-numeric text, and a null argument throws NullPointerException at isEmpty.
        if (amount.isEmpty()) {
            ret = 0.0f;
        } else {
            ret = Float.valueOf(amount);
        }
        return ret;
    }

    /**
     * グラフの設定を行う
     */
    private void configureChart() {
        DebugLog.logEnter();

        Context context = getContext();

        chart.setHardwareAccelerationEnabled(false);
        // 説明文
        chart.setDescription("");
        // no-data text
        chart.setNoDataText("");
        chart.setScaleEnabled(true);
        // 描画ブロックの背景に色をつけるか
        chart.setDrawGridBackground(false);
        // タッチの有効(拡大や移動やタップや)
        chart.setTouchEnabled(false);
        // Y軸とX軸をそれぞれ独立して拡大・縮小できるようにする
        chart.setPinchZoom(false);
        // 拡大機能を使用不可にする
        chart.setDoubleTapToZoomEnabled(false);
        // 影のついた描画をするか
        chart.setDrawBarShadow(false);
        // チャートの右余白を確保する
        chart.setExtraRightOffset(40.f);
        // チャート左余白もとる
        chart.setExtraLeftOffset(6.f);

        // 角を四角で描画する
        chart.getRenderer().setBarSquare(true);

        // 凡例表示をoff
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        // ラベル間のスペース
        xAxis.setSpaceBetweenLabels(0);
        // グリッド線を表示するか
        xAxis.setDrawGridLines(false);
        // 軸線を表示するか
        xAxis.setDrawAxisLine(false);
        // ラベルを表示に
        xAxis.setDrawLabels(true);
        // x軸を配置を決める。(下部配置にする)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X軸のラベルの色
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.tl0300_text));
        // 2行分の大きさを取る
        xAxis.setTwoLineLabelFlag(true);
        setLabelsToSkip(chart);

        // y axisの設定をする
        YAxis yAxisLeft = chart.getAxisLeft();
        // Uses a fixed 0 to 50 range with six evenly spaced labels until refreshChart sets the
        // maximum from real data.
        yAxisLeft.setEnabled(true);
        // y軸の最大値
        yAxisLeft.setAxisMaxValue(50.0f);
        // y軸の最小値
        yAxisLeft.setAxisMinValue(0.0f);
        // 値の開始位置を0からにするか
        yAxisLeft.setStartAtZero(true);
        // グリッド線を引くか
        yAxisLeft.setDrawGridLines(false);
        // 縦軸表示をoff
        yAxisLeft.setDrawAxisLine(false);
        // ラベルの表示をon
        yAxisLeft.setDrawLabels(true);
        // 縦軸ラベルの色
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.common_white));
        // y軸のラベルの数
        yAxisLeft.setLabelCount(6, true);

        YAxis yAxisRight = chart.getAxisRight();
        // 確実に非表示に
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawLabels(false);

        // buildChartData must run before setLabel and setSubLabel, because it creates the month
        // and year label lists that they receive.
        BarData amountData = buildChartData(null);
        chart.setData(amountData);
        chart.setLabel(monthLabels);
        chart.setSubLabel(yearLabels);
        post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });

        dateLabel.setText("");
    }

    /**
     * 対象期間を読み込む
     */
    private void loadTargetTerm() {
        // Called again in refreshChart, so a changed term preference takes effect on the next
        // refresh.
        ChartPreferences termSettings = new ChartPreferences(getContext());
        targetTerm = termSettings.getTargetTerm(1);
    }

    /**
     * labelsToSkipを計算してセット
     */
    private void setLabelsToSkip(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        int skip;
        // The skip count is the label spacing in years minus one: 60 months skips 4, 36 skips 2,
        // and any other term skips none.
        switch (targetTerm) {
            case 60:
                skip = 4; // 5年ぶん : とばす数 = 5 - 1
                break;
            case 36:
                skip = 2; // 3年ぶん : とばす数 = 3 - 1
                break;
            default:
                // 1年ぶんはスキップなし
                skip = 0;
                break;
        }
        xAxis.setLabelsToSkip(skip);
    }

    /**
     * チャートのビューポートに合わせて左下ラベルのマージンを調整
     */
    public void adjustLabelMargins() {
        // 左
        LinearLayout.MarginLayoutParams ymLayoutParams = (LinearLayout.MarginLayoutParams) yLowerLabel.getLayoutParams();
        // Puts the unit label to the left of the plot area: the left margin is the viewport's left
        // offset minus the label's text width, minus 8dp more. The result can be negative when the
        // label is wider than the offset.
        int baseLeftMargin = (int) chart.getViewPortHandler().offsetLeft();
        int newLeftMargin = baseLeftMargin - Utils.calcTextWidth(yLowerLabel.getPaint(), String.valueOf(yLowerLabel.getText()));
        newLeftMargin -= (int) Utils.convertDpToPixel(8); // 8dp補正
        ymLayoutParams.setMargins(newLeftMargin, ymLayoutParams.topMargin, ymLayoutParams.rightMargin, ymLayoutParams.bottomMargin);
        yLowerLabel.setLayoutParams(ymLayoutParams);
        // 下
        MarginLayoutParams zlLayoutParams = (MarginLayoutParams) zeroLine.getLayoutParams();
        // The zero line starts at the plot's left edge and sits at the plot's bottom offset, so it
        // lines up with the bars' baseline.
        int baseBottomMargin = (int) chart.getViewPortHandler().offsetBottom();
        zlLayoutParams.setMargins(baseLeftMargin, zlLayoutParams.topMargin, zlLayoutParams.rightMargin, baseBottomMargin);
        zeroLine.setLayoutParams(zlLayoutParams);
    }

    /**
     * アニメーションでチャートを表示する。
     *
     * @param duration アニメーションの表示時間
     */
    public void animateChart(final int duration) {
        chart.animateY(duration);
    }

    /**
     * 現在の構成で描画しなおす
     */
    public void refreshChart() {
        Context context = getContext();
        PushCategory queue = AppState.getTaskQueue();
        // Only a non-null queue that has left its default state has data to draw; every other case
        // ends in the empty state below.
        if ((queue != null && queue.isDefault() == false)) {
            loadTargetTerm();
            setEmptyState(false);
            Calendar lastCalendar = AppState.getDbHandler().getAccount().getAccountDate();
            // Builds the data before the axis and labels are set, because it also refills
            // maxAmount and the label lists used below.
            BarData barData = buildChartData(queue.getItems());

            // グラフ描画する前にチャートに文字列を表示する処理
            // 初回起動時用の「データなし」を変更する
            String NO_DATA_TEXT = context.getString(R.string.TL0300_DATA_ERROR);

            if (barData != null) {
                chart.setNoDataText(NO_DATA_TEXT);
                setLabelsToSkip(chart);
                YAxis yAxis = chart.getAxisLeft();
                // maxAmount is 0 when every month is zero; the axis then keeps the default height
                // of 50.
                yAxis.setAxisMaxValue(maxAmount > 0 ? (float) (maxAmount) : 50.0f);
                yAxis.setAxisMinValue(0f);
                chart.setLabel(monthLabels);
                chart.setSubLabel(yearLabels);
                chart.setData(barData);
                post(new Runnable() {
                    @Override
                    public void run() {
                        chart.invalidate();
                    }
                });
                // The date label shows the account date if there is one and is cleared otherwise.
                if (lastCalendar != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.TL0300_STACKED_DATE_FORMAT), Locale.JAPANESE);
                    String formatted = dateFormat.format(lastCalendar.getTime());
                    dateLabel.setText(formatted + context.getString(R.string.TL0300_STACKED_DATE_LABEL));
                } else {
                    dateLabel.setText("");
                }
                // Margins are recalculated after the data is set, because the viewport offsets
                // depend on the axis labels.
                adjustLabelMargins();
                return;
            }
        }
        // Reached when the queue is missing or default, or when buildChartData returned null.
        setEmptyState(true);
    }

    /**
     * 対象期間(月数)を返す。
     */
    public int getTargetTerm() {
        return targetTerm;
    }

    /**
     * チャートが描画されていないときに表示する文字列を設定する。
     */
    public void setNoDataText(String text) {
        chart.setNoDataText(text);
    }
}
