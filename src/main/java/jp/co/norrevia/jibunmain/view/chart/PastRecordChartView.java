/*
 * Draws a line chart of past records with two series, one thick and one thin, taken from the
 * DateRecords held by AppState over a window of 12, 36 or 60 months, plus text views for the top,
 * middle and bottom values and the unit. refresh styles the chart and gives it no data. reload
 * builds the data through createData, which calls buildLineData and then fillExtremes. It then
 * sets axis ranges in updateAxisRange and positions the text views after the next layout pass.
 * pointCount, groupSize, paddingCount, labels and the four extremes are written by createData and
 * read by everything after it, so createData must run first, and setTimePeriod must be called
 * before it because getTimePeriodItemSize reads timePeriod.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DateRecords;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.RecordHolder;
import jp.co.norrevia.jibunmain.session.AppState;

public class PastRecordChartView extends LinearLayout{

    private LineChart chart;
    private TextView maxValueView;
    private TextView maxMarkView;
    private TextView middleValueView;
    private TextView middleMarkView;
    private TextView minValueView;
    private TextView minMarkView;
    private TextView unitView;
    /**
     * Window length in months; getTimePeriodItemSize maps 36 to three years, 60 to five and any
     * other value to one year.
     */
    private int timePeriod;
    /**
     * Number of x slots built by buildLineData, not counting the trailing blank labels; 0 until
     * data is built.
     */
    private int pointCount;
    /**
     * Either 4 or 6 after buildLineData; it sets the spacing of x labels and points.
     */
    private int groupSize;
    /**
     * Blank slots added so the slot count fits the group size; reload turns it into the first
     * labelled x position.
     */
    private int paddingCount;
    private ArrayList<String> labels;
    /**
     * Float extremes of the plotted points; -Float.MAX_VALUE in maxYValue means nothing was
     * plotted.
     */
    private float maxYValue;
    private float minYValue;
    /**
     * Exact extremes parsed from the record strings; both stay null when every string in the
     * window is empty.
     */
    private BigDecimal maxValue;
    private BigDecimal minValue;
    /**
     * Window lengths, in months, that getTimePeriodItemSize turns into one, three or five years.
     */
    public static final ArrayList<Integer> timePeriodOptions = new ArrayList<Integer>() {
        {
            add(12);
            add(36);
            add(60);
        }
    };

    public PastRecordChartView(Context context) {
        this(context, null);
    }

    public PastRecordChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PastRecordChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout preview nothing is inflated and every view field stays null, so the other
        // methods cannot run there.
        if (!this.isInEditMode()) {
            View view = LayoutInflater.from(context).inflate(R.layout.tf0700_pastrecord_chart, this);
            this.chart = (LineChart) view.findViewById(R.id.LINE_CHART);
            this.maxValueView = (TextView) view.findViewById(R.id.LINE_CHART_MAXVALUE);
            this.maxMarkView = (TextView) view.findViewById(R.id.LINE_CHART_MAXVALUE_MARK);
            this.middleValueView = (TextView) view.findViewById(R.id.LINE_CHART_MIDDLEVALUE);
            this.middleMarkView = (TextView) view.findViewById(R.id.LINE_CHART_MIDDLEVALUE_MARK);
            this.minValueView = (TextView) view.findViewById(R.id.LINE_CHART_MINVALUE);
            this.minMarkView = (TextView) view.findViewById(R.id.LINE_CHART_MINVALUE_MARK);
            this.unitView = (TextView) view.findViewById(R.id.LINE_CHART_UNIT);
        }
    }



    //データ作成
    private LineData createData(DateRecords dateRecords) {
        // Resets all shared state, then builds the data and fills the extremes only when data was
        // built; with null records the sentinels stay in place and updateAxisRange falls back to
        // its fixed 0 to 100 range.
        DebugLog.logEnter();

        //初期化
        this.pointCount = 0;
        this.paddingCount = 0;
        this.maxYValue = -Float.MAX_VALUE;
        this.minYValue = Float.MAX_VALUE;
        this.maxValue = null;
        this.minValue = null;

        this.labels = new ArrayList<>();
        LineData lineData =  buildLineData(dateRecords);
        if (lineData != null) {
            fillExtremes(lineData, dateRecords);
        }
        return lineData;
    }
    private String formatFloat(float value) {
        // String.valueOf keeps the float's short decimal form, so 100.0f becomes "100.0" and then
        // "100.00".
        return formatAmount(new BigDecimal(String.valueOf(value)));
    }
    /**
     * 金額を小数点以下2桁の文字列に整形する（3桁目以降は切り捨て）
     */
    private String formatAmount(BigDecimal amount) {
        // A null amount prints as "0.00". Going by the split on the point, "12.345" becomes
        // "12.34", "12.3" becomes "12.30", "12.34" is kept and "12" becomes "12.00".
        if(amount == null) amount = new BigDecimal("0.0");
        String amountString = "";
        String amountStringPlain = amount.toPlainString();
        String[] amountStringSplit = amount.toPlainString().split("\\.");
        if(amountStringSplit.length >= 2 && amountStringSplit[1].length() >= 3){
            amountString = amountStringSplit[0] + "." + amountStringSplit[1].substring(0, 2);
        }else if(amountStringSplit.length >= 2 && amountStringSplit[1].length() < 2){
            amountString = amountStringSplit[0] + "." + amountStringSplit[1].substring(0, 1) + "0";
        }else if(amountStringSplit.length >= 2){
            amountString = amountStringPlain;
        }else{
            amountString = amountStringSplit[0] + ".00";
        }
        return amountString;
    }
    /**
     * Scans the same window of records as the chart, in both string lists, because the plotted
     * floats can lose precision and the side labels need exact values.
     */
    private void fillExtremes(LineData data, DateRecords dateRecords) {
        this.maxYValue = data.getYMax();
        this.minYValue = data.getYMin();

        BigDecimal max = null;
        BigDecimal min = null;

        int allSize = dateRecords.getDates().size();

        // Index of the oldest record in the window; with 20 records and 8 in the window the loop
        // runs from 19 down to 12.
        int dateEntries = allSize - getTimePeriodItemSize();

        for (int i = allSize -1; i >= dateEntries; i--) {
            String score = dateRecords.getLabels().get(i);
            // Empty strings mean no value for that record and are skipped rather than parsed.
            if (!score.isEmpty()) {
                BigDecimal remark = new BigDecimal(score);
                if (max == null || max.compareTo(remark) < 0) {
                    max = remark;
                }
                if (min == null || min.compareTo(remark) > 0) {
                    min = remark;
                }
            }
            // The second list is checked too, so the extremes cover both plotted series.
            score = dateRecords.getTexts().get(i);
            if (!score.isEmpty()) {
                BigDecimal remark = new BigDecimal(score);
                if (max == null || max.compareTo(remark) < 0) {
                    max = remark;
                }
                if (min == null || min.compareTo(remark) > 0) {
                    min = remark;
                }
            }
        }

        this.maxValue = max;
        this.minValue = min;
    }

    /**
     * Shared look for both series: filled area, straight segments, no circles and no value text.
     */
    private void styleDataSet(LineDataSet lineDataSet, int color) {
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillFormatter(null);
        lineDataSet.setDrawCubic(false);
        lineDataSet.setCircleRadius(0);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(color);
    }

    /**
     * Builds x labels and entries from right to left, so the newest record sits at the highest x
     * slot and the leftover slots on the left get blank labels. Returns null when dateRecords is
     * null.
     */
    private LineData buildLineData(DateRecords dateRecords) {
        DebugLog.logEnter();
        //コンテキストの取得
        Context context = this.getContext();
        //X軸ラベルの初期化
        this.labels = new ArrayList<>();
        //ラベル
        ArrayList<String> xVal = new ArrayList<String>();
        // 実際値
        ArrayList<Entry> lastScores = new ArrayList<Entry>();
        // 予測値
        ArrayList<Entry> primaryForecasts = new ArrayList<Entry>();

        LineData data = null;
        if (!(dateRecords == null)) {

            int size = dateRecords.getDates().size();

            //表示単位取得
            int itemSize = getTimePeriodItemSize();
            // 補完する空データの個数
            int nullDataSet = 0;
            //グループサイズの判定
            if(itemSize <= 4){
                // Windows of up to four records use groups of 4 and are padded up to a multiple of
                // 4; for 3 records nullDataSet is 1.
                this.groupSize = 4;
                //グループ数を4の倍数とするための計算
                if(itemSize % 4 != 0){
                    nullDataSet = 4 - (itemSize % 4);
                }
            }else{
                // Windows of up to six records get six extra blank slots, and any window is padded
                // up to a multiple of 6. For example, 5 records give 6 + 1 = 7, 12 give 0 and 13
                // give 5.
                this.groupSize = 6;
                nullDataSet = itemSize <= 6 ? 6 : 0;
                if(itemSize % 6 != 0){
                    nullDataSet += (6 - (itemSize % 6));
                }
            }
            this.paddingCount = nullDataSet;
            int endSize = itemSize;
            // Never copies more records than exist.
            if (size < itemSize) {
                endSize = size;
            } else {
                endSize = itemSize;
            }
            // Groups of 4 also get 8 extra slots, so 3 records give 3 + 8 + 1 = 12 slots and 5
            // records give 5 + 7 = 12.
            this.pointCount = ( groupSize == 4 ? itemSize + 8 : itemSize ) + nullDataSet;

            List<Calendar> dates = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<String> texts = new ArrayList<>();

            // Copies the newest endSize records, and the reverses below put them back in ascending
            // order, so endIdx counts down from the newest.
            for (int i = size - 1; i >= size - endSize; i--) {
                dates.add(dateRecords.getDates().get(i));
                labels.add(dateRecords.getLabels().get(i));
                texts.add(dateRecords.getTexts().get(i));
            }

            Collections.reverse(dates);
            Collections.reverse(labels);
            Collections.reverse(texts);

            int endIdx = endSize - 1;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            int startIdx = pointCount - 1;
            //表示データの取得
            for (int i = pointCount -1; i >= 0; i--) {
                //X軸の末尾に余白用の空ラベルを追加
                if(i == startIdx){
                    // Before anything else, blank labels are prepended; since every later label is
                    // also prepended, they end up at the right edge as a margin. For 12 slots and
                    // groups of 6 this gives floor(2 / 2) = 1, and it is never less than 1.
                    int dummySpace = (int) Math.floor((double)(pointCount / groupSize) / 2);
                    if(dummySpace == 0) dummySpace = 1;
                    for( int j = 0; j < dummySpace; j++){
                        xVal.add(0, "");
                    }
                }
                //データが残っている間は日付と値を追加し、無くなったら空ラベルで埋める
                if (endIdx >= 0) {
                    // A date label is added on every slot while records remain, even when no point
                    // is placed there.
                    xVal.add(0, dateFormat.format(((Calendar) dates.get(endIdx).clone()).getTime()));

                    String primaryForecast = texts.get(endIdx);
                    String lastScore = labels.get(endIdx);

                    if(this.groupSize == 4) {
                        // With groups of 4, a record is consumed only on slots where i + 1 is a
                        // multiple of 4, or on slot 0. For 3 records and 12 slots, points land at
                        // x 11, 7 and 3, slots 10 to 8 and 6 to 4 repeat the earlier date, and
                        // slots 2 to 0 are blank.
                        if(i == 0 || (i + 1) % 4 == 0 ) {
                            if (!primaryForecast.isEmpty()) {
                                primaryForecasts.add(0, new Entry(new BigDecimal(texts.get(endIdx)).floatValue(), i));
                            }
                            if (!lastScore.isEmpty()) {
                                lastScores.add(0, new Entry(new BigDecimal(labels.get(endIdx)).floatValue(), i));
                            }
                            endIdx--;
                        }
                    } else {
                        // With groups of 6, each slot takes the next older record, so 5 records
                        // fill x 11 down to 7 and slots 6 to 0 are blank.
                        if (!primaryForecast.isEmpty()) {
                            primaryForecasts.add(0, new Entry(new BigDecimal(texts.get(endIdx)).floatValue(), i));
                        }
                        if (!lastScore.isEmpty()) {
                            lastScores.add(0, new Entry(new BigDecimal(labels.get(endIdx)).floatValue(), i));
                        }
                        endIdx--;
                    }


                }else{
                    xVal.add(0, "");
                }

            }

            // The first list is drawn with a 2px line and its own color; the second list is drawn
            // thinner in a second color.
            LineDataSet dataSet0 = new LineDataSet(lastScores, "");
            this.styleDataSet(dataSet0, ContextCompat.getColor(context, R.color.tf0700_line_chart_line_result));
            dataSet0.setLineWidth(2.0f);
            LineDataSet dataSet2 = new LineDataSet(primaryForecasts, "");
            this.styleDataSet(dataSet2, ContextCompat.getColor(context, R.color.tf0700_line_chart_line_forecast));
            dataSet2.setLineWidth(1.0f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet0);
            dataSets.add(dataSet2);
            data = xVal.isEmpty() ? null : new LineData(xVal, dataSets);
            // The field is kept in step with the data so setLabel receives the same labels.
            this.labels = xVal;

            String title = dateRecords.getTitle();
            // The unit text is built from the records' title.
            this.unitView.setText(context.getString(R.string.TF0700_PAST_RECORD_CHART_UNIT_TEXT, title));

        }

        return data;
    }

    /**
     * Sets both y axes to the same range and fills the three side labels; it needs createData to
     * have run first.
     */
    private void updateAxisRange() {

        YAxis axis1 = this.chart.getAxisRight();
        YAxis axis2 = this.chart.getAxisLeft();

        // The sentinel is still in place only when no data was built.
        if (this.maxYValue > -Float.MAX_VALUE) {

            // Pads by 0.1% of the gap between the absolute values; with max 120 and min 80 this
            // gives 0.04, so the range is 79.96 to 120.04.
            float padding = Math.abs(Math.abs(this.maxYValue) - Math.abs(this.minYValue)) * 0.001f;

            if (padding == 0) {
                // Zero padding happens when the absolute values are equal, for example with a
                // single value of 50. Each end is then padded by 0.1% of its own size, about 0.05.
                padding = Math.abs(this.maxYValue) + Math.abs(this.maxYValue) * 0.001f - Math.abs(this.maxYValue);
                float negPadding = Math.abs(this.minYValue) + Math.abs(this.minYValue) * 0.001f - Math.abs(this.minYValue);
                if (padding == 0 && negPadding == 0) {
                    // When every value is 0, the range is -1 to 1.
                    padding = 1.0f;
                    negPadding = 1.0f;
                }
                axis1.setAxisMaxValue(this.maxYValue + padding);
                axis1.setAxisMinValue(this.minYValue - negPadding);
                axis2.setAxisMaxValue(this.maxYValue + padding);
                axis2.setAxisMinValue(this.minYValue - negPadding);
            } else {
                axis1.setAxisMaxValue(this.maxYValue + padding);
                axis1.setAxisMinValue(this.minYValue - padding);
                axis2.setAxisMaxValue(this.maxYValue + padding);
                axis2.setAxisMinValue(this.minYValue - padding);
            }

            // The side labels use the exact BigDecimal extremes; when the window has no values,
            // the labels and marks are cleared.
            if (this.maxValue != null && this.minValue != null) {
                this.maxMarkView.setText("_");
                this.middleMarkView.setText("_");
                this.minMarkView.setText("_");
                this.maxValueView.setText(formatAmount(this.maxValue));
                // The midpoint is cut to 4 decimals; with max 120.5 and min 80 it is 40.5 / 2 + 80
                // = 100.25.
                BigDecimal average = this.maxValue.subtract(this.minValue).divide(new BigDecimal("2.0"), 4 ,BigDecimal.ROUND_DOWN).add(this.minValue);
                this.middleValueView.setText(formatAmount(average));
                this.minValueView.setText(formatAmount(this.minValue));
            } else {
                this.maxMarkView.setText("");
                this.middleMarkView.setText("");
                this.minMarkView.setText("");
                this.maxValueView.setText("");
                this.middleValueView.setText("");
                this.minValueView.setText("");
            }

        } else {

            // With no data the chart shows 0 to 100, and the labels read 100.00, 50.00 and 0.00.
            axis1.setAxisMaxValue(100.0f);
            axis1.setAxisMinValue(0f);
            axis2.setAxisMaxValue(100.0f);
            axis2.setAxisMinValue(0f);
            this.maxValueView.setText(formatFloat(100.0f));
            BigDecimal average = new BigDecimal(String.valueOf(100.0f)).subtract(new BigDecimal(String.valueOf(0))).divide(new BigDecimal("2.0"), 4 ,BigDecimal.ROUND_DOWN).add(new BigDecimal(String.valueOf(0)));
            this.middleValueView.setText(formatFloat(average.floatValue()));
            this.minValueView.setText(formatFloat(0f));
        }
    }

    // 期間の開始月より後にある直近データの件数を数える
    private int getTimePeriodItemSize() {
        // Counts records in AppState's records, not in the list passed to createData; 0 when there
        // are no records.
        int size = 0;
        RecordHolder recordHolder = AppState.getNetwork();
        if (recordHolder != null) {
            DateRecords dateRecords = recordHolder.getRecords();
            if (dateRecords != null && !dateRecords.getDates().isEmpty()) {
                int endIdx = dateRecords.getDates().size() - 1;
                Calendar endDate = (Calendar) dateRecords.getDates().get(endIdx).clone();
                // Moves to the first day of the newest record's month at midnight, so the
                // comparison below works by month.
                endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), 1, 0, 0, 0);
                endDate.set(Calendar.MILLISECOND, 0);
                // For a 12-month window with the newest record in June, the boundary is June 1 a
                // year earlier.
                endDate.add(Calendar.YEAR, this.timePeriod == 36 ? -3 : this.timePeriod == 60 ? -5 : -1);
                Calendar startDate = (Calendar) endDate.clone();
                while (endIdx >= 0) {
                    List<Calendar> dates = dateRecords.getDates();
                    Calendar date = dates.get(endIdx);
                    // Each record's year and month are put into a copy that keeps day 1 and
                    // midnight, so only records from months after the boundary month count; in the
                    // June example that is July onward, or 12 monthly records.
                    startDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), startDate.get(Calendar.DATE));
                    // Stops at the first record on or before the boundary, so the count is right
                    // only if the dates are in ascending order.
                    if (endDate.compareTo(startDate) < 0) {
                        size++;
                        --endIdx;
                    } else {
                        break;
                    }
                }
            }
        }

        return size;
    }

    public void refresh() {

        DebugLog.logEnter();

        Context context = this.getContext();
        // Gives groupSize a nonzero value, so the pointCount / groupSize divisions in reload and
        // in the layout listener have a divisor even when createData builds nothing.
        this.groupSize = 6;
        this.chart.setHardwareAccelerationEnabled(false);
        this.chart.setDescription("");
        this.chart.setNoDataText("");
        this.chart.setScaleEnabled(true);
        this.chart.setDrawGridBackground(false);
        this.chart.setTouchEnabled(false);
        this.chart.setPinchZoom(false);
        this.chart.setDoubleTapToZoomEnabled(false);
        this.chart.setLineGradientFrom(ContextCompat.getColor(context, R.color.tf0400_line_chart_background));
        this.chart.setLineGradientTo(ContextCompat.getColor(context, R.color.tf0400_line_chart_background));

        // Null records give null data, which leaves an empty chart with the default 0 to 100
        // range.
        LineData data = createData(null);

        Legend legend = this.chart.getLegend();
        legend.setEnabled(false);

        YAxis axisLeft = this.chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setStartAtZero(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawTopYLabelEntry(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawLabels(false);

        YAxis axisRight = this.chart.getAxisRight();
        axisRight.setEnabled(true);
        axisRight.setDrawLabels(false);
        // Seven evenly spaced grid lines; alignLabelsOnLayout sizes its top band as one seventh of
        // the chart height.
        axisRight.setLabelCount(7, true);
        axisRight.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
        axisRight.setGridLineWidth(1.5f);
        axisRight.setDrawGridLines(true);

        XAxis xAxis = this.chart.getXAxis();
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
        xAxis.setGridLineWidth(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextSize(8f);

        updateAxisRange();

        chart.setData(data);
        chart.setLabel(this.labels);

        // Redraws on a later message, after the current setup calls have finished.
        post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
    }

    public void refreshForPeriod(int timePeriod) {
        this.setTimePeriod(timePeriod);
        refresh();
    }

    public void alignLabelsOnLayout() {

        // Registers a listener that runs once, on the next layout pass, when the chart and text
        // views have real sizes; it is called from reload after each data change.
        ViewTreeObserver viewTreeObserver = this.chart.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        // The listener removes itself first, so later layout passes do not move
                        // the labels again.
                        chart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The context must be an Activity, or this cast throws.
                    Display display = ((Activity)PastRecordChartView.this.getContext()).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // The top band is one seventh of the chart height, in line with the seven grid
                    // lines set in refresh.
                    int headHeight = chart.getHeight() / 7;
                    int labelIndent = (int) Utils.convertDpToPixel(5);
                    // Adds a 5dp indent under the chart's current bottom offset, so the bottom
                    // text has room.
                    float bottomOffset = chart.getViewPortHandler().offsetBottom() + labelIndent;
                    float topOffset = headHeight + 0f;
                    chart.setViewPortOffsets(0f, topOffset, 0f, bottomOffset);

                    int dummySpace = (int) Math.floor((double)(pointCount / groupSize) / 2);
                    if(dummySpace == 0) dummySpace = 1;
                    int pointV = pointCount + dummySpace;
                    int groupS = groupSize == 4 ? groupSize - 1 : groupSize;
                    // markLeft is the pixel x of the first labelled slot. For 12 slots, groups of
                    // 6 and one blank slot, a 1200px chart gives 1200 / 12 * (2 + 1) = 300.
                    int markLeft = (int)(chart.getViewPortHandler().getChartWidth() / Math.max(pointV - 1, 1) * (pointCount / groupS + dummySpace));
                    int avoidLeft = markLeft - PastRecordChartView.this.minMarkView.getWidth();

                    // 最大金額のレイアウトを帯の幅に合わせる
                    int marginTop = headHeight - (int) Utils.convertDpToPixel(2.5f);
                    ViewGroup.MarginLayoutParams maxValueViewLayoutParams = (ViewGroup.MarginLayoutParams) PastRecordChartView.this.maxValueView.getLayoutParams();
                    // The value text is sized to end where its mark begins.
                    maxValueViewLayoutParams.width = avoidLeft;
                    maxValueViewLayoutParams.setMargins(maxValueViewLayoutParams.leftMargin, marginTop, maxValueViewLayoutParams.rightMargin, maxValueViewLayoutParams.bottomMargin);
                    PastRecordChartView.this.maxValueView.setLayoutParams(maxValueViewLayoutParams);

                    // 単位の位置を合わせる
                    int unitTop = (int) topOffset - unitView.getHeight();
                    ViewGroup.MarginLayoutParams unitLayoutParams = (ViewGroup.MarginLayoutParams) PastRecordChartView.this.unitView.getLayoutParams();
                    unitLayoutParams.setMargins(unitLayoutParams.leftMargin, unitTop, unitLayoutParams.rightMargin, unitLayoutParams.bottomMargin);
                    PastRecordChartView.this.unitView.setLayoutParams(unitLayoutParams);
                    PastRecordChartView.this.unitView.setMaxWidth((int)(chart.getViewPortHandler().getChartWidth() / 2f));

                    // 最小金額の位置を下端に合わせる
                    int minValueViewWidth = markLeft - PastRecordChartView.this.minMarkView.getWidth();
                    int minValueViewBottom = (int) bottomOffset;
                    ViewGroup.MarginLayoutParams minValueViewLayoutParams = (ViewGroup.MarginLayoutParams) PastRecordChartView.this.minValueView.getLayoutParams();
                    minValueViewLayoutParams.width = minValueViewWidth;
                    minValueViewLayoutParams.setMargins(minValueViewLayoutParams.leftMargin, minValueViewLayoutParams.topMargin, minValueViewLayoutParams.rightMargin, minValueViewBottom);
                    PastRecordChartView.this.minValueView.setLayoutParams(minValueViewLayoutParams);

                    // 中間金額の位置を中央に合わせる
                    int middleMarginBottom = (int)((bottomOffset + chart.getViewPortHandler().getChartHeight() - topOffset) / 2f);
                    int middleValueViewWidth = markLeft - PastRecordChartView.this.minMarkView.getWidth(); // 最小マークの幅を基準にする
                    ViewGroup.MarginLayoutParams middleValueViewLayoutParams = (ViewGroup.MarginLayoutParams) PastRecordChartView.this.middleValueView.getLayoutParams();
                    middleValueViewLayoutParams.width = middleValueViewWidth;
                    middleValueViewLayoutParams.setMargins(middleValueViewLayoutParams.leftMargin, middleValueViewLayoutParams.topMargin, middleValueViewLayoutParams.rightMargin, middleMarginBottom);
                    PastRecordChartView.this.middleValueView.setLayoutParams(middleValueViewLayoutParams);
                    PastRecordChartView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            chart.invalidate();
                        }
                    });
                }
            });

        }

    }


    public void reload() {
        // Clears the custom offsets set by the last layout pass, so the offsetBottom read there
        // comes from the chart again instead of growing by the indent on each reload.
        this.chart.resetViewPortOffsets();
        RecordHolder recordHolder = AppState.getNetwork();
        DateRecords dateRecords = recordHolder != null ? recordHolder.getRecords() : null;
        // Missing records give null data, and updateAxisRange then uses its default range.
        LineData newData = createData(dateRecords);

        YAxis axisRight = this.chart.getAxisRight();
        axisRight.setLabelCircleDrawable(true);
        axisRight.setDrawLabels(false);
        axisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return PastRecordChartView.this.formatFloat(v);
            }
        });

        XAxis xAxis = this.chart.getXAxis();
        // A local copy, because groups of 4 are stepped by 3 when labels are placed.
        int groupSize = this.groupSize;
        int paddingLeft = 0;
        if(this.pointCount > 0) {
            if(groupSize == 4){
                groupSize = groupSize - 1;
                if(this.paddingCount > 0) {
                    // With groups of 4 and 12 slots the step is 4; 3 records give paddingCount 1,
                    // so paddingLeft is 0, 3 labels are skipped and labels start at 3, the slots
                    // where buildLineData put the points.
                    paddingLeft = (this.paddingCount -1) * (this.pointCount / groupSize);
                }
            }else{
                // Rounds paddingCount down to a multiple of the label step. For 5 records: 7 / 2 *
                // 2 = 6, so labels start at slot 7, the oldest point.
                paddingLeft = this.paddingCount / (this.pointCount / groupSize) * (this.pointCount / groupSize);
            }
        }
        xAxis.setLabelsToSkip((this.pointCount / groupSize) - 1);
        xAxis.setStartXAxisEntryPosition((this.pointCount / groupSize) - 1 + paddingLeft);
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                String label = "";
                // The label at index 0 is always blank.
                if (i == 0) {
                    label = "";
                } else {
                    label = s;
                }
                return label;
            }
        });

        // The axis range must be set after createData has filled the extremes and before the new
        // data is drawn.
        updateAxisRange();

        this.chart.setData(newData);
        this.chart.setLabel(this.labels);

        post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
        // Side labels depend on the new pointCount and groupSize, so they are realigned after
        // every reload.
        this.alignLabelsOnLayout();
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

}
