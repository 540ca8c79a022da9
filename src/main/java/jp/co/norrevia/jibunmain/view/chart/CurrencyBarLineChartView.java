/*
 * Draws one currency's monthly history as three charts supplied by a subclass: a bar chart of
 * positive values above the zero line, a bar chart of negative magnitudes below it, and a line
 * chart laid over both. Call setChartCurrency before initCharts, because resolvePeriod reads the
 * currency to choose how many months to show. New data arrives through setDataSet, then
 * updateCharts, then updateBarData. updateBarData fills the shared month list, the bar datasets,
 * the sub-labels and the common bar maximum. updateLineChart and buildLineData then reuse that
 * month list to line up the line values, so the bar pass must always run first for the same period
 * count.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Group;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.model.Note;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;

/**
 * Subclasses supply the three chart widgets. A note's title holds the bar amount as an integer
 * string and its body holds the line value as a decimal string.
 */
public abstract class CurrencyBarLineChartView extends LinearLayout {

    /**
     * Matched against Group.getLabel to pick this view's group and mapped to a preference id in
     * resolvePeriod. If it is still null, initCharts and updateCharts throw a
     * NullPointerException.
     */
    private String currency;

    private BarChart barChartTop;
    private BarChart barChartLower;
    private LineChart lineChart;

    private BarData topBarData;
    private BarData lowerBarData;

    /**
     * After updateBarData this holds the axis limit already divided by unitValue. The top axis
     * uses it as its maximum and the lower axis uses its negation as its minimum.
     */
    private double barMaxValue;
    /**
     * After buildLineData this holds the line axis maximum divided by lineUnitValue. It stays 0
     * when there is no data or when no value is positive.
     */
    private double lineMaxValue;
    /**
     * Divisors of 1, 10000, 100000000 or 1000000000000 applied to the plotted values. Each is left
     * at 0 when its builder returns early because there are no notes.
     */
    private float unitValue, lineUnitValue;
    /**
     * One Calendar per displayed month, oldest first, each set to 23:59:59. It is rebuilt by
     * updateBarData and read by buildLineData.
     */
    private ArrayList<Calendar> dates;
    /**
     * Second-line x labels for the lower chart, in the same order as dates. The text is empty for
     * months that get no year mark.
     */
    private ArrayList<String> monthLabels;

    /**
     * Number of monthly bars read from preferences. The values 36 and 60 change bar spacing, label
     * skipping and how often year marks appear.
     */
    private int periodCount;

    public CurrencyBarLineChartView(Context context) {
        this(context, null);
    }

    public CurrencyBarLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrencyBarLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ChartViewの初期化を行う
     */
    protected void initCharts(){
        // periodCount must be resolved and dates created before setLabelsToSkip and updateBarData
        // run below, since both read them.
        DebugLog.logEnter();

        Context context = getContext();

        // 表示期間の算出
        resolvePeriod();

        // 日付を格納
        dates = new ArrayList<>();

        // Each getter is called once here and the result is cached. Every later method uses these
        // fields.
        barChartTop = getBarChartTop();
        barChartLower = getBarChartLower();
        lineChart = getLineChart();

        // ハードウェアアクセラレーションを無効にする
        barChartTop.setHardwareAccelerationEnabled(false);
        // Software rendering is applied to all three charts alike, because the line chart is drawn
        // over the two bar charts.
        barChartLower.setHardwareAccelerationEnabled(false);
        lineChart.setHardwareAccelerationEnabled(false);

        ///////////////////
        // barChartTop.
        ///////////////////
        // Y軸の設定
        barChartTop.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
        barChartTop.setDescription("");
        barChartTop.getAxisRight().setEnabled(false);
        barChartTop.getAxisLeft().setEnabled(true);
        barChartTop.getAxisLeft().setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_black_6));

        barChartTop.setDrawGridBackground(false);
        barChartTop.setDrawBarShadow(false);
        barChartTop.setEnabled(false);

        // イベントの設定
        barChartTop.setTouchEnabled(false);
        barChartTop.setPinchZoom(false);
        barChartTop.setDoubleTapToZoomEnabled(false);
        barChartTop.setDrawHighlightArrow(false);
        barChartTop.setScaleEnabled(false);

        // 凡例は消す
        barChartTop.getLegend().setEnabled(false);

        // X軸の設定

        XAxis xAxis = barChartTop.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_black_6));

        // Y軸(左)の設定
        YAxis axisLeft = barChartTop.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        axisLeft.setLabelCount(5, true);
        // Placeholder range until updateCharts replaces it with the scaled bar maximum.
        axisLeft.setAxisMaxValue(100.0f);
        axisLeft.setAxisMinValue(0.0f);


        ///////////////////
        // barChartLower.
        ///////////////////
        // Y軸の設定
        barChartLower.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
        barChartLower.setDescription("");
        barChartLower.getAxisRight().setEnabled(false);
        barChartLower.getAxisLeft().setEnabled(true);
        barChartLower.getAxisLeft().setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_black_6));

        barChartLower.setDrawGridBackground(false);
        barChartLower.setDrawBarShadow(false);
        barChartLower.setEnabled(false);

        // イベントの設定
        barChartLower.setTouchEnabled(false);
        barChartLower.setPinchZoom(false);
        barChartLower.setDoubleTapToZoomEnabled(false);
        barChartLower.setDrawHighlightArrow(false);
        barChartLower.setScaleEnabled(false);

        // 凡例は消す
        barChartLower.getLegend().setEnabled(false);

        // X軸の設定
        XAxis xAxisLower = barChartLower.getXAxis();
        xAxisLower.setDrawLabels(true);
        xAxisLower.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisLower.setDrawGridLines(false);
        xAxisLower.setSpaceBetweenLabels(0);
        xAxisLower.setDrawAxisLine(false);
        xAxisLower.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_black_6));
        xAxisLower.setTwoLineLabelFlag(true);
        setLabelsToSkip(barChartLower);

        // Y軸(左)の設定
        YAxis axisLeftLower = barChartLower.getAxisLeft();
        axisLeftLower.setDrawAxisLine(false);
        axisLeftLower.setDrawGridLines(false);
        axisLeftLower.setDrawLabels(true);
        axisLeftLower.setLabelCount(5, true);
        // The lower axis runs from -100 up to 0 so its bars hang down from the top edge.
        // setStartAtZero(false) keeps the negative minimum in place.
        axisLeftLower.setAxisMaxValue(0.0f);
        axisLeftLower.setAxisMinValue(-100.0f);
        axisLeftLower.setStartAtZero(false);

        // データをセットする
        updateBarData(null);

        //barChartTopの設定
        barChartTop.setTitleRight("");
        barChartTop.setIsDirectionLower(false);
        barChartTop.setData(topBarData);
        // A bottom offset of 0 here and a top offset of 0 on the lower chart make the two halves
        // meet at the zero line.
        barChartTop.setViewPortOffsets(barChartTop.getViewPortHandler().contentLeft(),
                barChartTop.getViewPortHandler().contentTop(),
                -(barChartTop.getViewPortHandler().contentRight()),
                0);

        //barChartLower設定
        barChartLower.setTitleRight("");
        barChartLower.setIsDirectionLower(true);
        barChartLower.setSubLabel(monthLabels);
        barChartLower.setData(lowerBarData);
        barChartLower.setViewPortOffsets(barChartLower.getViewPortHandler().contentLeft(),
                0,
                -(barChartLower.getViewPortHandler().contentRight()),
                barChartLower.getViewPortHandler().offsetBottom());

        // Redraw is queued on the view's message queue, so it runs after the current call has
        // finished updating state.
        post(new Runnable() {
            public void run() {
                barChartTop.invalidate();
                barChartLower.invalidate();
            }
        });

        // Runs last because it copies the viewport offsets just applied to both bar charts.
        setupLineChart();
    }

    public abstract BarChart getBarChartTop();
    public abstract BarChart getBarChartLower();
    public abstract LineChart getLineChart();

    /**
     * Lets subclasses show the unit the bar axis values were divided by. The value is 0 before
     * data has been built or when there were no notes.
     */
    protected float getUnitValue() {
        return unitValue;
    }

    protected float getLineUnitValue() {
        return lineUnitValue;
    }

    /**
     * Groupからdataを取り出してバーチャートにセットする
     *
     */
    protected void updateBarData(ArrayList<Group> groups) {
        DebugLog.logEnter();

        Context context = getContext();

        // データをセットする
        ArrayList<Note> notes = null;

        // groupを探索し, DataSetの対応するものを選ぶ
        if (groups != null) {
            for (int index = 0; index < groups.size(); index++) {
                if (groups.get(index).getLabel().equals(currency)) {
                    notes = groups.get(index).getMembers();
                    break;
                }
            }
        }

        // バーの最大値を0にしておく
        barMaxValue = 0;
        unitValue = 0.0f;

        // 取得した値を積み上げ用に加えていく(実際にグラフに加えるのは後)
        List<Long> topIntValusList = new ArrayList<>();
        List<Long> lowerIntValusList = new ArrayList<>();
        // Each note adds one entry to both lists at the same index. A negative title becomes a
        // lower magnitude and zero or a positive title goes to the top list; for example "-1500"
        // gives top 0 and lower 1500. An empty title or the rate-NG string counts as 0, and any
        // other non-numeric title makes Long.valueOf throw NumberFormatException.
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                Long topIntValue = (long) 0.0;
                Long lowerIntValue = (long) 0.0;
                String value = notes.get(i).getTitle();
                if (value.isEmpty() || value.equals(context.getString(R.string.TL0300_ACCOUNT_RATE_NG))) {
                    topIntValue += 0;
                } else {
                    if (Long.valueOf(value) < 0) {
                        lowerIntValue += Math.abs(Long.valueOf(value));
                    } else {
                        topIntValue += Math.abs(Long.valueOf(value));
                    }
                }
                topIntValusList.add(topIntValue);
                lowerIntValusList.add(lowerIntValue);
            }
        }

        ArrayList<Long> topValues = new ArrayList<>();
        ArrayList<Long> lowerValues = new ArrayList<>();
        dates.clear();
        ArrayList<String> subLabels = new ArrayList<>();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> topBarEntries = new ArrayList<>();
        ArrayList<BarEntry> lowerBarEntries = new ArrayList<>();

        // Defaults to now. It is replaced below by the last note's savedAt when a matching group
        // has notes.
        Calendar temp = Calendar.getInstance();

        // 通貨の最新の日付を拾う
        int memberCountAdjustVal = -1;
        if (groups != null && !groups.isEmpty()) {
            // groupを探索し, DataSetの対応するものを選ぶ
            for (int index = 0; index < groups.size(); index++) {
                if (groups.get(index).getLabel().equals(currency)) {
                    ArrayList<Note> currencyNotes = groups.get(index).getMembers();
                    if (currencyNotes != null && !currencyNotes.isEmpty()) {
                        memberCountAdjustVal = 0;
                        Calendar lastSavedAt = currencyNotes.get(currencyNotes.size() - 1).getSavedAt();

                        temp.clear();
                        temp = (Calendar) lastSavedAt.clone();
                    }
                }
            }
        }

        // i counts back from the newest month and each result is inserted at index 0, so the lists
        // end up oldest first. Example: periodCount 12 and anchor March with offset 0 give
        // dates[11] = March and dates[0] = April of the year before. Calendar.add clamps the day,
        // so a day of 31 becomes the last day of a shorter month.
        for (int i = 0; i < periodCount; i++) {

            topValues.add((long) 0);
            lowerValues.add((long) 0);

            Calendar calendar = (Calendar) temp.clone();
            calendar.set(Calendar.DATE, temp.get(Calendar.DATE));// 最終日付をX軸にセット
            calendar.set(Calendar.HOUR_OF_DAY, 23); // 時、分、秒を23:59:59に設定
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            calendar.add(Calendar.MONTH, i * -1 + memberCountAdjustVal);

            xValues.add(0, DateFormat.format(context.getString(R.string.TL0300_BAR_MONTH_FORMAT), calendar).toString());

            // The oldest bar always gets the full year-format text as its sub-label.
            if(i == periodCount -1){
                subLabels.add(0, DateFormat.format(context.getString(R.string.TL0300_BAR_YEAR_FORMAT), calendar).toString());
            } else {
                String monthText = "";
                // Other bars get a mark only when the month index is below monthsBetweenQuarters:
                // January by default, January to March for 36, January to May for 60. The mark is
                // the characters at positions 2 and 3 of the year-format text, so that text must
                // be at least four characters long.
                if(calendar.get(Calendar.MONTH) - monthsBetweenQuarters() < 0){
                    String formated = DateFormat.format(context.getString(R.string.TL0300_BAR_YEAR_FORMAT), calendar).toString();
                    char[] chars = new char[2];
                    chars[0] = formated.charAt(2);
                    chars[1] = formated.charAt(3);
                    monthText = String.copyValueOf(chars);
                }

                subLabels.add(0, monthText);
            }

            dates.add(0, calendar);
        }

        // currencyの値が何もないとき
        if (notes == null || notes.isEmpty()) {

            ArrayList<IBarDataSet> topDataSets = new ArrayList<>();

            for (int i = 0; i < periodCount; i++) {
                // BarEntry takes the value first and the x index second. Every period gets a zero
                // bar.
                topBarEntries.add(0, new BarEntry(0, i));
            }

            BarDataSet topBarDataSet = new BarDataSet(topBarEntries, "A");
            topBarDataSet.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.tl0300_gaika_bar_chart_top_color));

            topBarDataSet.setDrawValues(false);
            topBarDataSet = styleBarSet(topBarDataSet);
            topDataSets.add(topBarDataSet);

            topBarData = new BarData(xValues, topDataSets);

            ArrayList<IBarDataSet> lowerDataSets = new ArrayList<>();
            for (int i = 0; i < periodCount; i++) {
                lowerBarEntries.add(0, new BarEntry(0, i));
            }
            BarDataSet lowerBarDataSet = new BarDataSet(lowerBarEntries, "B");
            lowerBarDataSet.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_orange_3));
            lowerBarDataSet.setDrawValues(false);
            lowerBarDataSet = styleBarSet(lowerBarDataSet);
            lowerDataSets.add(lowerBarDataSet);

            lowerBarData = new BarData(xValues, lowerDataSets);
            monthLabels = subLabels;
            return;
        }

        // A pointer walks the notes from newest to oldest while the periods are scanned from
        // newest to oldest. A note is copied only when its year and month equal a period's, and
        // then the pointer moves back. This needs notes in ascending savedAt order with at most
        // one per month. A note whose month matches no period is never passed, so older notes stay
        // unused. The pointer stops at 0.
        int adjustmentX = notes.size() - 1;

        for (int i = periodCount - 1; i > -1; i--) {
            if ((dates.get(i).get(Calendar.YEAR) == notes.get(adjustmentX).getSavedAt().get(Calendar.YEAR)) &&
                    dates.get(i).get(Calendar.MONTH) == notes.get(adjustmentX).getSavedAt().get(Calendar.MONTH)) {

                topValues.set(i, topIntValusList.get(adjustmentX));
                Long lowerValueWith = lowerIntValusList.get(adjustmentX);
                // Negated so the lower chart's bars point down toward its negative axis minimum.
                lowerValueWith = lowerValueWith * -1;

                lowerValues.set(i, lowerValueWith);

                if (adjustmentX > 0) {
                    adjustmentX--;
                }
            }
        }

        // グラフの上限値を先に抽出しておく
        for (int i = 0; i < periodCount; i++) {
            if (barMaxValue < Math.abs(topValues.get(i))) {
                barMaxValue = Math.abs(topValues.get(i));
            }
            if (barMaxValue < Math.abs(lowerValues.get(i))) {
                barMaxValue = Math.abs(lowerValues.get(i));
            }
        }

        /***** 設定値の算出 *****/
        {
            // The unrounded maximum is kept and passed to adjustForThreshold below.
            long barMaxValueLong = (long) barMaxValue;

            /**
             * 1.切り捨てる
             */
            barMaxValue = NumberUtil.roundDownPrice(barMaxValueLong);

            /**
             * 2.グラフの各目盛に表示して意味のある値に丸める
             */
            if (barMaxValue / (float) 4 >= 999999995904.0) {
                unitValue = 1000000000000.0f; // 兆
            } else if (barMaxValue / (float) 4 >= 100000000) {
                unitValue = 100000000.0f; // 億
            } else if (barMaxValue / (float) 4 >= 10000) {
                unitValue = 10000.0f; // 万
            } else {
                unitValue = 1.0f;
            }

            /**
             * 3.一定以下の場合は，グラフの上限値・下限値を大きくする
             */
            float baseBarMaxValue = (float) barMaxValue;
            // The adjusted limit is computed in raw amounts first and then divided by the unit.
            // For example, a limit of 3,000,000 with unit 10000 is stored as 300.
            barMaxValue = NumberUtil.adjustForThreshold((long) barMaxValue, (baseBarMaxValue * 0.25f), 1, barMaxValueLong);
            // 大きい上限値を基準に単位を決めてから，単位で割っておく
            barMaxValue = barMaxValue / unitValue;

            /***** グラフの値を変更 *****/
            // グラフの値をチャートにセットする
            for (int i = 0; i < periodCount; i++) {
                // Bars are divided by the same unit as the axis limit so they stay inside the axis
                // range.
                float topValue = topValues.get(i) / unitValue;
                topBarEntries.add(0, new BarEntry(topValue, i));
            }

            ArrayList<IBarDataSet> topDataSets = new ArrayList<>();

            BarDataSet topBarDataSet = new BarDataSet(topBarEntries, "A");
            topBarDataSet.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.tl0300_gaika_bar_chart_top_color));
            topBarDataSet.setDrawValues(false);
            topBarDataSet = styleBarSet(topBarDataSet);
            topDataSets.add(topBarDataSet);

            topBarData = new BarData(xValues, topDataSets);

            // Lower values are already negative, so the scaled entries are negative too.
            for (int i = 0; i < periodCount; i++) {
                float lowerValue = lowerValues.get(i) / unitValue;
                lowerBarEntries.add(0, new BarEntry(lowerValue, i));
            }

            ArrayList<IBarDataSet> lowerDataSets = new ArrayList<>();
            BarDataSet lowerBarDataSet = new BarDataSet(lowerBarEntries, "B");
            lowerBarDataSet.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_orange_3));
            lowerBarDataSet.setDrawValues(false);
            lowerBarDataSet = styleBarSet(lowerBarDataSet);
            lowerDataSets.add(lowerBarDataSet);
            lowerBarData = new BarData(xValues, lowerDataSets);
            monthLabels = subLabels;
        }
    }

    /**
     * More periods get a smaller gap percentage: 81 by default, 57 for 36 periods and 43 for 60.
     * The same dataset object is changed and returned.
     */
    private BarDataSet styleBarSet(BarDataSet barDataSet) {
        float spacing = 81.0f;

        switch(periodCount){
            case 36:
                spacing = 57.0f;
                break;
            case 60:
                spacing = 43.0f;
                break;
        }

        barDataSet.setBarSpacePercent(spacing);

        return barDataSet;
    }

    /**
     * Known pair codes map to ids 2 through 9 and any other code maps to 10. The preference stored
     * for that id gives periodCount.
     */
    private void resolvePeriod(){
        int currencyId = currency.equals("USDJPY") ? 2
                : currency.equals("EURJPY") ? 3
                : currency.equals("AUDJPY") ? 4
                : currency.equals("CNYJPY") ? 5
                : currency.equals("BRLJPY") ? 6
                : currency.equals("KRWJPY") ? 7
                : currency.equals("ZARJPY") ? 8
                : currency.equals("NZDJPY") ? 9
                : 10;
        periodCount = new ChartPreferences(getContext()).getTargetTerm(currencyId);
    }

    /**
     * Returns how many leading months of each year get a short year mark under the lower chart: 1
     * by default, 3 for 36 periods and 5 for 60.
     */
    private int monthsBetweenQuarters(){
        int result = 1;
        switch(periodCount){
            // 3年
            case 36:
                result = 3;
                break;
            // 5年
            case 60:
                result = 5;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * The axis limits are set before any data exists. lineMaxValue is 0 the first time, so both
     * axes start at 0 to 80.
     */
    private void setupLineChart(){
        DebugLog.logEnter();

        Context context = getContext();

        // Y軸の設定
        lineChart.setDescription("");
        lineChart.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);

        // イベントの設定
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setBarLineChartFlag(true);

        // 凡例は消す
        lineChart.getLegend().setEnabled(false);

        // X軸の設定
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        // Y軸(左)は消す
        YAxis axisLeft = lineChart.getAxisLeft();
        // The left axis is hidden but given the same range as the right one, so the line is scaled
        // identically against either axis.
        axisLeft.setEnabled(false);

        if (lineMaxValue > 0) {
            axisLeft.setAxisMaxValue((float) lineMaxValue);
        } else {
            axisLeft.setAxisMaxValue(80);
        }
        axisLeft.setAxisMinValue(0);

        // Y軸(左)の設定
        axisLeft.setStartAtZero(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawTopYLabelEntry(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawLabels(false);

        // Y軸(右)の設定
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(true);

        if (lineMaxValue > 0) {
            axisRight.setAxisMaxValue((float) lineMaxValue);
        } else {
            axisRight.setAxisMaxValue(80);
        }

        axisRight.setAxisMinValue(0);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawLabels(true);
        // Nine forced labels split the range into eight steps, which matches the divide-by-8 unit
        // choice in buildLineData.
        axisRight.setLabelCount(9, true);
        axisRight.setDrawTopYLabelEntry(true);
        axisRight.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_black_6));
        axisRight.setStartAtZero(false);

        //////////////////////
        //グラフデータを取得
        //////////////////////
        LineData data = buildLineData(null);

        // データをフォーマットする設定
        lineChart.setLineGradientFrom(androidx.core.content.ContextCompat.getColor(context, R.drawable.transparent_background));

        lineChart.setLineGradientTo(androidx.core.content.ContextCompat.getColor(context, R.drawable.transparent_background));

        lineChart.setData(data);

        // Left and bottom come from the lower chart and the top from the top chart, so the line
        // spans the full height of both stacked bar charts.
        lineChart.setViewPortOffsets(barChartLower.getViewPortHandler().contentLeft(),
                barChartTop.getViewPortHandler().offsetTop(),
                -(barChartLower.getViewPortHandler().contentRight()),
                barChartLower.getViewPortHandler().offsetBottom());

        post(new Runnable() {
            public void run() {
                lineChart.invalidate();
            }
        });
    }

    /**
     * Groupからdataを取り出して折れ線グラフにセットする
     *
     */
    private LineData buildLineData(ArrayList<Group> groups) {
        DebugLog.logEnter();

        Context context = getContext();

        // データをセットする
        ArrayList<Note> notes = null;

        // groupを探索し, DataSetの対応するものを選ぶ
        if (groups != null) {
            // As in updateBarData, the first group whose label equals currency wins.
            for (int index = 0; index < groups.size(); index++) {
                if (groups.get(index).getLabel().equals(currency)) {
                    notes = groups.get(index).getMembers();
                    break;
                }
            }
        }

        // 折れ線の最大値を0にしておく
        lineMaxValue = 0;
        lineUnitValue = 0.0f;

        // X軸(日付)
        ArrayList<String> xValues = new ArrayList<>();
        // 折れ線グラフの値を格納する
        ArrayList<Entry> lineEntries = new ArrayList<>();
        // 取得した値を積み上げ用に加えていく(実際にグラフに加えるのは後)
        ArrayList<Float> valusList = new ArrayList<>();

        // Each note body is parsed as a float. An empty body or the rate-NG string counts as 0,
        // and any other non-numeric body throws NumberFormatException.
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                float intValue = 0;
                String value = notes.get(i).getBody();
                if (value.isEmpty() || value.equals(context.getString(R.string.TL0300_ACCOUNT_RATE_NG))) {
                    intValue += 0;
                } else {
                    intValue += Float.valueOf(value);
                }
                valusList.add(intValue);
            }
        }

        ArrayList<Float> values = new ArrayList<>();
        for (int i = 0; i < periodCount; i++) {
            values.add(0f);
        }

        // currencyの値が何もないとき
        if (notes == null || notes.isEmpty()) {
            // With no notes the chart gets flat zero entries and index labels "0" to "n-1".
            // lineMaxValue stays 0, so the callers fall back to an 80 maximum.
            for (int i = 0; i < periodCount; i++) {
                lineEntries.add(0, new Entry(0, i));
                xValues.add("" + i);
            }
            LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
            lineDataSet.setLineWidth(1.2f);
            lineDataSet.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.common_gray_5));
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillFormatter(null);
            lineDataSet.setDrawCubic(false);
            lineDataSet.setCircleRadius(0);
            lineDataSet.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);

            return new LineData(xValues, dataSets);
        }

        // This uses the same newest-first pointer matching as updateBarData, against the dates it
        // built. periodCount and dates must come from the same bar pass, or dates.get can go out
        // of range.
        int adjustmentX = notes.size() - 1;

        for (int i = periodCount - 1; i > -1; i--) {
            if ((dates.get(i).get(Calendar.YEAR) == notes.get(adjustmentX).getSavedAt().get(Calendar.YEAR)) &&
                    dates.get(i).get(Calendar.MONTH) == notes.get(adjustmentX).getSavedAt().get(Calendar.MONTH)) {

                float valueWith = valusList.get(adjustmentX);

                values.set(i, valueWith);

                if (adjustmentX > 0) {
                    adjustmentX--;
                }
            }
        }

        // データ値設定
        // グラフの上限値を先に抽出しておく
        for (int i = 0; i < periodCount; i++) {
            if (lineMaxValue < values.get(i)) {
                lineMaxValue = Math.abs(values.get(i));
            }
        }

        /***** 設定値の算出 *****/
        if (lineMaxValue != 0) {
            /**
             * 1.切り捨てる
             */
            lineMaxValue = NumberUtil.roundPrice(String.valueOf(lineMaxValue));

            /**
             * 2.グラフの各目盛に表示して意味のある値に丸める
             */
            if (lineMaxValue / (float) 8 >= 999999995904.0f) {
                lineUnitValue = 1000000000000.0f; // 兆
            } else if (lineMaxValue / (float) 8 >= 100000000.0f) {
                lineUnitValue = 100000000.0f; // 億
            } else if (lineMaxValue / (float) 8 >= 10000.0f) {
                lineUnitValue = 10000.0f; // 万
            } else {
                lineUnitValue = 1.0f;
            }

            // 大きい上限値を基準に単位を決めてから，単位で割っておく
            lineMaxValue = lineMaxValue / lineUnitValue;
        }

        /***** グラフの値を変更 *****/
        // グラフの値をセットする
        for (int i = 0; i < periodCount; i++) {
            // When data exists but every value is 0 or negative, lineUnitValue stays 0, so the
            // values are then used without dividing.
            float dataWith = lineUnitValue != 0 ? values.get(i) / lineUnitValue : values.get(i);
            lineEntries.add(0, new Entry(dataWith, i));
            xValues.add("" + i);
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setLineWidth(1.2f);
        lineDataSet.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.common_gray_5));
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillFormatter(null);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setCircleRadius(0);
        lineDataSet.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        return new LineData(xValues, dataSets);
    }

    /**
     * 棒グラフのアニメーションを実行する
     *
     */
    public void animateCharts(int duration) {
        // Only the two bar charts animate; the line chart is redrawn without animation.
        barChartTop.animateY(duration);
        barChartLower.animateY(duration);
    }

    /**
     * 全てのChartで共通のデータをセットする
     *
     */
    public void updateCharts(ArrayList<Group> groups) {
        // The full refresh path. The bar data must be built before updateLineChart, because the
        // line values are aligned to the dates list it produces.
        DebugLog.logEnter();

        // 仮のViewPortOffsetsを作る
        barChartTop.resetViewPortOffsets();
        // Drops the fixed offsets applied in initCharts so each chart can lay itself out for the
        // new data.
        barChartLower.resetViewPortOffsets();

        // 表示期間の算出
        resolvePeriod();

        // データをセットする
        updateBarData(groups);

        // Y軸の設定
        YAxis axisLeft = barChartTop.getAxisLeft();
        // barMaxValue is already in units. The lower axis minimum below mirrors it so both halves
        // share one scale; for example 300 gives 0..300 on top and -300..0 below.
        if (barMaxValue > 0) {
            axisLeft.setAxisMaxValue( (float) barMaxValue);
        } else {
            axisLeft.setAxisMaxValue(100.0f);
        }
        axisLeft.setAxisMinValue(0);

        // チャートの更新
        barChartTop.setIsDirectionLower(false);
        barChartTop.setData(topBarData);

        // Recomputed in case periodCount changed in resolvePeriod above.
        setLabelsToSkip(barChartLower);

        // Y軸(左)の設定
        YAxis axisLeftLower = barChartLower.getAxisLeft();
        axisLeftLower.setAxisMaxValue(0.0f);
        if (barMaxValue > 0) {
            axisLeftLower.setAxisMinValue((float) (barMaxValue * -1.0f));
        } else {
            axisLeftLower.setAxisMinValue(-100.0f);
        }

        // チャートの更新
        barChartLower.setIsDirectionLower(true);
        barChartLower.setSubLabel(monthLabels);
        barChartLower.setData(lowerBarData);

        post(new Runnable() {
            public void run() {
                barChartTop.invalidate();
                barChartLower.invalidate();
            }
        });

        // ラインのデータをセットする
        updateLineChart(groups);
    }

    /**
     * Groupからdataを取り出して折れ線グラフにセットする
     *
     */
    private void updateLineChart(ArrayList<Group> groups) {
        DebugLog.logEnter();

        // 仮のViewPortOffsetsを作る
        lineChart.resetViewPortOffsets();

        // グラフデータを取得
        LineData data = buildLineData(groups);

        // Y軸(左)の設定
        YAxis axisLeft = lineChart.getAxisLeft();
        // Both axes get the same limit. 80 is used when no positive value was found.
        if (lineMaxValue > 0) {
            axisLeft.setAxisMaxValue((float) lineMaxValue);
        } else {
            axisLeft.setAxisMaxValue(80);
        }

        axisLeft.setAxisMinValue(0);

        // Y軸(右)の設定
        YAxis axisRight = lineChart.getAxisRight();
        if (lineMaxValue > 0) {
            axisRight.setAxisMaxValue((float) lineMaxValue);
        } else {
            axisRight.setAxisMaxValue(80);
        }
        axisRight.setAxisMinValue(0);

        // データをセットする
        lineChart.setData(data);

        // チャートを更新
        post(new Runnable() {
            public void run() {
                lineChart.invalidate();
            }
        });
    }

    /**
     * GroupListのデータをチャートにセットする
     *
     */
    public void setDataSet(GroupList groupList) {
        // Chartがnullの場合は何もしない
        if (barChartTop != null && barChartLower != null) {
            // Does nothing until initCharts has cached the charts. A null list or null groups
            // clears only the bar charts; the line chart keeps its data.
            if (groupList != null) {
                ArrayList<Group> groups = groupList.getGroups();
                if (groups != null) {
                    updateCharts(groups);
                    return;
                }
            }
            // データが存在しない場合はクリアする
            barChartTop.setData(null);
            barChartLower.setData(null);
        }
    }

    /**
     * チャートのラベルを間引く
     * @param barChart 対象のチャート
     */
    private void setLabelsToSkip(BarChart barChart){
        XAxis xAxisLower = barChart.getXAxis();
        // Labels to skip between shown ones: 0 shows every month, 2 for 36 periods and 4 for 60.
        int labelsCount = 0;
        switch (periodCount) {
            case 36:
                labelsCount = 2;
                break;
            case 60:
                labelsCount = 4;
                break;
        }

        xAxisLower.setLabelsToSkip(labelsCount);
    }

    /**
     * set the currency selected
     * @param currency
     */
    public void setChartCurrency(String currency) {
        // Must be set before initCharts. A change takes effect on the next updateCharts, which
        // re-reads the period and the matching group.
        this.currency = currency;
    }
}
