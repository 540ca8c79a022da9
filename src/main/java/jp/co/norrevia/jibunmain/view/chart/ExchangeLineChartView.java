/*
 * Draws one of five indicator charts in an inflated layout that holds a LineChart plus TextViews
 * showing the top and bottom values. configure stores the currency code, period and chart type,
 * then calls refreshChart, which styles the chart and, when AppState's preference holder has a
 * ChartData for that code and period, hands over to reloadChart. reloadChart runs buildLineData,
 * which picks one builder by chartType to map at most 60 points onto a fixed 60-slot x axis, and
 * then fills the shared range fields. updateAxisLabels reads those fields to set axis bounds and
 * label texts, so it must run after the build. alignValueLabels then waits for layout to size the
 * chart and places the value labels beside it.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.ChartData;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Needs an Activity as its context once reloadChart runs, because alignValueLabels casts
 * getContext() to Activity. Every method touches views, and Android allows view changes only on
 * the UI thread.
 */
public class ExchangeLineChartView extends LinearLayout {

    private LineChart lineChart;
    /**
     * Label list handed to lineChart.setLabel; every builder, and buildLineData itself, replaces
     * it with a new list.
     */
    private ArrayList<String> labels;

    private String currencyCd;
    private String timePeriod;

    /**
     * Bounds shown in maxValueText and minValueText, set by computeRangeBounds; null until a build
     * returns data, and null for an unknown chart type.
     */
    private BigDecimal maxValue;
    private BigDecimal minValue;
    /**
     * Float bounds the y axes are fitted to, set by computeYRange. buildLineData resets both to 0,
     * and updateAxisLabels treats rangeMax <= 0 as no data and falls back to a 0 to 100 axis.
     */
    private float rangeMax;
    private float rangeMin;

    // 0: moving average lines, 1: Bollinger bands, 2: RSI, 3: MACD, 4: stochastics
    private int chartType;
    /**
     * Read only by alignValueLabels: true puts 2 shared rows instead of 4 into the row-height
     * divisor, which makes each padding row taller.
     */
    private boolean bottomChartFlag;
    private TextView maxValueText;
    private TextView minValueText;
    private TextView minValueMark;
    /**
     * Shown only for MACD, RSI and stochastics when a build returns data, and hidden otherwise.
     */
    private RelativeLayout yLabelArea;

    public ExchangeLineChartView(Context context) {
        this(context, null);
    }

    public ExchangeLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor nothing is inflated and every view field stays null, so no other
        // method may be called there.
        if (isInEditMode()) return;
        View view = LayoutInflater.from(context).inflate(R.layout.tf0400_linechart, this);
        this.lineChart = (LineChart) view.findViewById(R.id.LINE_CHART);
        this.maxValueText = (TextView) view.findViewById(R.id.LINE_CHART_MAXVALUE);
        this.minValueText = (TextView) view.findViewById(R.id.LINE_CHART_MINVALUE);
        this.yLabelArea = (RelativeLayout)view.findViewById(R.id.LINE_CHART_YLABEL_AREA);
        this.minValueMark = (TextView) view.findViewById(R.id.LINE_CHART_MINVALUE_MARK);
        // -1 matches no case in buildLineData, so the chart stays empty until setChartType or
        // configure sets a real type.
        chartType = -1;
        bottomChartFlag = false;
    }

    public String getCurrencyCd() {
        return this.currencyCd;
    }

    public String getTimePeriod() {
        return this.timePeriod;
    }

    public void setBottomChartFlag(boolean b) {
        bottomChartFlag = b;
    }

    public void setChartType(int type) {
        this.chartType = type;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * Builds the Bollinger chart: the middle SMA line plus the inner and outer upper and lower
     * bands, each as its own data set. Returns null when chartData is null; otherwise it returns a
     * LineData, which has no sets if every value is blank or null.
     */
    private LineData buildBollingerData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        ArrayList<Entry> smaValueList = null;
        ArrayList<Entry> singlePlusValueList = null;
        ArrayList<Entry> singleMinusValueList = null;
        ArrayList<Entry> doublePlusValueList = null;
        // Each source list must have at least as many items as getDates(), or get(i) will
        // throw.
        ArrayList<Entry> doubleMinusValueList = null;
        labels = new ArrayList<String>();
        ArrayList<String> xValues = new ArrayList<String>();
        LineData data = null;

        if (chartData != null) {
            smaValueList = new ArrayList<Entry>();
            singlePlusValueList = new ArrayList<Entry>();
            singleMinusValueList = new ArrayList<Entry>();
            doublePlusValueList = new ArrayList<Entry>();
            doubleMinusValueList = new ArrayList<Entry>();

            // At most 60 points are plotted; with more dates only indices 0 to 59 are read and the
            // rest are ignored.
            int dataSize = chartData.getDates().size();
            if (dataSize >= 60) {
                dataSize = 60;
            }
            ArrayList<String> smaReverse = new ArrayList<String>();
            ArrayList<Double> singlePlusReverse = new ArrayList<Double>();
            ArrayList<Double> singleMinusReverse = new ArrayList<Double>();
            ArrayList<Double> doublePlusReverse = new ArrayList<Double>();
            ArrayList<Double> doubleMinusReverse = new ArrayList<Double>();

            for (int i = 0; i < dataSize; i++) {
                smaReverse.add(chartData.getSmaList().get(i));
                singlePlusReverse.add(chartData.getUpperBand().get(i));
                singleMinusReverse.add(chartData.getLowerBand().get(i));
                doublePlusReverse.add(chartData.getUpperBand2().get(i));
                doubleMinusReverse.add(chartData.getLowerBand2().get(i));
            }
            // Reversing puts source index 0 last, so after the shift below it lands on x position
            // 59 at the right edge.
            Collections.reverse(smaReverse);
            Collections.reverse(singlePlusReverse);
            Collections.reverse(singleMinusReverse);
            Collections.reverse(doublePlusReverse);
            Collections.reverse(doubleMinusReverse);
            // Sixty blank x labels fix the axis width whatever the point count, so a short series
            // occupies only the right-hand slots.
            for (int i = 0; i < 60; i++) {
                xValues.add(0, "");
            }

            // the values fill the last slots of the 60 x positions
            int spaceCount = 60 - dataSize;
            // Here 60 - spaceCount equals dataSize. Example: 45 dates give spaceCount 15; reversed
            // index 0 (source index 44) goes to x 15 and reversed index 44 (source index 0) goes
            // to x 59, leaving x 0 to 14 empty. Entries are inserted at the front, so each list
            // ends up ordered by descending x.
            for (int i = 0; i < 60 - spaceCount; i++) {
                // A blank SMA string or a null band value just drops that point, so a gap has no
                // entry rather than a zero.
                if (!smaReverse.get(i).isEmpty()) {
                    smaValueList.add(0, new Entry(new BigDecimal(smaReverse.get(i)).floatValue(), spaceCount + i));
                }
                if (singlePlusReverse.get(i) != null) {
                    singlePlusValueList.add(0, new Entry(singlePlusReverse.get(i).floatValue(), spaceCount + i));
                }
                if (singleMinusReverse.get(i) != null) {
                    singleMinusValueList.add(0, new Entry(singleMinusReverse.get(i).floatValue(), spaceCount + i));
                }
                if (doublePlusReverse.get(i) != null) {
                    doublePlusValueList.add(0, new Entry(doublePlusReverse.get(i).floatValue(), spaceCount + i));
                }
                if (doubleMinusReverse.get(i) != null) {
                    doubleMinusValueList.add(0, new Entry(doubleMinusReverse.get(i).floatValue(), spaceCount + i));
                }
            }

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

            // A set is added only when it has points; the two single-sigma sets share one color
            // and the two double-sigma sets share another.
            if (!smaValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(smaValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_bb_sma));
                sets.add(lineDataSet);
            }

            if (!singlePlusValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(singlePlusValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_bb_single_sigma));
                sets.add(lineDataSet);
            }
            if (!singleMinusValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(singleMinusValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_bb_single_sigma));
                sets.add(lineDataSet);
            }

            if (!doublePlusValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(doublePlusValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_bb_double_sigma));
                sets.add(lineDataSet);
            }
            if (!doubleMinusValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(doubleMinusValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_bb_double_sigma));
                sets.add(lineDataSet);
            }
            // The LineData is non-null even with no sets, so buildLineData still computes ranges
            // for it.
            data = new LineData(xValues, sets);
        }

        return data;
    }

    /**
     * Sets maxValue and minValue for the text labels, by chart type, from the full ChartData. For
     * the moving-average and Bollinger types it starts from the price high and low and widens the
     * range to every line and outer band. For MACD it builds a range symmetric about zero, and for
     * RSI and stochastics it fixes the range at 0 to 1.
     */
    private void computeRangeBounds(ChartData chartData) {
        BigDecimal maxHigh = findMaxHigh(chartData);
        BigDecimal minLow = findMinLow(chartData);
        switch (this.chartType) {
            case 0:
            case 1: {
                BigDecimal maxV = maxHigh;
                BigDecimal minV = minLow;

                // Loops over every date, not only the first 60 that are plotted, so a value
                // outside the visible window can still move the labels.
                for (int i = 0; i < chartData.getDates().size(); i++) {
                    if (!chartData.getLongLineList().get(i).isEmpty()) {
                        BigDecimal longV = new BigDecimal(String.valueOf(chartData.getLongLineList().get(i)));
                        maxV = maxOf(maxV, longV);
                        minV = minOf(minV, longV);
                    }
                    if (!chartData.getMediumLineList().get(i).isEmpty()) {
                        BigDecimal mediumV = new BigDecimal(String.valueOf(chartData.getMediumLineList().get(i)));
                        maxV = maxOf(maxV, mediumV);
                        minV = minOf(minV, mediumV);
                    }
                    if (!chartData.getShortLineList().get(i).isEmpty()) {
                        BigDecimal shortV = new BigDecimal(String.valueOf(chartData.getShortLineList().get(i)));
                        maxV = maxOf(maxV, shortV);
                        minV = minOf(minV, shortV);
                    }
                    // The outer upper band can only raise the maximum, and the outer lower band
                    // can only lower the minimum.
                    if (chartData.getUpperBand2().get(i) != null) {
                        BigDecimal sigmaPlusV = new BigDecimal(String.valueOf(chartData.getUpperBand2().get(i)));
                        maxV = maxOf(maxV, sigmaPlusV);
                    }
                    if (chartData.getLowerBand2().get(i) != null) {
                        BigDecimal sigmaMinusV = new BigDecimal(String.valueOf(chartData.getLowerBand2().get(i)));
                        minV = minOf(minV, sigmaMinusV);
                    }
                }

                maxValue = maxV;
                minValue = minV;
                break;
            }
            case 3:
                BigDecimal minV = null;
                BigDecimal maxV = null;

                // Takes absolute values of MACD, signal and difference, so maxV ends as the
                // largest magnitude; with no values at all, both bounds stay null.
                for (int i = 0; i < chartData.getDates().size(); i++) {
                    if (!chartData.getMacdList().get(i).isEmpty()) {
                        BigDecimal v = new BigDecimal(String.valueOf(chartData.getMacdList().get(i))).abs();
                        maxV = maxOf(maxV, v);
                    }
                    if (!chartData.getSignalList().get(i).isEmpty()) {
                        BigDecimal v = new BigDecimal(String.valueOf(chartData.getSignalList().get(i))).abs();
                        maxV = maxOf(maxV, v);
                    }
                    if (chartData.getDifferences().get(i) != null) {
                        BigDecimal v = new BigDecimal(String.valueOf(Math.abs(chartData.getDifferences().get(i).doubleValue())));
                        maxV = maxOf(maxV, v);
                    }
                }
                // symmetric around zero
                if (maxV != null) {
                    minV = (new BigDecimal("-1")).multiply(maxV);
                }
                maxValue = maxV;
                minValue = minV;
                break;
            case 2:
            case 4:
                // These are the minV and maxV declared under case 3; a switch body is a single
                // scope in Java, so these cases assign them without declaring them again.
                maxV = new BigDecimal("1.0");
                minV = new BigDecimal("0.0");
                maxValue = maxV;
                minValue = minV;
                break;
            default:
                // Any other type leaves no label bounds.
                maxValue = null;
                minValue = null;
        }
    }

    /**
     * Sets rangeMax and rangeMin, the float bounds the axes are fitted to. Starts from the
     * extremes of the plotted data sets, then widens them by chart type with the price range and
     * with series that belong to the other overlay chart.
     */
    private void computeYRange(LineData data, ChartData chartData) {
        final float deFaultRange = 0.0f;
        rangeMax = deFaultRange;
        rangeMin = deFaultRange;
        // getYMax and getYMin cover only the up to 60 points in the built data sets.
        float maxV = data.getYMax();
        float minV = data.getYMin();
        BigDecimal maxPrice = findMaxHigh(chartData);
        BigDecimal minPrice = findMinLow(chartData);
        BigDecimal curMax = new BigDecimal(String.valueOf(maxV));
        BigDecimal curMin = new BigDecimal(String.valueOf(minV));


        switch (this.chartType) {
            case 0:
                // also covers the outer Bollinger band values
                for (int i = 0; i < chartData.getDates().size(); i++) {
                    // The price extremes are folded in inside the loop, so with no dates they are
                    // never applied and only the plotted range counts.
                    curMax = maxOf(curMax, maxPrice);
                    curMin = minOf(curMin, minPrice);

                    if (chartData.getUpperBand2().get(i) != null) {
                        BigDecimal sigmaPlusV = new BigDecimal(String.valueOf(chartData.getUpperBand2().get(i)));
                        curMax = maxOf(curMax, sigmaPlusV);
                    }
                    if (chartData.getLowerBand2().get(i) != null) {
                        BigDecimal sigmaMinusV = new BigDecimal(String.valueOf(chartData.getLowerBand2().get(i)));
                        curMin = minOf(curMin, sigmaMinusV);
                    }
                }
                maxV = curMax.floatValue();
                minV = curMin.floatValue();
                break;
            case 1:
                // also covers the moving average lines
                for (int i = 0; i < chartData.getDates().size(); i++) {
                    curMax = maxOf(curMax, maxPrice);
                    curMin = minOf(curMin, minPrice);

                    if (!chartData.getLongLineList().get(i).isEmpty()) {
                        BigDecimal longV = new BigDecimal(chartData.getLongLineList().get(i));
                        curMax = maxOf(curMax, longV);
                        curMin = minOf(curMin, longV);
                    }
                    if (!chartData.getMediumLineList().get(i).isEmpty()) {
                        BigDecimal mediumV = new BigDecimal(String.valueOf(chartData.getMediumLineList().get(i)));
                        curMax = maxOf(curMax, mediumV);
                        curMin = minOf(curMin, mediumV);
                    }
                    if (!chartData.getShortLineList().get(i).isEmpty()) {
                        BigDecimal shortV = new BigDecimal(String.valueOf(chartData.getShortLineList().get(i)));
                        curMax = maxOf(curMax, shortV);
                        curMin = minOf(curMin, shortV);
                    }
                }
                maxV = curMax.floatValue();
                minV = curMin.floatValue();
                break;
            case 2:
            case 4:
                // RSI and stochastic values get a fixed 0 to 1 scale, whatever the data holds.
                maxV = 1.0f;
                minV = deFaultRange;
                break;
            case 3:
                // Example: plotted max 0.3 and min -0.5 give curMax 0.5; a difference of -0.7
                // raises it to 0.7, so the range becomes -0.7 to 0.7.
                curMax = maxOf(new BigDecimal(String.valueOf(Math.abs(maxV))), new BigDecimal(String.valueOf(Math.abs(minV))));
                for (int i = 0; i < chartData.getDates().size(); i++) {
                    if (chartData.getDifferences().get(i) != null) {
                        BigDecimal v = new BigDecimal(String.valueOf(Math.abs(chartData.getDifferences().get(i).doubleValue())));
                        curMax = maxOf(curMax, v);
                    }
                }
                maxV = curMax.floatValue();
                minV = curMax.multiply(new BigDecimal("-1.0")).floatValue();
                break;
        }
        // Unlisted types keep the plotted extremes, but buildLineData calls this only with data,
        // which unlisted types never produce.
        rangeMax = maxV;
        rangeMin = minV;
    }

    /**
     * Single build entry point: resets every shared range field and the label list, picks one
     * builder by chartType, and fills the ranges only when that builder returns data. A null
     * chartData or an unknown type therefore leaves rangeMax at 0, which updateAxisLabels treats
     * as no data.
     */
    private LineData buildLineData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        LineData data = null;
        rangeMax = 0.0f;
        rangeMin = 0.0f;
        maxValue = null;
        minValue = null;
        labels = new ArrayList<String>();

        switch (this.chartType) {
            case 0:
                data = buildLongMediumShortData(chartData);
                break;
            case 1:
                data = buildBollingerData(chartData);
                break;
            case 3:
                data = buildMacdData(chartData);
                break;
            case 2:
                data = buildRsiData(chartData);
                break;
            case 4:
                data = buildStochasticData(chartData);
                break;
        }

        // The two range steps write separate fields and neither reads the other's, so their order
        // here doesn't matter; both must finish before updateAxisLabels runs.
        if (data != null) {
            computeYRange(data, chartData);
            computeRangeBounds(chartData);
        }

        return data;
    }

    /**
     * Builds the MACD chart from the MACD and signal string lists, in the same 60-slot layout as
     * the other builders; a blank string leaves a gap.
     */
    private LineData buildMacdData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        ArrayList<Entry> macdValueList = null;
        ArrayList<Entry> signalLineValueList = null;
        labels = new ArrayList<String>();
        ArrayList<String> xValues = new ArrayList<String>();
        LineData data = null;

        if (chartData != null) {
            macdValueList = new ArrayList<Entry>();
            signalLineValueList = new ArrayList<Entry>();
            int dataSize = chartData.getDates().size();
            if (dataSize >= 60) {
                dataSize = 60;
            }
            ArrayList<String> macdReverse = new ArrayList<String>();
            ArrayList<String> signalReverse = new ArrayList<String>();

            for (int i = 0; i < dataSize; i++) {
                macdReverse.add(chartData.getMacdList().get(i));
                signalReverse.add(chartData.getSignalList().get(i));
            }
            Collections.reverse(macdReverse);
            Collections.reverse(signalReverse);
            for (int i = 0; i < 60; i++) {
                xValues.add(0, "");
            }
            int spaceCount = 60 - dataSize;
            for (int i = 0; i < 60 - spaceCount; i++) {
                if (!macdReverse.get(i).isEmpty()) {
                    macdValueList.add(0, new Entry(new BigDecimal(macdReverse.get(i)).floatValue(), spaceCount + i));
                }
                if (!signalReverse.get(i).isEmpty()) {
                    signalLineValueList.add(0, new Entry(new BigDecimal(signalReverse.get(i)).floatValue(), spaceCount + i));
                }
            }

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

            // The signal set goes into the list before the MACD set, and each is skipped when it
            // has no points.
            if (!signalLineValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(signalLineValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_macd_signal_line));
                sets.add(lineDataSet);
            }

            if (!macdValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(macdValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_macd_line));
                sets.add(lineDataSet);
            }
            data = new LineData(xValues, sets);
        }
        return data;
    }

    /**
     * Builds the moving-average chart from the long, medium and short line string lists, each as
     * its own set in the 60-slot layout; a blank string leaves a gap.
     */
    private LineData buildLongMediumShortData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        ArrayList<Entry> longValueList = null;
        ArrayList<Entry> mediumValueList = null;
        ArrayList<Entry> shortValueList = null;
        labels = new ArrayList<String>();
        ArrayList<String> xValues = new ArrayList<String>();
        LineData data = null;

        if (chartData != null) {
            longValueList = new ArrayList<Entry>();
            mediumValueList = new ArrayList<Entry>();
            shortValueList = new ArrayList<Entry>();
            int dataSize = chartData.getDates().size();
            if (dataSize >= 60) {
                dataSize = 60;
            }
            ArrayList<String> longReverse = new ArrayList<String>();
            ArrayList<String> mediumReverse = new ArrayList<String>();
            ArrayList<String> shortReverse = new ArrayList<String>();

            for (int i = 0; i < dataSize; i++) {
                longReverse.add(chartData.getLongLineList().get(i));
                mediumReverse.add(chartData.getMediumLineList().get(i));
                shortReverse.add(chartData.getShortLineList().get(i));
            }
            Collections.reverse(longReverse);
            Collections.reverse(mediumReverse);
            Collections.reverse(shortReverse);
            for (int i = 0; i < 60; i++) {
                xValues.add(0, "");
            }

            int spaceCount = 60 - dataSize;
            for (int i = 0; i < 60 - spaceCount; i++) {
                if (!longReverse.get(i).isEmpty()) {
                    longValueList.add(0, new Entry(new BigDecimal(longReverse.get(i)).floatValue(), spaceCount + i));
                }
                if (!mediumReverse.get(i).isEmpty()) {
                    mediumValueList.add(0, new Entry(new BigDecimal(mediumReverse.get(i)).floatValue(), spaceCount + i));
                }
                if (!shortReverse.get(i).isEmpty()) {
                    shortValueList.add(0, new Entry(new BigDecimal(shortReverse.get(i)).floatValue(), spaceCount + i));
                }
            }

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

            // Sets are added in the order short, medium, long; each is skipped when it has no
            // points.
            if (!shortValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(shortValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_long_line));
                sets.add(lineDataSet);
            }

            if (!mediumValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(mediumValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_medium_line));
                sets.add(lineDataSet);
            }

            if (!longValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(longValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_short_line));
                sets.add(lineDataSet);
            }

            data = new LineData(xValues, sets);
        }

        return data;
    }

    /**
     * Builds the RSI chart as one set from the RSI string list; computeYRange fixes its axis at 0
     * to 1 regardless of the values.
     */
    private LineData buildRsiData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        ArrayList<Entry> rsiValueList = null;
        labels = new ArrayList<String>();
        ArrayList<String> xValues = new ArrayList<String>();
        LineData data = null;
        if (chartData != null) {
            rsiValueList = new ArrayList<Entry>();
            int dataSize = chartData.getDates().size();
            if (dataSize >= 60) {
                dataSize = 60;
            }

            ArrayList<String> rsiReverse = new ArrayList<String>();
            for (int i = 0; i < dataSize; i++) {
                rsiReverse.add(chartData.getRsiList().get(i));
            }
            Collections.reverse(rsiReverse);

            for (int i = 0; i < 60; i++) {
                xValues.add(0, "");
            }

            int spaceCount = 60 - dataSize;
            for (int i = 0; i < 60 - spaceCount; i++) {
                if (!rsiReverse.get(i).isEmpty()) {
                    rsiValueList.add(0, new Entry(new BigDecimal(rsiReverse.get(i)).floatValue(), spaceCount + i));
                }
            }

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

            if (!rsiValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(rsiValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_rsi_line));
                sets.add(lineDataSet);
            }
            data = new LineData(xValues, sets);
        }

        return data;
    }

    /**
     * Builds the stochastic chart from the K and D string lists, with D added before K; like RSI,
     * its axis is fixed at 0 to 1.
     */
    private LineData buildStochasticData(ChartData chartData) {
        DebugLog.logEnter();
        Context context = getContext();
        ArrayList<Entry> kValueList = null;
        ArrayList<Entry> dValueList = null;
        labels = new ArrayList<String>();
        ArrayList<String> xValues = new ArrayList<String>();
        LineData data = null;
        if (chartData != null) {
            kValueList = new ArrayList<Entry>();
            dValueList = new ArrayList<Entry>();
            int dataSize = chartData.getDates().size();
            if (dataSize >= 60) {
                dataSize = 60;
            }
            ArrayList<String> kReverse = new ArrayList<String>();
            ArrayList<String> dReverse = new ArrayList<String>();

            for (int i = 0; i < dataSize; i++) {
                kReverse.add(chartData.getStochasticKList().get(i));
                dReverse.add(chartData.getStochasticDList().get(i));
            }
            Collections.reverse(kReverse);
            Collections.reverse(dReverse);
            for (int i = 0; i < 60; i++) {
                xValues.add(0, "");
            }

            int spaceCount = 60 - dataSize;
            for (int i = 0; i < 60 - spaceCount; i++) {
                if (!kReverse.get(i).isEmpty()) {
                    kValueList.add(0, new Entry(new BigDecimal(kReverse.get(i)).floatValue(), spaceCount + i));
                }
                if (!dReverse.get(i).isEmpty()) {
                    dValueList.add(0, new Entry(new BigDecimal(dReverse.get(i)).floatValue(), spaceCount + i));
                }
            }

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
            if (!dValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(dValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_stc_d_line));
                sets.add(lineDataSet);
            }
            if (!kValueList.isEmpty()) {
                LineDataSet lineDataSet = new LineDataSet(kValueList, "");
                styleDataSet(lineDataSet, androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_stc_k_line));
                sets.add(lineDataSet);
            }
            data = new LineData(xValues, sets);
        }
        return data;
    }

    /**
     * Shared look for every set: line width 1.2, a filled area, straight segments, no point
     * circles and no value text.
     */
    private void styleDataSet(LineDataSet dataSet, int color) {
        dataSet.setLineWidth(1.2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillFormatter(null);
        dataSet.setDrawCubic(false);
        dataSet.setCircleRadius(0f);
        dataSet.setDrawValues(false);
        dataSet.setColor(color);
    }

    /**
     * Highest non-blank high price over all dates. Starts from -Float.MAX_VALUE so any real high
     * beats it; if there is none, or chartData is null, that start value is returned.
     */
    private BigDecimal findMaxHigh(ChartData chartData) {
        BigDecimal result = new BigDecimal(String.valueOf(-Float.MAX_VALUE));
        if (chartData != null) {
            for (int i = 0; i < chartData.getDates().size(); i++) {
                if (!chartData.getHighList().get(i).isEmpty()) {
                    BigDecimal v = new BigDecimal(String.valueOf(chartData.getHighList().get(i)));
                    if (result.compareTo(v) < 0) {
                        result = v;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lowest non-blank low price over all dates, mirroring findMaxHigh with Float.MAX_VALUE as
     * both the start and the fallback.
     */
    private BigDecimal findMinLow(ChartData chartData) {
        BigDecimal result = new BigDecimal(String.valueOf(Float.MAX_VALUE));
        if (chartData != null) {
            for (int i = 0; i < chartData.getDates().size(); i++) {
                if (!chartData.getLowList().get(i).isEmpty()) {
                    BigDecimal v = new BigDecimal(String.valueOf(chartData.getLowList().get(i)));
                    if (result.compareTo(v) > 0) {
                        result = v;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Larger of two values, where null means absent: maxOf(null, 5) and maxOf(5, null) are both 5,
     * maxOf(null, null) is null, and for equal values a is returned.
     */
    private BigDecimal maxOf(BigDecimal a, BigDecimal b) {
        if ((a != null && b != null && a.compareTo(b) < 0)
                || (a == null && b != null)) {
            return b;
        }
        return a;
    }

    /**
     * Smaller of two values, with the same null rules as maxOf: minOf(null, 2) and minOf(2, null)
     * both give 2.
     */
    private BigDecimal minOf(BigDecimal a, BigDecimal b) {
        if ((a != null && b != null && a.compareTo(b) > 0)
                || (a == null && b != null)) {
            return b;
        }
        return a;
    }

    /**
     * Applies the fixed chart styling, puts the ranges and labels into their no-data state, and
     * then either redraws from stored data through reloadChart or shows an empty chart.
     */
    public void refreshChart() {
        DebugLog.logEnter();
        Context context = getContext();

        this.lineChart.setHardwareAccelerationEnabled(false);
        this.lineChart.setDescription("");
        this.lineChart.setNoDataText("");
        this.lineChart.setScaleEnabled(true);
        this.lineChart.setDrawGridBackground(false);
        this.lineChart.setTouchEnabled(false);
        this.lineChart.setPinchZoom(false);
        this.lineChart.setDoubleTapToZoomEnabled(false);
        this.lineChart.setLineGradientFrom(androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_background));
        this.lineChart.setLineGradientTo(androidx.core.content.ContextCompat.getColor(context, R.color.tf0400_line_chart_background));
        this.lineChart.setBarLineChartFlag(true);
        // With null input every builder returns null, so data is always null here and this call
        // only resets the range fields and the label list.
        LineData data = buildLineData(null);
        this.lineChart.getLegend().setEnabled(false);
        XAxis xAxis = this.lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        YAxis yAxisLeft = this.lineChart.getAxisLeft();
        yAxisLeft.setEnabled(false);
        yAxisLeft.setStartAtZero(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawTopYLabelEntry(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(false);
        YAxis yAxisRight = this.lineChart.getAxisRight();
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawLabels(false);
        // Forces exactly three labels on the right axis, spread evenly between its bounds.
        yAxisRight.setLabelCount(3, true);

        // rangeMax was just reset to 0, so this sets the 0 to 100 fallback axis and the zero label
        // texts.
        updateAxisLabels();

        // data is null here, so types 2, 3 and 4 fall through to default and the label area is
        // hidden; reloadChart may show it again.
        switch (this.chartType) {
            case 3:
            case 2:
            case 4:
                if (data != null) {
                    this.yLabelArea.setVisibility(VISIBLE);
                    break;
                }
            default:
                this.yLabelArea.setVisibility(GONE);
                break;
        }
        boolean isPrefence = false;
        // The lookup uses currencyCd and timePeriod, so both must be set first, as configure does.
        ItemList itemList = AppState.getPreferenceHolder();
        if (itemList != null) {
            ChartData chartData = itemList.findItem(currencyCd, timePeriod);
            if (chartData != null) {
                isPrefence = true;
                reloadChart();
            }
        }
        // With no stored data, the chart gets the null data and shows the empty no-data text set
        // above.
        if (!isPrefence) {
            this.lineChart.setData(data);
            this.lineChart.setLabel(labels);

            // The redraw is posted so it runs after the current UI message, once the new data is
            // in place.
            post(new Runnable() {
                @Override
                public void run() {
                    lineChart.invalidate();
                }
            });
        }
    }

    /**
     * Animates the y axis over duration milliseconds.
     */
    public void animateChart(int duration) {
        this.lineChart.animateY(duration);
    }

    /**
     * Usual entry point: the three setters must run before refreshChart, which looks up the stored
     * data by currency and period.
     */
    public void configure(String currency, String period, int chartType) {
        setCurrencyCd(currency);
        setTimePeriod(period);
        setChartType(chartType);
        refreshChart();
    }

    /**
     * Positions the chart viewport and the two value labels once layout has sized the chart,
     * because widths and heights read before layout are 0. The listener is registered only if the
     * observer is alive, and it removes itself on its first call, so each call of this method
     * adjusts once.
     */
    public void alignValueLabels() {
        ViewTreeObserver vto = this.lineChart.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Older versions offer only the deprecated removal method; removing the
                    // listener first keeps later layout passes from running this again.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        lineChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        lineChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Throws ClassCastException unless the view was created with an Activity
                    // context.
                    Activity activity = (Activity) getContext();
                    activity.getWindowManager().getDefaultDisplay().getSize(new Point());

                    // The height is split into sharedRows + 2 rows, and half a row is used as
                    // padding. Example: height 600 with bottomChartFlag false gives 600 / 6 / 2 =
                    // 50 px; with it true, 600 / 4 / 2 = 75 px, using integer division.
                    int sharedRows = bottomChartFlag ? 2 : 4;
                    int rowHeight = lineChart.getHeight() / (sharedRows + 2) / 2;

                    // Keeps the chart's current bottom offset and adds 5 dp, truncated to whole
                    // pixels.
                    float bottomOffset = lineChart.getViewPortHandler().offsetBottom() + (int) Utils.convertDpToPixel(5f);
                    // Leaves half a row of space above the plot and half a row plus bottomOffset
                    // below it, with no side offsets.
                    lineChart.setViewPortOffsets(0, rowHeight + 0.f, 0, bottomOffset + rowHeight);

                    // The width is divided into 59 gaps between the 60 x slots, and the labels
                    // line up 11.5 gaps from the left. Example: width 590 gives 10 px gaps, 110 px
                    // for 11 of them, and leftPadding 115.
                    float yLabelWidthCluster = lineChart.getViewPortHandler().getChartWidth() / 59f * 11;
                    int leftPadding = (int) (yLabelWidthCluster + lineChart.getViewPortHandler().getChartWidth() / 59f / 2);
                    // This value goes into the third argument of setMargins, the right margin, as
                    // minValueMarginLeft does below; it subtracts the widths of the mark and the
                    // text from leftPadding.
                    int maxValueTextMarginLeft = leftPadding - minValueMark.getWidth() - maxValueText.getWidth();

                    int margin = (int) Utils.convertDpToPixel(2.5f);
                    // Puts the max label's top 2.5 dp above the top of the plot area.
                    int maxValueTextMarginTop = rowHeight - margin;
                    ViewGroup.MarginLayoutParams maxValueMarginParams = (ViewGroup.MarginLayoutParams) maxValueText.getLayoutParams();
                    maxValueMarginParams.setMargins(maxValueMarginParams.leftMargin, maxValueTextMarginTop, maxValueTextMarginLeft, maxValueMarginParams.bottomMargin);
                    maxValueText.setLayoutParams(maxValueMarginParams);

                    // Used as the bottom margin, the fourth argument of setMargins: the bottom
                    // offset plus half a row, minus the label height, plus 2.5 dp.
                    int minValueMarginTop = (int) (bottomOffset + rowHeight) - minValueText.getHeight() + margin;
                    int minValueMarginLeft = leftPadding - minValueMark.getWidth() - minValueText.getWidth();
                    ViewGroup.MarginLayoutParams minValueMarginParams = (ViewGroup.MarginLayoutParams) minValueText.getLayoutParams();
                    minValueMarginParams.setMargins(minValueMarginParams.leftMargin, minValueMarginParams.topMargin, minValueMarginLeft, minValueMarginTop);
                    minValueText.setLayoutParams(minValueMarginParams);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            lineChart.invalidate();
                        }
                    });
                }
            });
        }
    }

    /**
     * Rebuilds the chart from the stored ChartData for currencyCd and timePeriod, refits the axes
     * and labels, shows the data and then realigns the labels.
     */
    public void reloadChart() {
        // Turns off the custom offsets set by alignValueLabels before the data changes.
        this.lineChart.resetViewPortOffsets();
        LineData data;
        ItemList itemList = AppState.getPreferenceHolder();
        if (itemList != null) {
            // When findItem returns null, buildLineData returns null and the ranges stay in their
            // no-data state.
            data = buildLineData(itemList.findItem(currencyCd, timePeriod));
        } else {
            data = buildLineData(null);
        }
        // Must follow buildLineData, because it reads the range fields that the build just wrote.
        updateAxisLabels();
        YAxis yAxisRight = this.lineChart.getAxisRight();
        XAxis xAxis = this.lineChart.getXAxis();
        xAxis.setLabelsToSkip(11);
        xAxis.setDrawGridLines(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setLabelCircleDrawable(true);
        yAxisRight.setDrawLabels(false);
        final ExchangeLineChartView self = this;
        // Right-axis values use the same per-type formatting as the text labels; self refers to
        // the view because this inside the anonymous class is the formatter.
        yAxisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return self.formatValue(value);
            }
        });

        // The label area appears only for types 2, 3 and 4 with data; without data those cases
        // fall through to default, which hides it.
        switch (this.chartType) {
            case 3:
            case 2:
            case 4:
                if (data != null) {
                    this.yLabelArea.setVisibility(VISIBLE);
                    break;
                }
            default:
                this.yLabelArea.setVisibility(GONE);
                break;
        }

        this.lineChart.setData(data);
        this.lineChart.setLabel(labels);

        post(new Runnable() {
            @Override
            public void run() {
                lineChart.invalidate();
            }
        });

        // Alignment waits for the next layout, which sizes the chart with the data just set.
        alignValueLabels();
    }

    /**
     * Fits both y axes around rangeMax and rangeMin with a small padding and writes the texts of
     * maxValueText and minValueText.
     */
    private void updateAxisLabels() {
        YAxis yAxisRight = this.lineChart.getAxisRight();
        YAxis yAxisLeft = this.lineChart.getAxisLeft();
        if (rangeMax > 0) {
            final float paddingFactor = 0.00375f;
            float curPlus = Math.abs(rangeMax);
            float curMinus = Math.abs(rangeMin);
            float yBound = 0.0f;
            // The padding is 0.375% of |rangeMax| - |rangeMin|, the same at both ends. Example: a
            // range of 100 to 110 gives 0.00375 * 10 = 0.0375, so the axes span 99.9625 to
            // 110.0375.
            float intervalPlus = Math.abs(paddingFactor * (curPlus - curMinus));
            // The padding is zero when the magnitudes match, as for the symmetric MACD range; then
            // each end gets 0.375% of its own magnitude. Example: -0.5 to 0.5 gives about 0.001875
            // on each side, so roughly -0.501875 to 0.501875.
            if (intervalPlus == 0.0f) {
                intervalPlus = (Math.abs(rangeMax) + Math.abs(rangeMax) * paddingFactor) - Math.abs(rangeMax);
                yBound = (Math.abs(rangeMin) + Math.abs(rangeMin) * paddingFactor) - Math.abs(rangeMin);
            } else {
                yBound = intervalPlus;
            }

            yAxisRight.setAxisMaxValue(rangeMax + intervalPlus);
            yAxisRight.setAxisMinValue(rangeMin - yBound);
            yAxisLeft.setAxisMaxValue(rangeMax + intervalPlus);
            yAxisLeft.setAxisMinValue(rangeMin - yBound);
            // RSI and stochastics show maxValue times 100, so the fixed 1.0 reads "100.00" and
            // minValue 0.0 reads "0.00"; other types show the values as formatted.
            switch (this.chartType) {
                case 2:
                case 4:
                    this.maxValueText.setText(formatValue(new BigDecimal("100.0").multiply(maxValue)));
                    break;
                default:
                    this.maxValueText.setText(formatValue(maxValue));
                    break;
            }
            this.minValueText.setText(formatValue(minValue));
        } else {
            yAxisRight.setAxisMaxValue(100);
            yAxisRight.setAxisMinValue(0);
            yAxisLeft.setAxisMaxValue(100);
            yAxisLeft.setAxisMinValue(0);
            this.maxValueText.setText(formatValue(new BigDecimal("0")));
            this.minValueText.setText(formatValue(new BigDecimal("0")));
        }
    }

    /**
     * Goes through String.valueOf so the BigDecimal holds the float's short decimal form rather
     * than its exact binary value.
     */
    private String formatValue(float value) {
        BigDecimal val = new BigDecimal(String.valueOf(value));
        return formatValue(val);
    }

    /**
     * Formats by cutting the plain decimal text at the point, with no rounding.
     */
    private String formatValue(BigDecimal value) {
        String result = value.toPlainString();
        String[] resultParts = result.split("\\.");
        switch (this.chartType) {
            // MACD keeps at most five decimals: 0.1234567 becomes 0.12345 and -0.0000123 becomes
            // -0.00001.
            case 3:
                if (resultParts.length >= 2 && resultParts[1].length() > 5) {
                    result = resultParts[0] + "." + resultParts[1].substring(0, 5);
                }
                break;
            // RSI and stochastics keep one decimal and append a zero, so 45.678 becomes 45.60 and
            // 45 becomes 45.00. Other types return the plain text unchanged.
            case 2:
            case 4:
                if (resultParts.length >= 2) {
                    result = resultParts[0] + "." + resultParts[1].substring(0, 1) + "0";
                } else if (resultParts.length < 2) {
                    result = resultParts[0] + ".00";
                }
        }
        return result;
    }

}
