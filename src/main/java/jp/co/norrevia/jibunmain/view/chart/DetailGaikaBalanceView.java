/*
 * A foreign-currency balance line chart that extends ForexLineChartView with its own inflated
 * layout. getLineChart returns that layout's chart, and each override first calls the superclass
 * method and then adds local steps. setupChart draws a gray x-axis base line. refreshViewport
 * moves the unit label to the plot's lower-left corner. updateData sets that label's text from the
 * unit value reported by getUnitValue.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.ItemGroup;

/**
 * 外貨資産推移グラフを表示するビュー。
 */
public class DetailGaikaBalanceView extends ForexLineChartView {

    /**
     * Assigned only outside edit mode; returned by getLineChart.
     */
    private LineChart chart2;
    private TextView yLowerLabel;

    public DetailGaikaBalanceView(Context context) {
        this(context, null);
    }

    public DetailGaikaBalanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGaikaBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In a layout editor preview nothing is inflated, so chart2 and yLowerLabel stay null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View inflateLayout = inflater.inflate(R.layout.tl0300_gaikaitem_line, this);

            chart2 = (LineChart) inflateLayout.findViewById(R.id.gaika_line_chart);
            yLowerLabel = (TextView) inflateLayout.findViewById(R.id.line_ylower_label);
        }
    }

    /**
     * チャートのプロパティセットしなおし
     */
    @Override
    public void setupChart() {
        // The superclass setup runs first; the settings below then add a left offset and a 2px
        // gray axis line on top of it.
        super.setupChart();
        // チャート左余白もとる
        chart2.setExtraLeftOffset(6.f);
        // 原点の軸を表示
        AxisBase axis = chart2.getXAxis();
        axis.setDrawAxisLine(true);
        axis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.common_gray_1));
        axis.setAxisLineWidth(2f);
        post(new Runnable() {
            @Override
            public void run() {
                chart2.invalidate();
            }
        });
    }

    /**
     * チャート描画領域調整
     */
    @Override
    public void refreshViewport() {
        super.refreshViewport();
        // 左下ラベルのマージン調整
        int baseLeftMargin = (int) chart2.getViewPortHandler().offsetLeft();
        int baseBottomMargin = (int) chart2.getViewPortHandler().offsetBottom();
        ViewGroup.MarginLayoutParams ymLayoutParams = (ViewGroup.MarginLayoutParams) yLowerLabel.getLayoutParams();
        int newLeftMargin = baseLeftMargin - Utils.calcTextWidth(yLowerLabel.getPaint(), String.valueOf(yLowerLabel.getText()));
        newLeftMargin -= (int) Utils.convertDpToPixel(8); // 8dp補正
        int newBottomMargin = baseBottomMargin - Utils.calcTextHeight(yLowerLabel.getPaint(), String.valueOf(yLowerLabel.getText()));
        newBottomMargin -= (int) Utils.convertDpToPixel(10); // 10dp補正
        ymLayoutParams.setMargins(newLeftMargin, ymLayoutParams.topMargin,
                                  ymLayoutParams.rightMargin, newBottomMargin);
        yLowerLabel.setLayoutParams(ymLayoutParams);
    }

    @Override
    public void updateData(ArrayList<ItemGroup> gaikaValues) {
        super.updateData(gaikaValues);
        // 左下ラベルを設定
        Context context = DetailGaikaBalanceView.this.getContext();
        // Only these exact float values pick the trillion, hundred-million or ten-thousand label;
        // any other unit falls back to the yen label.
        float unit = getUnitValue();
        if ( unit == 1000000000000.0f ) {
            yLowerLabel.setText(context.getString(R.string.TL0300_ONE_TRILLION));
        } else if ( unit == 100000000.0f) {
            yLowerLabel.setText(context.getString(R.string.TL0300_ONE_HUNDRED_MILLION));
        } else if ( unit == 10000.0f ) {
            yLowerLabel.setText(context.getString(R.string.TL0300_TEN_THOUSAND));
        } else {
            yLowerLabel.setText(context.getString(R.string.TL0300_YEN));
        }
    }

    /**
     * このビューのチャートを返す
     *
     * @return このビューのチャート
     */
    @Override
    public LineChart getLineChart() {
        // Returns the chart from this view's own inflated layout.
        return chart2;
    }
}
