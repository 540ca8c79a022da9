/*
 * Draws a candlestick price chart for one currency code and time period, paired with an overlay
 * chart that carries grid lines and x labels, plus texts for the highest and lowest prices. The
 * panel flag must be set before configure, which stores code, period and chart type and runs
 * drawChart. drawChart styles both charts empty and calls loadChart only when AppState's
 * preference holder has a ChartData item for that code and period. createCandleData fills the
 * shared fields maxCandle, minCandle, maxPrice, minPrice and labels, which the later axis,
 * label-chart and text steps read. adjustOffsets then places the plot area and the price texts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.ChartData;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ItemList;

public class ExchangeChartView extends LinearLayout {




    //region ▽インスタンス変数▽
    private RelativeLayout ylabelArea;
    /**
     * Only its measured width is used here: adjustOffsets subtracts it when placing the max and
     * min price texts.
     */
    private TextView minValueMark;
    /**
     * Shows maxPrice through formatPriceText; its top and right margins are set in adjustOffsets.
     */
    private TextView maxValue;
    /**
     * Shows minPrice through formatPriceText; its bottom and right margins are set in
     * adjustOffsets.
     */
    private TextView minValue;
    private CandleStickChart chart;
    /**
     * Overlay chart fed zero-valued entries by updateLabelChart; it supplies grid lines and x
     * labels, and it is hidden in panel mode.
     */
    private CandleStickChart chartLabel;
    /**
     * The y-axis top and bottom set by updateAxisRange. Every axis step treats maxCandle <= 0 as
     * "no range" and falls back to 0–100.
     */
    private float maxCandle;
    private float minCandle;
    /**
     * Extremes over all items from computeHighLow, shown as text; left null by createCandleData
     * when it gets no data.
     */
    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    /**
     * currencyCd and timePeriod together are the lookup key into the preference holder; timePeriod
     * also picks the date label format.
     */
    private String currencyCd;
    private String timePeriod;
    /**
     * X labels from the last createCandleData run, shared by both charts; an empty list when there
     * was no data.
     */
    private ArrayList<String> labels;
    /**
     * True for the compact panel mode (21 candle slots, 4 y labels); false for the normal mode (60
     * slots).
     */
    private boolean chartPanelFlag;
    /**
     * -1 until set; the values 2, 3 and 4 hide the label chart's x labels and drop its bottom
     * offset.
     */
    private int chartType;
    /**
     * Shown while the main chart has no data and hidden once loadChart sets real data.
     */
    private LinearLayout chartBackground;
    //endregion

    //region ▽コンストラクタ▽
    //コンストラクタ
    public ExchangeChartView(Context context) {
        this(context, null);
    }

    public ExchangeChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        // In edit mode nothing is inflated, so every view field stays null there.
        if (!isInEditMode()) {
            // Inflating with this view as root attaches the layout's views as children of this
            // LinearLayout.
            View contentView = LayoutInflater.from(context).inflate(R.layout.tf0400_candlestick, this);
            chart = (CandleStickChart) contentView.findViewById(R.id.candle_stick_chart);
            chartLabel = (CandleStickChart) contentView.findViewById(R.id.candle_stick_chart_label);
            maxValue = (TextView) contentView.findViewById(R.id.candle_stick_chart_maxvalue);
            minValue = (TextView) contentView.findViewById(R.id.candle_stick_chart_minvalue);
            ylabelArea = (RelativeLayout) contentView.findViewById(R.id.candle_stick_chart_ylabel_area);
            minValueMark = (TextView) contentView.findViewById(R.id.candle_stick_chart_minvalue_mark);
            chartBackground = (LinearLayout) contentView.findViewById(R.id.candle_stick_chart_background);
            // -1 matches none of the chart types 2–4 that hide x labels.
            chartType = -1;
            chartPanelFlag = false;
        }
    }

    //endregion

    //region ▽プライベートメソッド▽

    private CandleData createCandleData(ChartData chartLabels) {
        // Builds candle data from the first dataCnt items of chartLabels, then sets the axis range
        // and price extremes. With a null argument it returns null and leaves maxCandle and
        // minCandle at 0, both prices null and labels empty, which the callers read as "no data".
        DebugLog.logEnter();

        Context context = this.getContext();
        CandleData resultData = null;
        // Reset up front so a null input can't leave values from an earlier call.
        maxCandle = 0;
        minCandle = 0;
        maxPrice = null;
        minPrice = null;

        labels = new ArrayList<>();
        ArrayList<CandleEntry> yValsCandleStick = new ArrayList<>();
        ArrayList<String> xValsCandleStick = new ArrayList<>();

        // 先頭から最大dataCnt本（パネル表示は21本、通常は60本）のデータを使用

        if (chartLabels != null) {
            int dataCnt;
            if (chartPanelFlag) {
                dataCnt = 21;
            } else {
                dataCnt = 60;
            }

            List<Calendar> tmpDates = new ArrayList<>();
            List<String> tmpLabels = new ArrayList<>();
            List<String> tmpTags = new ArrayList<>();
            List<String> tmpCodes = new ArrayList<>();
            List<String> tmpNotes = new ArrayList<>();

            int roopCnt;
            // roopCnt is the number of real items plotted, the smaller of the item count and
            // dataCnt; for example 35 items in panel mode give 21.
            if (chartLabels.getDates().size() >= dataCnt) {
                roopCnt = dataCnt;
            } else {
                roopCnt = chartLabels.getDates().size();
            }
            // The labels, tags, codes and notes lists are indexed by the same position as dates
            // and must each hold at least roopCnt elements.
            for (int i = 0; i < roopCnt; i++) {
                tmpDates.add(chartLabels.getDates().get(i));
                tmpLabels.add(chartLabels.getLabels().get(i));
                tmpTags.add(chartLabels.getTags().get(i));
                tmpCodes.add(chartLabels.getCodes().get(i));
                tmpNotes.add(chartLabels.getNotes().get(i));
            }
            //取得したデータを逆順に並び替え
            Collections.reverse(tmpDates);
            // Reversing all five lists keeps one index pointing at one item across them; the item
            // at index 0 of chartLabels ends up last, at the right edge.
            Collections.reverse(tmpLabels);
            Collections.reverse(tmpTags);
            Collections.reverse(tmpCodes);
            Collections.reverse(tmpNotes);

            // Each list is named after the CandleEntry argument it feeds, not after the value put
            // in it; see the adds further down.
            ArrayList<Float> shadowHigh = new ArrayList<>();
            ArrayList<Float> shadowLow = new ArrayList<>();
            ArrayList<Float> open = new ArrayList<>();
            ArrayList<Float> close = new ArrayList<>();

            // 空きを埋めるための最小の下ヒゲ
            float minLow = 0f;

            // minLow ends as the smallest low among plotted items; the i == 0 test seeds it with
            // the first low, and it stays 0 when nothing is plotted.
            for (int i = 0; i < roopCnt; i++) {
                //Y Vals
                //上ヒゲ
                float highVal;
                // Empty strings give 0; any other non-numeric string makes Float.valueOf throw
                // NumberFormatException.
                if (!tmpLabels.get(i).equals("")) {
                    highVal = Float.valueOf(tmpLabels.get(i));
                } else {
                    highVal = 0f;
                }
                //始値
                float openVal;
                if (!tmpNotes.get(i).equals(""))
                {
                    openVal = Float.valueOf(tmpNotes.get(i));
                    // When high and open are equal they are pushed apart; for example 110.25 and
                    // 110.25 become a high of 110.2495 and an open of 110.2505, so the two values
                    // the entry uses as open and close differ.
                    if (highVal == openVal) {
                        openVal = openVal + 0.0005f;
                        highVal = highVal - 0.0005f;
                    }
                } else {
                    openVal = 0f;
                }
                //終値
                float closeVal;
                // A missing close falls back to the larger of open and high; for example open 1.20
                // and high 1.25 give 1.25.
                if (!tmpTags.get(i).equals("")) {
                    closeVal = Float.valueOf(tmpTags.get(i));
                } else if (openVal >= highVal) {
                    closeVal = openVal;
                } else {
                    closeVal = highVal;
                }
                //下ヒゲ
                float lowVal;
                // A missing low falls back to the smaller of open and high; with open 1.20 and
                // high 1.25 it is 1.20.
                if (!tmpCodes.get(i).equals("")) {
                    lowVal = Float.valueOf(tmpCodes.get(i));
                } else if (openVal >= highVal) {
                    lowVal = highVal;
                } else {
                    lowVal = openVal;
                }

                if (lowVal < minLow || i == 0) {
                    minLow = lowVal;
                }

                // CandleEntry takes (x, shadowHigh, shadowLow, open, close), so each entry gets
                // the tags value as shadow-high, the codes value as shadow-low, the labels value
                // as open and the notes value as close.
                shadowHigh.add(closeVal); //終値
                shadowLow.add(lowVal); //下ヒゲ
                open.add(highVal); //上ヒゲ
                close.add(openVal); //始値

                //日付
                String dateLabel = "";
                // A null date still adds an empty x label so labels stay aligned with entries.
                if (tmpDates.get(i) != null) {
                    dateLabel = this.formatDate(tmpDates.get(i));
                }
                xValsCandleStick.add(dateLabel);
            }

            // Missing slots are padded at the front. For example 15 items in normal mode give 45
            // blanks at slots 0–44, each with an empty label and all four values equal to minLow,
            // so the real candles sit at the right end.
            int blankCnt = dataCnt - roopCnt;
            for (int i = 0; i < blankCnt; i++) {
                xValsCandleStick.add(0, "");
                shadowHigh.add(0, minLow); //終値
                shadowLow.add(0, minLow); //下ヒゲ
                open.add(0, minLow); //上ヒゲ
                close.add(0, minLow); //始値
            }

            // Exactly dataCnt entries are built, and the x value is the slot index from 0 to
            // dataCnt - 1.
            for (int i = 0; i < dataCnt; i++) {
                yValsCandleStick.add(new CandleEntry(
                        i,
                        shadowHigh.get(i), // shadowHigh
                        shadowLow.get(i), // shadowLow
                        open.get(i), // open
                        close.get(i) // close
                ));
            }

            CandleDataSet set1 = new CandleDataSet(
                    yValsCandleStick,
                    ""
            );
            set1.setIncreasingColor(ContextCompat.getColor(context, R.color.mk0100_candle_positive_line));
            set1.setIncreasingPaintStyle(Paint.Style.FILL_AND_STROKE);
            set1.setDecreasingColor(ContextCompat.getColor(context, R.color.mk0100_candle_hidden_line));
            set1.setDecreasingPaintStyle(Paint.Style.FILL_AND_STROKE);
            set1.setShadowColor(ContextCompat.getColor(context, R.color.mk0100_candle_nodata));
            set1.setShadowColorSameAsCandle(true);

            set1.setDrawValues(false);
            set1.setBodySpace(0.25f);

            ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // The same x label list goes into the data and into labels, which updateLabelChart and
            // setLabel reuse.
            resultData = new CandleData(xValsCandleStick, dataSets);
            labels = xValsCandleStick;
            // updateAxisRange needs the finished data for its y maximum and minimum; both steps
            // scan every item of chartLabels, not only the plotted ones.
            updateAxisRange(resultData, chartLabels);
            computeHighLow(chartLabels);

        }

        return resultData;
    }

    /**
     * Used as the panel-mode y label formatter. String.valueOf gives the float's shortest decimal
     * text, so 0.1f becomes BigDecimal 0.1 and not its longer binary expansion.
     */
    private String formatPrice(float price) {
        return formatPriceText(new BigDecimal(String.valueOf(price)));
    }

    /**
     * Pads one-character numbers only: "7" becomes "07", while "12" is returned unchanged.
     */
    private String padTwoDigits(String text) {
        if (text.length() == 1) {
            return "0" + text;
        }
        return text;
    }
    /**
     * Trims decimals by truncating, not by rounding, and the digit count depends on the current
     * maxCandle − minCandle, so it must run after updateAxisRange. Text with no decimal point is
     * returned unchanged.
     */
    private String formatPriceText(BigDecimal price) {
        String formattedPrice = price.toPlainString();
        String[] priceA;
        priceA = formattedPrice.split("\\.");
        // With a span of at least 0.4, one decimal is kept: "110.256" becomes "110.2", and "110.2"
        // stays as it is.
        if (new BigDecimal(String.valueOf(maxCandle)).subtract(new BigDecimal(String.valueOf(minCandle))).floatValue() >= 0.4f) {
            if (priceA.length >= 2 && priceA[1].length() >= 2) {
                formattedPrice = priceA[0] + "." + priceA[1].substring(0, 1);
            }
        } else {
            // With a smaller span, two decimals are kept: "1.23456" becomes "1.23", and "1.2" is
            // padded to "1.20".
            if (priceA.length >= 2 && priceA[1].length() >= 3) {
                formattedPrice = priceA[0] + "." + priceA[1].substring(0, 2);
            } else if (priceA.length >= 2 && priceA[1].length() < 2) {
                formattedPrice = priceA[0] + "." + priceA[1] + "0";
            }
        }
        return formattedPrice;
    }

    private String formatDate(Calendar value) {

        // timePeriod must be set before createCandleData runs; any other period gives empty x
        // labels.
        String dataKey = this.timePeriod;
        switch (dataKey) {
            case "timeperiod_m":
                // Monthly labels are the full year and a zero-padded month, as in YYYY/MM.
                return String.valueOf(value.get(Calendar.YEAR)) + "/"
                        + padTwoDigits(String.valueOf((value.get(Calendar.MONTH) + 1)));

            case "timeperiod_w":
                // Weekly labels drop the first two characters of the year text, giving yy/MM/dd.
                return String.valueOf(value.get(Calendar.YEAR)).substring(2) + "/"
                        + padTwoDigits(String.valueOf((value.get(Calendar.MONTH) + 1))) + "/"
                        + padTwoDigits(String.valueOf((value.get(Calendar.DATE))));

            case "timeperiod_d":
                return padTwoDigits(String.valueOf((value.get(Calendar.MONTH) + 1))) + "/"
                        + padTwoDigits(String.valueOf(value.get(Calendar.DATE)));

            case "timeperiod_30":
            case "timeperiod_60":
            case "timeperiod_5":
                // Intraday periods show 24-hour time as HH:mm; the date part is dropped.
                return padTwoDigits(String.valueOf(value.get(Calendar.HOUR_OF_DAY))) + ":"
                        + padTwoDigits(String.valueOf(value.get(Calendar.MINUTE)));

            default:
                return "";
        }
    }

    /**
     * This null-aware maximum returns null only when both arguments are null; on a tie it keeps
     * currentCandle.
     */
    private BigDecimal larger(BigDecimal currentCandle, BigDecimal value) {
        if ((currentCandle != null && value != null && currentCandle.compareTo(value) < 0) || currentCandle == null && value != null) {
            return value;
        } else {
            return currentCandle;
        }
    }

    /**
     * Computes the y-axis range into maxCandle and minCandle from the built candle data, widened
     * differently in panel and normal modes.
     */
    private void updateAxisRange(CandleData availableData, ChartData chartLabels) {
        maxCandle = 0;
        minCandle = 0;
        float candleMax = availableData.getYMax();
        float candleMin = availableData.getYMin();
        short decimalPlaces = 4;

        // 21本のモードの最大値と最小値の算出
        if (chartPanelFlag) {
            // Panel mode adds half the data span above and below, with the half truncated to four
            // decimals. For example, a max of 110.50 and a min of 110.10 give a half-span of
            // 0.2000 and an axis from 109.90 to 110.70.
            BigDecimal range = new BigDecimal(String.valueOf(candleMax)).subtract(new BigDecimal(String.valueOf(candleMin))).divide(new BigDecimal(2), decimalPlaces, RoundingMode.DOWN);
            maxCandle = new BigDecimal(String.valueOf(candleMax)).add(range).floatValue();
            candleMin = new BigDecimal(String.valueOf(candleMin)).subtract(range).floatValue();
        }
        // 60本のモードの最大値と最小値の算出
        else {
            if (chartLabels != null) {
                // Despite the names, closing tracks the running maximum and high the running
                // minimum; both start from the candle data's extremes.
                BigDecimal closing = new BigDecimal(String.valueOf(candleMax));
                BigDecimal high = new BigDecimal(String.valueOf(candleMin));
                BigDecimal open;
                BigDecimal low;

                // This scans every item, so values of items beyond the plotted dataCnt can still
                // widen the axis.
                for (int i = 0; i < chartLabels.getDates().size(); i++) {
                    //上ヒゲ
                    if(!chartLabels.getUnits().get(i).isEmpty()) {
                        // new BigDecimal(String) throws NumberFormatException on a non-empty
                        // string that is not a number.
                        open = new BigDecimal(chartLabels.getUnits().get(i));
                        closing = larger(closing, open);
                        high = smaller(high, open);
                    }

                    //始値
                    if(!chartLabels.getSources().get(i).isEmpty()) {
                        low = new BigDecimal(chartLabels.getSources().get(i));
                        closing = larger(closing, low);
                        high = smaller(high, low);
                    }

                    //終値
                    if(!chartLabels.getRemarks().get(i).isEmpty()) {
                        low = new BigDecimal(chartLabels.getRemarks().get(i));
                        closing = larger(closing, low);
                        high = smaller(high, low);
                    }

                    // Non-null band values only widen the range: upper bands raise the top and
                    // lower bands lower the bottom.
                    if (chartLabels.getUpperBand2().get(i) != null) {
                        closing = larger(closing, new BigDecimal(String.valueOf(chartLabels.getUpperBand2().get(i))));
                    }
                    if (chartLabels.getLowerBand2().get(i) != null) {
                        high = smaller(high, new BigDecimal(String.valueOf(chartLabels.getLowerBand2().get(i))));
                    }
                }

                maxCandle = closing.floatValue();
                candleMin = high.floatValue();

            } else {
                // Without items the top is the data maximum and the bottom stays at the data
                // minimum.
                maxCandle = candleMax;
            }
        }
        minCandle = candleMin;
    }

    /**
     * This null-aware minimum returns null only when both arguments are null; on a tie it keeps
     * currentCandle.
     */
    private BigDecimal smaller(BigDecimal currentCandle, BigDecimal value) {
        if ((currentCandle != null && value != null && currentCandle.compareTo(value) > 0) || currentCandle == null && value != null) {
            return value;
        } else {
            return currentCandle;
        }
    }

    /**
     * Sets maxPrice and minPrice, the texts shown as the highest and lowest values, over every
     * item in chartLabels. Empty tags, codes, units and sources are skipped.
     */
    private void computeHighLow(ChartData chartLabels) {
        BigDecimal closing;
        BigDecimal high;
        BigDecimal open;
        BigDecimal low;
        BigDecimal tmpMax = null;
        BigDecimal tmpMin = null;

        // Tags can only raise the maximum and codes can only lower the minimum; units, sources and
        // remarks count for both, and empty remarks are skipped too.
        for (int i = 0; i < chartLabels.getDates().size(); i++) {
            if(!chartLabels.getTags().get(i).isEmpty()) {
                closing = new BigDecimal(String.valueOf(chartLabels.getTags().get(i)));
                tmpMax = larger(tmpMax, closing);
            }
            if(!chartLabels.getCodes().get(i).isEmpty()) {
                high = new BigDecimal(String.valueOf(chartLabels.getCodes().get(i)));
                tmpMin = smaller(tmpMin, high);
            }

            if(!chartLabels.getUnits().get(i).isEmpty()) {
                open = new BigDecimal(String.valueOf(chartLabels.getUnits().get(i)));
                tmpMax = larger(tmpMax, open);
                tmpMin = smaller(tmpMin, open);
            }

            //始値
            if(!chartLabels.getSources().get(i).isEmpty()) {
                low = new BigDecimal(String.valueOf(chartLabels.getSources().get(i)));
                tmpMax = larger(tmpMax, low);
                tmpMin = smaller(tmpMin, low);
            }
            //終値
            if(!chartLabels.getRemarks().get(i).isEmpty()) {
                low = new BigDecimal(String.valueOf(chartLabels.getRemarks().get(i)));
                tmpMax = larger(tmpMax, low);
                tmpMin = smaller(tmpMin, low);
            }

            if (chartLabels.getUpperBand2().get(i) != null) {
                tmpMax = larger(tmpMax, new BigDecimal(String.valueOf(chartLabels.getUpperBand2().get(i))));
            }
            if (chartLabels.getLowerBand2().get(i) != null) {
                tmpMin = smaller(tmpMin, new BigDecimal(String.valueOf(chartLabels.getLowerBand2().get(i))));
            }

        }

        // Both stay null when no item has a non-empty value or a band.
        maxPrice = tmpMax;
        minPrice = tmpMin;
    }

    /**
     * Gives the label chart the same base styling and y range as the main chart, so grid lines
     * drawn on it line up with the candles underneath.
     */
    private void setupLabelChart() {
        DebugLog.logEnter();

        Context context = this.getContext();
        chartLabel.setHardwareAccelerationEnabled(false);
        chartLabel.setDescription("");
        chartLabel.setNoDataTextColor(ContextCompat.getColor(context, R.color.common_black_4));
        chartLabel.setNoDataTextCenterDrawable(true);

        chartLabel.setTouchEnabled(false);
        chartLabel.setPinchZoom(false);
        chartLabel.setDoubleTapToZoomEnabled(false);
        chartLabel.getAxisRight().setEnabled(true);
        chartLabel.getAxisLeft().setEnabled(true);
        chartLabel.setNoDataText("");
        chartLabel.getLegend().setEnabled(false);

        // X-axis
        XAxis xAxis = chartLabel.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);

        // Y-axis
        YAxis yleftAxis = chartLabel.getAxisLeft();
        yleftAxis.setDrawGridLines(false);
        yleftAxis.setDrawAxisLine(false);
        yleftAxis.setDrawLabels(false);
        yleftAxis.setDrawLimitLinesBehindData(false);
        yleftAxis.setStartAtZero(false);

        // Y-axis
        YAxis yAxis = chartLabel.getAxisRight();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawTopYLabelEntry(true);
        yAxis.setStartAtZero(false);
        // The right axis shows two decimals with grouping; for example 1234.5 becomes "1,234.50".
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                final DecimalFormat mFormat = new DecimalFormat("#,##0.00");
                return mFormat.format(value);
            }
        });

        // The true argument forces exactly this many evenly spaced y labels.
        if (chartPanelFlag) {
            yAxis.setLabelCount(4, true);
            xAxis.setLastLabelDrawable(true);
        } else {
            yAxis.setLabelCount(2, true);
            xAxis.setLastLabelDrawable(false);
        }

        // A maxCandle of 0 or less means no usable range, so 0–100 is used instead.
        if (maxCandle > 0) {
            yleftAxis.setAxisMaxValue(maxCandle);
            yleftAxis.setAxisMinValue(minCandle);
            yAxis.setAxisMaxValue(maxCandle);
            yAxis.setAxisMinValue(minCandle);

        } else {
            yleftAxis.setAxisMaxValue(100);
            yleftAxis.setAxisMinValue(0);
            yAxis.setAxisMaxValue(100);
            yAxis.setAxisMinValue(0);
        }
    }

    /**
     * Loads the label chart with one zero-valued entry per label, so it gets the same x slots and
     * labels as the main chart without candles of its own, and then styles it for the current
     * mode.
     */
    private void updateLabelChart() {
        Context context = this.getContext();
        List<CandleEntry> yValsCandleStick = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            yValsCandleStick.add(
                new CandleEntry(i, 0f, 0f, 0f, 0f));
        }
        CandleDataSet set1 = new CandleDataSet(yValsCandleStick, "");
        ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
        set1.setDecreasingPaintStyle(Paint.Style.FILL_AND_STROKE);
        set1.setShadowColor(ContextCompat.getColor(context, R.color.mk0100_candle_nodata));
        set1.setDrawValues(false);
        dataSets.add(set1);
        CandleData resultData = new CandleData(labels, dataSets);

        // Clears any fixed offsets so adjustOffsets can set new ones later.
        chartLabel.resetViewPortOffsets();
        // Y-axis
        YAxis yAxis = chartLabel.getAxisRight();
        YAxis yleftAxis = chartLabel.getAxisLeft();
        if (maxCandle > 0) {
            yAxis.setAxisMaxValue(maxCandle);
            yAxis.setAxisMinValue(minCandle);
            yleftAxis.setAxisMaxValue(maxCandle);
            yleftAxis.setAxisMinValue(minCandle);
        } else {
            yAxis.setAxisMaxValue(100);
            yAxis.setAxisMinValue(0);
            yleftAxis.setAxisMaxValue(100);
            yleftAxis.setAxisMinValue(0);
        }

        XAxis xAxis = chartLabel.getXAxis();
        // Chart types 2, 3 and 4 hide the x labels; adjustOffsets removes their bottom space to
        // match.
        if (chartType == 2 || chartType == 3 || chartType == 4) {
            xAxis.setDrawLabels(false);
        } else {
            xAxis.setDrawLabels(true);
        }

        if (chartPanelFlag) {
            chartLabel.setVisibility(GONE);
        } else {
            xAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
            xAxis.setGridLineWidth(1f);
            // Skipping 11 draws every twelfth label, and the formatter blanks index 0 and index
            // 59, the last of the 60 normal-mode slots.
            xAxis.setLabelsToSkip(11);
            xAxis.setValueFormatter(new XAxisValueFormatter() {
                @Override
                public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                    return (index == 0 || index == 59) ? "" : original;
                }
            });
            yAxis.setDrawGridLines(true);
            yAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
            yAxis.setGridLineWidth(1.5f);
            yAxis.setDrawLabels(false);
            yAxis.setDrawLabels(false);
            yleftAxis.setEnabled(false);
        }

        chartLabel.setNoDataText(context.getString(R.string.TF0400_CHART_TEXT_DATA_ERROR));
        chartLabel.setData(resultData);
        chartLabel.setLabel(labels);
    }


    //endregion

    //region ▽パブリックメソッド▽
    //Chart表示
    public void drawChart() {
        // Resets and styles both charts, then either hands over to loadChart when stored data
        // exists or shows an empty chart over the background.
        DebugLog.logEnter();

        Context context = this.getContext();

        chart.setHardwareAccelerationEnabled(false);
        chart.setDescription("");
        chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.common_black_4));
        chart.setNoDataTextCenterDrawable(true);

        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(true);
        chart.getAxisLeft().setEnabled(true);
        chart.setNoDataText("");

        // Called with null, this returns null and resets maxCandle to 0 and labels to empty, so
        // the range below falls back to 0–100 until loadChart runs.
        CandleData resultData = this.createCandleData(null);

        chart.getLegend().setEnabled(false);

        // X-axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);

        // Y-axis
        YAxis yleftAxis = chart.getAxisLeft();
        yleftAxis.setDrawGridLines(false);
        yleftAxis.setDrawAxisLine(false);
        yleftAxis.setDrawLabels(false);
        yleftAxis.setDrawLimitLinesBehindData(false);
        yleftAxis.setStartAtZero(false);

        YAxis yAxis = chart.getAxisRight();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawTopYLabelEntry(true);
        yAxis.setStartAtZero(false);
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                final DecimalFormat mFormat = new DecimalFormat("#,##0.00");
                return mFormat.format(value);
            }
        });

        // Panel mode hides the y label area and shows 4 y labels; normal mode shows 6 labels
        // inside the plot and keeps the label area visible.
        if (chartPanelFlag) {
            chart.setNoDataTextSize(12f);
            yAxis.setLabelCount(4, true);
            ylabelArea.setVisibility(GONE);
            xAxis.setLastLabelDrawable(true);
        } else {
            yAxis.setLabelCount(6, true);
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            ylabelArea.setVisibility(VISIBLE);
            xAxis.setLastLabelDrawable(false);
        }

        if (maxCandle > 0) {
            yAxis.setAxisMaxValue(maxCandle);
            yAxis.setAxisMinValue(minCandle);
            yleftAxis.setAxisMaxValue(maxCandle);
            yleftAxis.setAxisMinValue(minCandle);
        } else {
            yAxis.setAxisMaxValue(100);
            yAxis.setAxisMinValue(0);
            yleftAxis.setAxisMaxValue(100);
            yleftAxis.setAxisMinValue(0);
        }


        this.setupLabelChart();

        boolean isLoadExist = false;
        ItemList preferenceHolder = AppState.getPreferenceHolder();
        // This is the same lookup that loadChart repeats to fetch the data it draws.
        if(preferenceHolder != null && preferenceHolder.findItem(currencyCd, timePeriod) != null){
            isLoadExist = true;
            this.loadChart();
        }else {
            isLoadExist = false;
        }
        if(!isLoadExist){
            // Here resultData is null and labels is empty, so the chart draws nothing, and the
            // no-data text was set to "" above.
            chart.setData(resultData);
            chart.setLabel(labels);
            chartBackground.setVisibility(VISIBLE);

            // Posting queues both redraws on the view's message queue, after the work in progress.
            this.post(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                    chartLabel.invalidate();
                }
            });
        }
    }

    /**
     * time is the duration of the vertical animation in milliseconds.
     */
    public void animateChart(int time){

        chart.animateY(time);
    }

    /**
     * The three values are stored before drawChart because it reads them for the lookup, the date
     * format and the label layout.
     */
    public void configure(String currencyCd, String timePeriod, int chartType) {
        this.setCurrencyCd(currencyCd);
        this.setTimePeriod(timePeriod);
        this.setChartType(chartType);

        this.drawChart();
    }

    /**
     * The context must be an Activity, since it is cast to read the display size.
     */
    public void adjustOffsets() {
        if (chartPanelFlag) {
            Activity activity = (Activity) this.getContext();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Panel mode adds 5 dp at the bottom and reserves a ninth of the screen width on the
            // right; a 1080 px wide display gives 120 px.
            float offsetsBottom = ((int) Utils.convertDpToPixel(5f)) + chart.getViewPortHandler().offsetBottom();
            float offsetsTop = chart.getViewPortHandler().offsetTop();
            float offsetsLeft = chart.getViewPortHandler().offsetLeft();
            float offsetsRight = size.x / 9f;
            chart.setViewPortOffsets(offsetsLeft, offsetsTop, offsetsRight, offsetsBottom);

            this.post(new Runnable() {
                @Override
                public void run() {
                    chart.invalidate();
                    chartLabel.invalidate();
                }
            });
        } else {
            // Normal mode waits for the next layout pass, because it needs the chart's measured
            // height and the widths of the text views.
            ViewTreeObserver vto = chart.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so its body runs once per adjustOffsets
                        // call; the deprecated method is used below API 16.
                        if (Build.VERSION.SDK_INT < 16) {
                            chart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        Activity activity = (Activity) getContext();
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int offsetsTop = 0;
                        float offsetsBottom = 0;
                        // The top and bottom margins are a twelfth of the chart height each: a 600
                        // px chart gives 100 and then 50.
                        int chartModeHeight = chart.getHeight() / 6;
                        int defaultHeight = chartModeHeight / 2;

                        // ラベル用チャートの下余白
                        float labelOffsetsBottom;
                        // When x labels are hidden (types 2–4) no space is kept; otherwise space
                        // is kept for the chart's bottom offset plus 5 dp.
                        if (chartType == 2 || chartType == 3 || chartType == 4) {
                            labelOffsetsBottom = 0;
                        } else {
                            labelOffsetsBottom = chart.getViewPortHandler().offsetBottom() + (int) Utils.convertDpToPixel(5f);
                        }
                        offsetsTop = defaultHeight;
                        offsetsBottom = defaultHeight + labelOffsetsBottom;

                        chart.setViewPortOffsets(0, offsetsTop, 0, offsetsBottom);
                        chartLabel.setViewPortOffsets(0, 0, 0, labelOffsetsBottom);

                        // The anchor is the centre of slot 11 on a 59-unit width, set as a right
                        // margin: a width of 1180 gives 20 × 11 + 10 = 230, then the mark's and
                        // the text's widths are subtracted.
                        int offsetsLeft = (int)((chart.getViewPortHandler().getChartWidth() / 59f) * 11f + (chart.getViewPortHandler().getChartWidth() / 59f) / 2f);
                        offsetsLeft = offsetsLeft - minValueMark.getWidth();
                        offsetsLeft = offsetsLeft - maxValue.getWidth();
                        // The top margin puts the bottom of the max text 2.5 dp below the top edge
                        // of the plot area.
                        offsetsTop = defaultHeight - maxValue.getHeight() + (int) Utils.convertDpToPixel(2.5f);
                        MarginLayoutParams p = (MarginLayoutParams) maxValue.getLayoutParams();
                        p.setMargins(p.leftMargin, offsetsTop, offsetsLeft, p.bottomMargin);
                        maxValue.setLayoutParams(p);

                        // The bottom margin does the same for the min text against the bottom
                        // offset of the plot area.
                        offsetsTop = (int) offsetsBottom - minValue.getHeight() + (int) Utils.convertDpToPixel(2.5f);
                        offsetsLeft = (int)((chart.getViewPortHandler().getChartWidth() / 59f) * 11f + (chart.getViewPortHandler().getChartWidth() / 59f) / 2f);
                        offsetsLeft = offsetsLeft - minValueMark.getWidth();
                        offsetsLeft = offsetsLeft - minValue.getWidth();
                        p = (MarginLayoutParams) minValue.getLayoutParams();
                        p.setMargins(p.leftMargin, p.topMargin, offsetsLeft, offsetsTop);
                        minValue.setLayoutParams(p);

                        post(new Runnable() {
                            @Override
                            public void run() {
                                chart.invalidate();
                                chartLabel.invalidate();
                            }
                        });
                    }
                });
            }
        }
    }

    //保持中のデータからチャートを再描画する
    public void loadChart(){
        // Redraws both charts from the preference holder's item for the current code and period; a
        // missing holder or item gives null data and the no-data state.
        DebugLog.logEnter();

        // Offsets are reset so the chart computes its own before adjustOffsets reads and replaces
        // them at the end.
        chart.resetViewPortOffsets();

        Context context = this.getContext();
        ItemList preferenceHolder = AppState.getPreferenceHolder();
        ChartData usingChartData = null;
        if(preferenceHolder != null) {
            usingChartData = preferenceHolder.findItem(currencyCd, timePeriod);
        }

        CandleData resultData = this.createCandleData(usingChartData);

        // Only normal mode toggles the label area and label chart; panel mode keeps them as
        // drawChart left them.
        if(!chartPanelFlag){
            if(resultData != null){
                ylabelArea.setVisibility(VISIBLE);
                chartLabel.setVisibility(VISIBLE);
            }else {
                ylabelArea.setVisibility(GONE);
                chartLabel.setVisibility(GONE);
            }
        }

        // Y-axis
        YAxis yAxis = chart.getAxisRight();
        YAxis yleftAxis = chart.getAxisLeft();
        // A positive maxCandle means data was found, so the axis and the price texts use the
        // computed values.
        if (maxCandle > 0) {
            yAxis.setAxisMaxValue(maxCandle);
            yAxis.setAxisMinValue(minCandle);
            yleftAxis.setAxisMaxValue(maxCandle);
            yleftAxis.setAxisMinValue(minCandle);

            maxValue.setText(formatPriceText(maxPrice));
            minValue.setText(formatPriceText(minPrice));
        } else {
            yAxis.setAxisMaxValue(100);
            yAxis.setAxisMinValue(0);
            yleftAxis.setAxisMaxValue(100);
            yleftAxis.setAxisMinValue(0);

            // With both candle fields at 0 the span is under 0.4, so "0.0" is padded and both
            // texts read "0.00".
            maxValue.setText(formatPriceText(new BigDecimal("0.0")));
            minValue.setText(formatPriceText(new BigDecimal("0.0")));
        }

        XAxis xAxis = chart.getXAxis();
        if (chartPanelFlag) {
            chart.setDrawGridBackground(true);
            chart.setGridBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_white));
            // Skipping 4 draws every fifth of the 21 panel slots.
            xAxis.setLabelsToSkip(4);
            xAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_3));
            xAxis.setGridLineWidth(2f);
            yAxis.setLabelCircleDrawable(true);
            yAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_3));
            yAxis.setGridLineWidth(2.35f);
            yAxis.setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    // Y labels use formatPriceText's span-dependent rule, so they show one or two
                    // decimals.
                    return formatPrice(value);
                }
            });
            chart.setNoDataText(context.getString(R.string.TF0400_CHART_TEXT_DATA_ERROR));
        } else {
            // Normal mode hides the main chart's x axis and y labels, because the label chart and
            // the price texts show them.
            xAxis.setEnabled(false);
            yAxis.setDrawGridLines(true);
            yAxis.setDrawLabels(false);
            yAxis.setGridColor(ContextCompat.getColor(context, R.color.common_gray_2));
            yAxis.setGridLineWidth(1.5f);
            yleftAxis.setEnabled(false);
            chart.setNoDataText("");
        }

        // updateLabelChart below reads the labels and the axis fields that createCandleData set
        // above.
        chart.setData(resultData);
        chart.setLabel(labels);

        if(resultData != null){
            chartBackground.setVisibility(GONE);
        }else {
            chartBackground.setVisibility(VISIBLE);
        }

        //データ更新
        this.updateLabelChart();
        // The posted redraw picks up both charts' new data, and adjustOffsets runs last so it sees
        // the offsets produced by the new data.
        this.post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
                chartLabel.invalidate();
            }
        });
        this.adjustOffsets();
    }


    //endregion

    //region ▽セッター／ゲッター▽
    public String getCurrencyCd() {
        return currencyCd;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * Nothing is redrawn here: set it before configure, drawChart or loadChart so their mode
     * branches use it.
     */
    public void setChartPanelFlag(boolean chartPanelFlag) {
        this.chartPanelFlag = chartPanelFlag;
    }

    /**
     * Read later by updateLabelChart and adjustOffsets; nothing is redrawn here.
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }
    //endregion

}
