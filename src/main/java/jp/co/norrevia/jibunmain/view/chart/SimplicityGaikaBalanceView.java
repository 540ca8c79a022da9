/*
 * Line chart view built on ForexLineChartView that inflates its own layout with a chart and a year
 * label, hides the title, and returns that chart from getLineChart. setupChart calls the parent
 * setup first and then hides the left axis and adds a right indent to the year label.
 * refreshViewport narrows the side offsets of the same chart.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

import jp.co.norrevia.jibunmain.R;

public class SimplicityGaikaBalanceView extends ForexLineChartView {

    private LineChart chart3;
    private TextView yearLabel;

    public SimplicityGaikaBalanceView(Context context) {
        this(context, null);
    }

    public SimplicityGaikaBalanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplicityGaikaBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout preview nothing is inflated, so chart3 and yearLabel stay null.
        if (!this.isInEditMode()) {
            View view = LayoutInflater.from(context).inflate(R.layout.tl0300_gaikaitem_line, this);
            this.chart3 = (LineChart) view.findViewById(R.id.gaika_line_chart);
            this.yearLabel = (TextView) view.findViewById(R.id.line_label_year);
            TextView chartTitle = (TextView) view.findViewById(R.id.chart_title);
            chartTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupChart() {
        // The parent setup runs first, so the changes below are applied on top of it.
        super.setupChart();
        chart3.getRendererXAxis().setLabelTopLineDrawable(true);

        //左軸非表示
        YAxis axisLeft = chart3.getAxisLeft();
        axisLeft.setEnabled(false);
        // The redraw is posted so it runs after the current setup has finished.
        post(new Runnable() {
            @Override
            public void run() {
                chart3.invalidate();
            }
        });

        // ラベルとの位置補正
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.yearLabel.getLayoutParams();
        // A 5dp right margin moves the year label in from the right edge.
        int labelIndent = (int) Utils.convertDpToPixel(5f);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, labelIndent, layoutParams.bottomMargin);
        this.yearLabel.setLayoutParams(layoutParams);

    }

    @Override
    public void refreshViewport() {
        // Keeps the top and bottom offsets and cuts the sides to two thirds, so a left offset of
        // 30 becomes 20. Each call scales the current offsets again, so two calls leave four
        // ninths.
        float topOffset = chart3.getViewPortHandler().offsetTop();
        float bottomOffset = chart3.getViewPortHandler().offsetBottom();
        float leftOffset = chart3.getViewPortHandler().offsetLeft() * (2f / 3f);
        float rightOffset = chart3.getViewPortHandler().offsetRight() * (2f / 3f);
        chart3.setViewPortOffsets(leftOffset, topOffset, rightOffset, bottomOffset);
        post(new Runnable() {
            @Override
            public void run() {
                chart3.invalidate();
            }
        });
    }

    @Override
    public LineChart getLineChart() {
        return this.chart3;
    }
}
