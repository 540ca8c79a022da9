/*
 * Compound view that inflates two stacked bar charts and a year label and gives them to
 * ExchangeChartBase through the getter overrides. setupCharts adds hidden left axes and a 5 dp
 * right margin on the year label after the parent's setup. syncViewPorts sets both charts' offsets
 * from their current viewports so the top chart sits directly on the lower one, then posts a
 * redraw. In edit mode nothing is inflated and the fields stay null.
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
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

import jp.co.norrevia.jibunmain.R;

public class SimplicityGaikaSalesVolumeView extends ExchangeChartBase {
    private BarChart barChartTop3;
    private BarChart barChartLower3;

    private TextView yearLabel;

    public SimplicityGaikaSalesVolumeView(Context context) {
        this(context, null);
    }

    public SimplicityGaikaSalesVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplicityGaikaSalesVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Layout-editor previews skip inflation, so the chart fields and the label stay null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.tl0300_gaikaitem_bar, this);

            barChartTop3 = (BarChart) view.findViewById(R.id.bar_chart_top);
            barChartLower3 = (BarChart) view.findViewById(R.id.bar_chart_lower);
            yearLabel = (TextView) view.findViewById(R.id.bar_label_year);

            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.chart_title_area);
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupCharts() {
        // The parent's setup runs first, so the axis and margin changes below are applied after
        // it.
        super.setupCharts();

        YAxis yAxisLeftTop = barChartTop3.getAxisLeft();
        yAxisLeftTop.setEnabled(false);

        YAxis yAxisLeftLower = barChartLower3.getAxisLeft();
        yAxisLeftLower.setEnabled(false);

        // The invalidations are posted, so both charts redraw after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                barChartTop3.invalidate();
                barChartLower3.invalidate();
            }
        });

        // Set right margin of the year label
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) yearLabel.getLayoutParams();

        // Converts 5 dp to pixels for the label's right margin and leaves its other margins
        // unchanged.
        int rightMarginPx = (int) Utils.convertDpToPixel(5f);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, rightMarginPx, layoutParams.bottomMargin);

        // Update the layout params for the view (for the update to take effect)
        yearLabel.setLayoutParams(layoutParams);
    }

    @Override
    public void syncViewPorts() {
        // Left and right offsets are scaled to two thirds of the current values, e.g. 30 px
        // becomes 20 px.
        float viewPortOffsetBottom = barChartLower3.getViewPortHandler().offsetBottom();
        float viewPortOffsetLeft = barChartLower3.getViewPortHandler().offsetLeft() * (2f / 3f);
        float viewPortOffsetRight = barChartTop3.getViewPortHandler().offsetRight() * (2f / 3f);

        // The top chart's top offset reuses the lower chart's bottom offset, and its bottom offset
        // is 0.
        barChartTop3.setViewPortOffsets(viewPortOffsetLeft, viewPortOffsetBottom, viewPortOffsetRight, 0f);

        viewPortOffsetBottom = barChartLower3.getViewPortHandler().offsetBottom();
        viewPortOffsetLeft = barChartLower3.getViewPortHandler().offsetLeft() * (2f / 3f);
        viewPortOffsetRight = barChartLower3.getViewPortHandler().offsetRight() * (2f / 3f);
        // The lower chart gets a top offset of 0, so its plot adjoins the top chart, and keeps its
        // own bottom offset.
        barChartLower3.setViewPortOffsets(viewPortOffsetLeft, 0f, viewPortOffsetRight, viewPortOffsetBottom);

        post(new Runnable() {
            @Override
            public void run() {
                barChartTop3.invalidate();
                barChartLower3.invalidate();
            }
        });
    }

    @Override
    public BarChart getBarChartLower() {
        return barChartLower3;
    }

    @Override
    public BarChart getBarChartTop() {
        return barChartTop3;
    }
}
