/*
 * Draws foreign-currency buy and sell volume as an upper and a lower bar chart with a zero line,
 * plus and minus legend circles and one amount-unit label, all inflated from one layout. The
 * constructor binds these views. setupCharts, syncViewPorts and updateData each run the
 * ExchangeChartBase version first. Then they add left padding, align the zero line and unit label
 * to the lower chart's viewport, or set the unit text from getUnitValue.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.CurrencyTransactionHistory;
import jp.co.norrevia.jibunmain.view.CircleView;

/**
 * 外貨売買量 View
 */
public class DetailGaikaSalesVolumeView extends ExchangeChartBase {

    /** 上側のバーチャート */
    private BarChart topBarChart;
    /** 下側のバーチャート */
    private BarChart lowerBarChart;
    /** ゼロラインのView */
    private LinearLayout zeroLine;
    /** 金額軸のラベル */
    private TextView unitLabel;

    public DetailGaikaSalesVolumeView(Context context) {
        this(context, null);
    }

    public DetailGaikaSalesVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGaikaSalesVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Outside the layout editor only, so in edit mode the chart and label fields stay null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.tl0300_gaikaitem_bar, this);

            topBarChart = (BarChart) v.findViewById(R.id.bar_chart_top);
            lowerBarChart = (BarChart) v.findViewById(R.id.bar_chart_lower);
            zeroLine = (LinearLayout) v.findViewById(R.id.bar_zeroLine);
            unitLabel = (TextView) v.findViewById(R.id.bar_ylower_label);

            CircleView plusCircle = (CircleView) v.findViewById(R.id.circle_deposit);
            CircleView minusCircle = (CircleView) v.findViewById(R.id.circle_withdrawal);

            plusCircle.setColor(R.color.tl0300_gaika_bar_chart_top_color);
            minusCircle.setColor(R.color.common_orange_3);
        }

    }

    @Override
    public void setupCharts() {
        super.setupCharts();
        // 左側に余白を加える
        topBarChart.setExtraLeftOffset(6.0f);
        lowerBarChart.setExtraLeftOffset(6.0f);

        // The redraw is posted so it runs after the current UI-thread work and picks up the new
        // offsets.
        post(new Runnable() {
            @Override
            public void run() {
                // 表示を再度更新する
                topBarChart.invalidate();
                lowerBarChart.invalidate();
            }
        });
    }

    @Override
    public void syncViewPorts() {
        super.syncViewPorts();
        // ゼロラインのオフセット
        int offset = (int)lowerBarChart.getViewPortHandler().offsetLeft();
        ViewGroup.MarginLayoutParams zeroLineMP
                = (ViewGroup.MarginLayoutParams) zeroLine.getLayoutParams();
        zeroLineMP.setMargins(offset, zeroLineMP.topMargin,
                zeroLineMP.rightMargin, zeroLineMP.bottomMargin);
        zeroLine.setLayoutParams(zeroLineMP);

        // 金額軸ラベルのオフセット補正
        int offsetBottom = (int) lowerBarChart.getViewPortHandler().offsetBottom();
        ViewGroup.MarginLayoutParams ylayoutParams
                = (ViewGroup.MarginLayoutParams) unitLabel.getLayoutParams();
        // The label's right edge sits 8dp left of the plotting area, and its bottom sits 10dp
        // above the lower chart's bottom offset after its own height is taken off.
        ylayoutParams.setMargins(
                offset
                        - Utils.calcTextWidth(unitLabel.getPaint(), String.valueOf(unitLabel.getText()))
                        - (int)Utils.convertDpToPixel(8.0f),
                ylayoutParams.topMargin,
                ylayoutParams.rightMargin,
                offsetBottom
                        - Utils.calcTextHeight(unitLabel.getPaint(), String.valueOf(unitLabel.getText()))
                        - (int)Utils.convertDpToPixel(10.0f)
        );
        unitLabel.setLayoutParams(ylayoutParams);
    }

    @Override
    public void updateData(ArrayList<CurrencyTransactionHistory> data) {
        super.updateData(data);
        // 単位ラベルを設定する
        Context context = getContext();
        float unitValue = getUnitValue();
        // Exact float matches pick trillion, hundred million or ten thousand. Every other unit
        // value shows the yen text.
        if (unitValue == 1000000000000F) {
            unitLabel.setText(context.getString(R.string.TL0300_ONE_TRILLION));
        } else if (unitValue == 100000000) {
            unitLabel.setText(context.getString(R.string.TL0300_ONE_HUNDRED_MILLION));
        } else if (unitValue == 10000) {
            unitLabel.setText(context.getString(R.string.TL0300_TEN_THOUSAND));
        } else {
            unitLabel.setText(context.getString(R.string.TL0300_YEN));
        }
    }


    @Override
    public BarChart getBarChartLower() {
        // Returns the lower chart bound in the constructor, or null in edit mode.
        return lowerBarChart;
    }

    @Override
    public BarChart getBarChartTop() {
        return topBarChart;
    }
}
