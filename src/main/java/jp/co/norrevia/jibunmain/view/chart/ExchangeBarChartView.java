/*
 * Draws a bar chart over a companion candlestick chart whose 60 zero-valued candles supply only
 * date labels and grid lines. Both are fed from the ChartData that AppState's preference holder
 * returns for the current currency code and time period. bindChart stores the code, period and
 * chart type, then setupBarChart styles both charts and, when data exists, hands off to
 * updateBarChart, which builds the bar data, then the candle data, sets both with their axis
 * ranges, and finally reapplies matching viewport offsets once the view has been laid out. The
 * builders share state through the fields labels, axisMax and axisMin, so the bar data must be
 * built before the candle data, which reads and then replaces labels. Chart type 3 plots the
 * differences series as bars; any other type gives an empty bar set that still gets the same
 * symmetric axis range.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.model.ChartData;

public class ExchangeBarChartView extends LinearLayout {
    /**
     * Found under the label view id; it carries only zero-valued candles, so it draws the x-axis
     * date labels and grid lines behind the bars.
     */
    private CandleStickChart candleChart;
    private BarChart barChart;

    /**
     * Lookup keys passed to findItem; timePeriod also selects the label format in formatLabel and
     * must be non-null there, since switching on a null string throws.
     */
    private String currencyCd;
    private String timePeriod;

    /**
     * Half-span of the symmetric y range shared by both charts: once computeAxisRange runs,
     * axisMin is the negation of axisMax, and 0 means no range, which makes callers fall back to
     * fixed limits.
     */
    private float axisMax;
    private float axisMin;

    /**
     * Stays -1 until setChartType is called; only the value 3 plots the differences series.
     */
    private int chartType;

    /**
     * Shared x labels: the bar builders store 60 blank labels here, then createCandleData swaps in
     * the date labels, so the contents depend on which builder ran last.
     */
    private ArrayList<String> labels;

    public ExchangeBarChartView(Context context) {
        this(context, null);
    }

    public ExchangeBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor nothing is inflated, so the chart fields stay null there.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.tf0400_barchart, this);

            candleChart = (CandleStickChart) view.findViewById(R.id.BAR_CHART_LABEL);
            barChart = (BarChart) view.findViewById(R.id.BAR_CHART);

            chartType = -1;
        }
    }

    /**
     *  chartType が 3 の場合、
     *  送信データの differences をbarにセットする。
     *  上記以外の場合は、dummyデータをbarにセットする。
     */
    private BarData createBarData(ChartData chartData) {
        DebugLog.logEnter();

        // Reset before building so a null ChartData leaves an empty label list and a zero range,
        // which callers read as no data.
        labels = new ArrayList<>();
        axisMax = 0;
        axisMin = 0;

        BarData resultData;
        if (chartType != 3) {
            resultData = createEmptyBarData(chartData);
        } else {
            resultData = createMacdBarData(chartData);
        }

        // Both builders return null for null input, and the range then stays at zero.
        if (resultData != null) {
            computeAxisRange(resultData, chartData);
        }

        return resultData;
    }

    /**
     * 左右 Value の範囲を決定する。
     */
    private void computeAxisRange(BarData barData, ChartData chartData) {
        axisMax = 0;
        axisMin = 0;
        // Only magnitudes matter, because the range is made symmetric around zero below.
        float barMax = Math.abs(barData.getYMax());
        float barMin = Math.abs(barData.getYMin());

        // bar graph
        BigDecimal bigMax = new BigDecimal(String.valueOf(Math.abs(barMax)));
        // Going through String.valueOf keeps the float's short decimal form rather than its exact
        // binary expansion.
        BigDecimal bigMin = new BigDecimal(String.valueOf(Math.abs(barMin)));

        // Each comparison keeps the larger magnitude, so barMade ends as the largest absolute
        // value seen.
        BigDecimal barMade = bigMax.compareTo(bigMin) >= 0 ? bigMax : bigMin;

        // Ref, Request
        for (int c = 0; c < chartData.getDates().size(); c++) {

            // Reference
            if (!chartData.getReferences().get(c).isEmpty()) {

                // Every date index is scanned, not only the 60 shown, so the references and values
                // lists must be at least as long as dates; empty strings are skipped and any other
                // text must parse as a decimal or BigDecimal throws.
                BigDecimal reference = new BigDecimal(chartData.getReferences().get(c)).abs();

                barMade = barMade.compareTo(reference) >= 0 ? barMade : reference;
            }

            // Request
            if (!chartData.getValues().get(c).isEmpty()) {

                BigDecimal request = new BigDecimal(chartData.getValues().get(c)).abs();

                barMade = barMade.compareTo(request) >= 0 ? barMade : request;
            }
        }

        // Example: bar extremes 0.12 and -0.3, a reference of 0.25 and a value of -0.4 give a
        // largest magnitude of 0.4, so the range is -0.4 to 0.4.
        axisMax = barMade.floatValue();
        axisMin = barMade.multiply(new BigDecimal("-1.0")).floatValue();
    }

    /**
     * Truncates, without rounding, the decimal text of a y value for the bar chart's right-axis
     * formatter; with axisMax at 0 the text is returned as is. A span of 0.4 or more (axisMax at
     * least 0.2) keeps one decimal when there are two or more, so 0.25 becomes 0.2; a narrower
     * span keeps two decimals when there are three or more, so 0.125 becomes 0.12.
     */
    private String formatAxisValue(float value) {
        String formattedValue = String.valueOf(value);

        if (axisMax > 0) {
            String[] ary = String.valueOf(value).split("\\.");

            if ((axisMax - axisMin) >= 0.4f) {
                if (ary.length >= 2 && ary[1].length() >= 2) {
                    formattedValue = ary[0] + "." + ary[1].substring(0, 1);
                }
            } else {
                if (value != 0.0f && ary.length >= 2 && ary[1].length() >= 3) {
                    formattedValue = ary[0] + "." + ary[1].substring(0, 2);
                }
            }
        }

        return formattedValue;
    }

    /**
     * Left-pads a one-character string with a zero, so 7 becomes 07; longer strings come back
     * unchanged.
     */
    private String padTwoDigits(String value) {
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

    /**
     * Builds an x label from a Calendar by timePeriod: hour:minute for the 5, 30 and 60 periods,
     * month/day for daily, two-digit year/month/day for weekly and four-digit year/month for
     * monthly; any other period yields an empty label.
     */
    private String formatLabel(Calendar calendar) {
        String result = "";

        switch (timePeriod) {
            case "timeperiod_5":
            case "timeperiod_60":
            case "timeperiod_30":
                result = padTwoDigits(String.valueOf(calendar.get(calendar.HOUR_OF_DAY)))
                        + ":" + padTwoDigits(String.valueOf(calendar.get(calendar.MINUTE)));
                break;
            case "timeperiod_d":
                // Calendar months count from zero, hence the +1.
                String month       = padTwoDigits(String.valueOf(calendar.get(calendar.MONTH) + 1));
                String dayOfMonth  = padTwoDigits(String.valueOf(calendar.get(calendar.DAY_OF_MONTH)));
                result = month + "/" + dayOfMonth;
                break;
            case "timeperiod_w":
                // substring(2) drops the first two digits of a four-digit year.
                String year   = String.valueOf(calendar.get(calendar.YEAR)).substring(2);
                String month_ = padTwoDigits(String.valueOf(calendar.get(calendar.MONTH) + 1));
                String dayOfMonth_  = padTwoDigits(String.valueOf(calendar.get(calendar.DAY_OF_MONTH)));
                result = year + "/" + month_ + "/" + dayOfMonth_;
                break;
            case "timeperiod_m":
                // year and month are the variables declared in the earlier cases, which share the
                // switch block's scope; they are only assigned here.
                year = String.valueOf(calendar.get(calendar.YEAR));
                month = padTwoDigits(String.valueOf(calendar.get(calendar.MONTH) + 1));
                result = year + "/" + month;
                break;
        }

        return result;
    }

    /**
     * Gives a data set a single color and hides the per-bar value text.
     */
    private void styleBarSet(BarDataSet barDataSet, int color) {
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color);
    }

    /**
     * Builds the differences bars on a fixed 60-slot x axis, returning null for null input.
     */
    private BarData createMacdBarData(ChartData chartData) {
        DebugLog.logEnter();

        Context context = getContext();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> barSetValues = new ArrayList<>();
        BarData result;

        boolean chartDataNull = chartData == null;
        if (!chartDataNull) {

            int dataCount = chartData.getDates().size();

            int dataSize;
            // At most the first 60 points are plotted.
            if (dataCount >= 60) {
                dataSize = 60;
            } else {
                dataSize = dataCount;
            }

            ArrayList values = new ArrayList();
            for (int i = 0; i < dataSize; i++) {
                // The first dataSize differences are taken, so that list must be at least as long
                // as dates, and its non-null elements must be Double for the cast below.
                values.add(chartData.getDifferences().get(i));
            }
            // Reversal puts the source's first element in the rightmost slot.
            Collections.reverse(values);

            // x
            for (int d = 0; d < 60; d++) {
                xValues.add(0, "");
            }

            // Bars are right-aligned: with 40 points chartStartIndex is 20, so the reversed values
            // fill x indices 20 through 59 and slots 0 to 19 stay empty.
            int chartStartIndex = 60 - dataSize;
            for (int e = 0; e < 60 - chartStartIndex; e++) {

                // A null difference leaves a gap at its slot; entries are prepended, so the list
                // ends up in descending x order.
                if (values.get(e) != null) {
                    barSetValues.add(0, new BarEntry((float) ((Double) values.get(e)).doubleValue(), (chartStartIndex + e)));
                }
            }

            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            // If every difference is null no data set is added, and the chart gets labels but no
            // bars.
            if (!barSetValues.isEmpty()) {
                BarDataSet barDataSet = new BarDataSet(barSetValues, "");
                styleBarSet(barDataSet, ContextCompat.getColor(context, R.color.tf0400_bar_chart_macd_line));
                barDataSets.add(barDataSet);
            }

            result = new BarData(xValues, barDataSets);
            // These 60 blank labels become the shared labels that createCandleData later builds
            // on.
            labels = xValues;

        } else {
            result = null;
        }

        return result;
    }

    /*
     * dummyグラフ設定
     *
     */
    private BarData createEmptyBarData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> barSetValues = new ArrayList<>();
        BarData result;

        boolean chartDataNull = chartData == null;

        if (!chartDataNull) {

            // The same 60 blank slots as the differences chart, with one empty data set in the
            // background color, so the axis layout matches while no bars are drawn.
            for (int d = 0; d < 60; d++) {
                xValues.add(0, "");
            }

            BarDataSet barDataSet = new BarDataSet(barSetValues, "");
            styleBarSet(barDataSet, ContextCompat.getColor(context, R.color.tf0400_line_chart_background));

            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(barDataSet);

            result = new BarData(xValues, barDataSets);
            labels = xValues;

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds the label chart's data: one zero-valued candle per slot, so only the x labels and
     * grid appear; returns null for null input.
     */
    private CandleData createCandleData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();

        ArrayList<String> xValues = new ArrayList<>();
        CandleData result;

        boolean chartDataNull = chartData == null;

        if (!chartDataNull) {

            int dataCount = chartData.getDates().size();

            int dataSize;
            if (dataCount >= 60) {
                dataSize = 60;
            } else {
                dataSize = dataCount;
            }

            List<Calendar> dates = new ArrayList<>();
            // Takes the first dataSize dates and reverses them, the same order as the bars, so
            // each label sits at its bar's slot.
            for (int c = 0; c < dataSize; c++) {
                dates.add(chartData.getDates().get(c));
            }
            Collections.reverse(dates);

            for (int c = 0; c < dates.size(); c++) {

                String formatDate = "";
                // A null date becomes an empty label.
                if (dates.get(c) != null) {
                    formatDate = formatLabel(dates.get(c));
                }

                xValues.add(formatDate);
            }

            // x
            for (int d = 0; d < 60 - dataSize; d++) {
                xValues.add(0, "");
            }

            List<CandleEntry> candleSetValues = new ArrayList<>();
            for (int d = 0; d < xValues.size(); d++) {
                // Open, close, high and low are all 0, so no candle body shows.
                candleSetValues.add(new CandleEntry(d, 0, 0, 0, 0));
            }

            CandleDataSet candleDataSet = new CandleDataSet(candleSetValues, "");

            ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL_AND_STROKE);
            candleDataSet.setShadowColor(ContextCompat.getColor(context, R.color.mk0100_candle_nodata));
            candleDataSet.setDrawValues(false);
            dataSets.add(candleDataSet);

            // The data is built on the labels left by the bar builder, and labels is then replaced
            // with the date labels that updateCandleChart passes to setLabel.
            result = new CandleData(labels, dataSets);
            labels = xValues;

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Applies the label chart's fixed styling: touch and zoom off, legend hidden, x labels at the
     * bottom, left-axis labels hidden, and right-axis values grouped with two decimals, so 1234.5
     * shows as 1,234.50.
     */
    private void configureCandleChart() {
        DebugLog.logEnter();

        candleChart.setHardwareAccelerationEnabled(false);
        candleChart.setDescription("");
        candleChart.setNoDataTextCenterDrawable(true);

        // setting about zoom
        candleChart.setTouchEnabled(false);
        candleChart.setPinchZoom(false);
        candleChart.setDoubleTapToZoomEnabled(false);

        candleChart.getAxisRight().setEnabled(true);
        candleChart.getAxisLeft().setEnabled(true);
        candleChart.setNoDataText("");
        candleChart.getLegend().setEnabled(false);

        XAxis xAxis = candleChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setLastLabelDrawable(false);

        // Y Axis
        YAxis yAxisLeft = candleChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawLimitLinesBehindData(false);
        yAxisLeft.setStartAtZero(false);

        YAxis yAxisRight = candleChart.getAxisRight();
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawTopYLabelEntry(true);
        yAxisRight.setStartAtZero(false);
        // Two forced labels fall at the bottom and top of the range.
        yAxisRight.setLabelCount(2, true);
        yAxisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat format = new DecimalFormat("#,##0.00");
                return format.format(value);
            }
        });

        // Uses whatever range the last bar build left; from setupBarChart that is zero, giving the
        // 0 to 100 fallback until updateCandleChart sets it again.
        if (axisMax > 0) {
            yAxisLeft.setAxisMaxValue(axisMax);
            yAxisLeft.setAxisMinValue(axisMin);
            yAxisRight.setAxisMaxValue(axisMax);
            yAxisRight.setAxisMinValue(axisMin);
        } else {
            yAxisLeft.setAxisMaxValue(100f);
            yAxisLeft.setAxisMinValue(0f);
            yAxisRight.setAxisMaxValue(100f);
            yAxisRight.setAxisMinValue(0f);
        }

    }

    /**
     * Refreshes the label chart from the current ChartData, and relies on createBarData having run
     * first so that labels and the axis range are current.
     */
    private void updateCandleChart() {
        Context context = getContext();
        ChartData chartData = null;
        ItemList itemList = AppState.getPreferenceHolder();
        if (itemList != null) {
            chartData = itemList.findItem(currencyCd, timePeriod);
        }
        CandleData candleData = createCandleData(chartData);

        // Auto viewport offset
        candleChart.resetViewPortOffsets();

        YAxis yAxisRight = candleChart.getAxisRight();
        YAxis yAxisLeft = candleChart.getAxisLeft();
        if (axisMax > 0) {
            yAxisRight.setAxisMaxValue(axisMax);
            yAxisRight.setAxisMinValue(axisMin);
            yAxisLeft.setAxisMaxValue(axisMax);
            yAxisLeft.setAxisMinValue(axisMin);
        } else {
            yAxisRight.setAxisMaxValue(100f);
            yAxisRight.setAxisMinValue(0f);
            yAxisLeft.setAxisMaxValue(100f);
            yAxisLeft.setAxisMinValue(0f);
        }

        XAxis xAxis = candleChart.getXAxis();

        xAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
        xAxis.setGridLineWidth(1.0f);
        // Skipping 11 labels between drawn ones puts text at slots 12, 24, 36 and 48, since slot 0
        // is blanked below.
        xAxis.setLabelsToSkip(11);
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                // The first and last of the 60 slots never show text.
                if (index == 0 || index == 59) {
                    return "";
                }
                return original;
            }
        });

        // labels is empty only when no ChartData was found, so the grid is drawn only with data.
        if (labels.isEmpty()) {
            xAxis.setDrawGridLines(false);
            yAxisRight.setDrawGridLines(false);
        } else {
            xAxis.setDrawGridLines(true);
            yAxisRight.setDrawGridLines(true);
        }
        yAxisRight.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
        yAxisRight.setGridLineWidth(1.5f);
        yAxisRight.setDrawLabels(false);
        yAxisLeft.setEnabled(false);

        candleChart.setData(candleData);
        candleChart.setLabel(labels);

    }

    /**
     * Applies the bar chart's and the label chart's fixed styling, then either defers to
     * updateBarChart when ChartData exists for the current keys or shows an empty white chart.
     */
    public void setupBarChart() {
        DebugLog.logEnter();
        Context context = getContext();

        barChart.setHardwareAccelerationEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataText("");
        barChart.setScaleEnabled(true);
        barChart.setDrawGridBackground(false);

        // setting about zoom and move
        barChart.setTouchEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        barChart.getRenderer().setBarSquare(true);

        // With null input this only resets labels and the range; data is null here.
        BarData data = createBarData(null);

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        // X Axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        // Y Axis
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setEnabled(false);

        float maxAxis, minAxis;
        // After that reset axisMax is 0, so this path gives -100 to 100; updateBarChart replaces
        // these limits.
        if (axisMax > 0) {
            yAxisLeft.setAxisMaxValue(axisMax);
            maxAxis = axisMax;
            minAxis = -1 * maxAxis;
        } else {
            yAxisLeft.setAxisMaxValue(100f);
            maxAxis = 100f;
            minAxis = -1 * maxAxis;
        }
        yAxisLeft.setAxisMinValue(minAxis);
        yAxisLeft.setStartAtZero(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawTopYLabelEntry(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(false);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawLabels(false);
        // On a symmetric range the three forced labels fall at the bottom, zero and top.
        yAxisRight.setLabelCount(3, true);

        configureCandleChart();

        ChartData chartData = null;
        ItemList itemList = AppState.getPreferenceHolder();
        if (itemList != null) {
            chartData = itemList.findItem(currencyCd, timePeriod);
        }

        // With data the whole build runs in updateBarChart; otherwise null data and empty labels
        // are set directly and the redraw is posted to the view's message queue.
        if (chartData != null) {
            this.updateBarChart();
        } else {
            barChart.setData(data);
            barChart.setLabel(labels);
            setBackgroundColor(ContextCompat.getColor(context, R.color.common_white));

            post(new Runnable() {
                @Override
                public void run() {
                    barChart.invalidate();
                    candleChart.invalidate();
                }
            });
        }
    }

    /**
     * Animation chart opening.
     *
     * @param duration set animation time millisecond
     */
    public void animateBarChart(int duration) {
        barChart.animateY(duration);
    }

    /**
     * Keys and chart type are stored before setupBarChart, which reads them to look up and build
     * the data.
     */
    public void bindChart(String currencyCd, String timePeriod, int chartType) {
        this.setCurrencyCd(currencyCd);
        this.setTimePeriod(timePeriod);
        this.setChartType(chartType);
        setupBarChart();
    }

    /**
     * Waits for the next global layout, when the bar chart has a height, then gives both charts
     * matching manual viewport offsets; the listener removes itself, so each call runs once. The
     * context must be an Activity or the cast throws.
     */
    public void adjustViewPortOffsets() {
        final ViewTreeObserver viewTreeObserver = barChart.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove this listener after executed
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        barChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        barChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // get display size
                    Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);
                    int offsetY = barChart.getHeight();
                    // A quarter of the height, halved: a 400-pixel chart gives 50-pixel top and
                    // bottom margins.
                    int axisWidth = offsetY / 4 / 2;

                    float offsetLeft = 0f;
                    float offsetRight = 0f;
                    float offsetTop = axisWidth;
                    float offsetBottom = axisWidth;

                    // Adds 5 dp to the bottom offset the bar chart computed itself after
                    // updateBarChart's reset.
                    float barChart_offsetBottom = barChart.getViewPortHandler().offsetBottom() + (int) Utils.convertDpToPixel(5);
                    barChart.setViewPortOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom + barChart_offsetBottom);
                    // offsetTop equals offsetBottom, so the label chart's top offset is 0; with
                    // 50-pixel margins its plot reaches 50 pixels beyond the bar plot at both top
                    // and bottom.
                    candleChart.setViewPortOffsets(offsetLeft, offsetTop - offsetBottom, offsetRight, barChart_offsetBottom);

                    ExchangeBarChartView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            barChart.invalidate();
                            candleChart.invalidate();
                        }
                    });
                }
            });
        }
    }

    /**
     * Rebuilds from the current ChartData: resets the bar offsets to automatic, builds the bar
     * data and range, styles the axes, sets the data, then refreshes the label chart and reapplies
     * the manual offsets after layout.
     */
    public void updateBarChart() {
        barChart.resetViewPortOffsets();

        Context context = getContext();

        ChartData chartData = null;
        ItemList itemList = AppState.getPreferenceHolder();
        if (itemList != null) {
            chartData = itemList.findItem(currencyCd, timePeriod);
        }

        BarData barData = createBarData(chartData);

        YAxis yAxisRight = barChart.getAxisRight();
        YAxis yAxisLeft = barChart.getAxisLeft();
        // Without a range both axes fall back to 0 to 100, unlike the -100 to 100 set in
        // setupBarChart.
        if (axisMax > 0) {
            yAxisRight.setAxisMaxValue(axisMax);
            yAxisRight.setAxisMinValue(axisMin);
            yAxisLeft.setAxisMaxValue(axisMax);
            yAxisLeft.setAxisMinValue(axisMin);
        } else {
            yAxisRight.setAxisMaxValue(100f);
            yAxisRight.setAxisMinValue(0f);
            yAxisLeft.setAxisMaxValue(100f);
            yAxisLeft.setAxisMinValue(0f);
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setLabelsToSkip(11);
        xAxis.setDrawGridLines(false);
        // Right-axis grid lines are drawn only when bar data exists.
        if (barData == null) {
            yAxisRight.setDrawGridLines(false);
        } else {
            yAxisRight.setDrawGridLines(true);
        }
        yAxisRight.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
        yAxisRight.setGridLineWidth(1.5f);
        yAxisRight.setLabelCircleDrawable(true);
        yAxisRight.setDrawLabels(false);
        yAxisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return formatAxisValue(value);
            }
        });

        barChart.setData(barData);
        // Must come before updateCandleChart, which replaces labels with the date labels.
        barChart.setLabel(labels);
        setBackgroundColor(ContextCompat.getColor(context,
                barData == null
                        ? R.color.common_white
                        : R.color.tf0400_line_chart_background));

        // Runs after createBarData because createCandleData reads the labels and axis range it
        // left.
        updateCandleChart();

        post(new Runnable() {
            @Override
            public void run() {
                barChart.invalidate();
                candleChart.invalidate();
            }
        });

        // Offsets were reset at the start; this reapplies the manual ones once layout completes.
        this.adjustViewPortOffsets();

    }

    public String getCurrencyCd() {
        return currencyCd;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    /**
     * Only stores the type; the charts change on the next updateBarChart or bindChart.
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

}
