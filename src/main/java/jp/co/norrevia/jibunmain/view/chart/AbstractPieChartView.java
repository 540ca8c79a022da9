/*
 * Turns a PieSummary into MPAndroidChart pie data and styles the PieChart that a subclass supplies
 * through getPieChart. initChart must run first: it caches that chart in pieChart and sets its
 * hole, legend, colours and a center text showing a total of 0. setDataSet stores the summary, and
 * only once pieChart is cached does it rebuild PieData through buildPieData and hand it to the
 * chart. formatValue is a static helper that formats amount strings and passes two resource
 * sentinel strings through.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;

public abstract class AbstractPieChartView extends LinearLayout {

    public AbstractPieChartView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AbstractPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * One slice: value is divided by the summary total to get its share, color fills it, and name
     * plus amount build the legend text unless the item is a LabeledPieItem.
     */
    public static class PieItem {
        public String name;
        public String amount;
        public long value;
        public int color;
    }

    /**
     * When present, label is used as the legend text exactly as given, replacing the name and
     * amount text.
     */
    public static class LabeledPieItem extends PieItem {
        public String label;
    }

    /**
     * total is the denominator for every slice percentage, and the iteration order of items sets
     * each entry's x index.
     */
    public static class PieSummary {
        public long total;
        public Iterable<PieItem> items;
    }

    /**
     * Holds the last summary given to setDataSet, even when the chart was not yet initialised.
     */
    private PieSummary dataSet;

    /**
     * Null until initChart runs; setDataSet checks it before touching the chart.
     */
    private PieChart pieChart;

    /**
     * 金額の文字列を金額フォーマットで整形する。レート取得失敗・初期値の文字列は別扱い。
     */
    protected static String formatValue(Context context, String count) {
        DebugLog.logEnter();
        // The rate-failure sentinel is swapped for a different resource string for display, not
        // formatted.
        if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(count)) {
            return context.getString(R.string.TL0200_ACCOUNT_RATE_NG);
        }


        // The initial-value sentinel is not numeric, so it is returned before Long.valueOf, which
        // would throw NumberFormatException on it or on any other non-numeric text.
        if (context.getString(R.string.TL0300_ACCOUNT_INIT).equals(count)) {
            return count;
        }

        long settingCost = Long.valueOf(count);
        // Zero keeps the caller's original string (for example "00" stays "00"); only a non-zero
        // value goes through the money pattern from resources.
        if (settingCost != 0) {
            NumberFormat numFormat = new DecimalFormat(context.getString(R.string.TL0300_MONEY_FORMAT));
            count = numFormat.format(settingCost);
        }
        return count;
    }

    /**
     * 円グラフ用のデータを作成する。
     *
     * @param dataSet PieItem with name and value.
     */
    protected PieData buildPieData(PieSummary dataSet) {
        DebugLog.logEnter();

        final Context context = getContext();
        final ArrayList<Entry> series = new ArrayList<Entry>();
        final ArrayList<String> labels = new ArrayList<String>();
        final ArrayList<Integer> colors = new ArrayList<Integer>();

        // A null summary, null items or a negative total yields null, which setDataSet then passes
        // to the chart as its data.
        if (dataSet != null && (dataSet.total >= 0) && dataSet.items != null) {
            // With no items, an empty PieData with the same slice styling is still returned, so
            // the chart gets valid but empty data; the text size is not set in this case.
            if (!dataSet.items.iterator().hasNext()) {
                PieDataSet pieDataSet = new PieDataSet(series, "");
                pieDataSet.setSelectionShift(0f); // 選択したアイテムを大きくしない
                pieDataSet.setColors(colors);
                pieDataSet.setDrawValues(false); // 各アイテムの値を表示しない（パーセントなど）
                return new PieData(labels, pieDataSet);
            }
            int x = 0;
            for (PieItem currentValue : dataSet.items) {

                String label;
                if (currentValue instanceof LabeledPieItem) {
                    label = ((LabeledPieItem) currentValue).label;
                } else {
                    String name = currentValue.name;
                    // For name "Bank" and amount "1,000" the label becomes "Bank:\t1,000" followed
                    // by the yen resource string.
                    label = name + ":\t" + currentValue.amount
                            + context.getString(R.string.TL0300_YEN);
                }
                labels.add(label);

                Entry entry;

                // A zero total would divide by zero, so every slice gets 0 instead.
                if (dataSet.total == 0) {
                    entry = new Entry(0L, x);
                } else {
                    // The slice value is a percentage of the total computed in float, e.g. value
                    // 250 with total 1000 gives 25.0; x keeps entries, labels and colours aligned
                    // by position.
                    entry = new Entry(currentValue.value * 100f
                            / dataSet.total, x);
                }
                series.add(entry);
                colors.add(currentValue.color);
                x++;
            }

            PieDataSet pieDataSet = new PieDataSet(series, "");
            pieDataSet.setSelectionShift(0f); // 選択したアイテムを大きくしない
            pieDataSet.setColors(colors);
            pieDataSet.setDrawValues(false); // 各アイテムの値を表示しない（パーセントなど）
            PieData pieData = new PieData(labels, pieDataSet);
            pieData.setValueTextSize(12f);
            return pieData;
        } else {
            return null;
        }
    }

    /**
     * 見栄えなど初期値をセットする。
     */
    protected void initChart() {
        DebugLog.logEnter();
        Context context = getContext();

        // The subclass must return a non-null chart here, because every later call in this method
        // and in animateChart dereferences it.
        pieChart = getPieChart();
        pieChart.setHardwareAccelerationEnabled(false);
        // データがないときのテキスト
        pieChart.setNoDataText("");
        pieChart.setDrawHoleEnabled(true); // 穴の表示・非表示
        pieChart.setHoleRadius(60f); // 穴の大きさ
        pieChart.setDrawCenterText(true); // 中央にテキストを表示する
        pieChart.setCenterTextColor(ContextCompat.getColor(context,
                R.color.tl0300_text));
        pieChart.setHoleColorTransparent(true);

        pieChart.setTransparentCircleRadius(30f); // 透明部分の割合

        // 270 degrees puts the start of the first slice at the top of the circle.
        pieChart.setRotationAngle(270f); // 初項の角度を北の位置に
        pieChart.setRotationEnabled(true); // 回転

        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        pieChart.setHoleColor(ContextCompat
                .getColor(context, R.color.tl0300_pie_Hole));
        pieChart.setCircleBackgroundColor(ContextCompat.getColor(context,
                R.color.tl0300_pie_CircleBackground));

        // Converts 8 dp to pixels for the legend's horizontal offset from the chart.
        final int legendWidth = (int) DeviceInfoUtil.dpToPx(getContext(), 8);
        legend.setXOffset(legendWidth);
        legend.setTextColor(ContextCompat.getColor(context, R.color.tl0300_text));

        pieChart.setDrawSliceText(false);
        pieChart.setDescription("");

        pieChart.setTouchEnabled(false);

        // The center text reads the total label, then "0", then the yen string on a second line;
        // setDataSet never changes it.
        pieChart.setCenterText(context.getString(R.string.TL0300_JIBUN_TOTAL) + "0"
                + "\n" + context.getString(R.string.TL0300_YEN));
        pieChart.invalidate();
    }

    /**
     * Call only after initChart, since pieChart is null before that.
     */
    public void animateChart(int x, int y) {
        pieChart.animateXY(x, y);
    }

    public abstract PieChart getPieChart();

    public PieSummary getDataSet() {
        return dataSet;
    }

    public void setDataSet(PieSummary data) {
        this.dataSet = data;

        // Before initChart the summary is only stored, and no PieData is built.
        if (pieChart != null) {
            if (this.dataSet != null) {
                PieData pieData = buildPieData(this.dataSet);
                pieChart.setData(pieData);
            } else {
                pieChart.setData(null);
            }
        }
    }

}
