/*
 * Compound view that inflates two stacked bar charts, a line chart and a year label, and gives
 * them to CurrencyBarLineChartView through the getter overrides. initCharts adds its own settings
 * after the parent's setup: extra right offsets, hidden axes and a 5 dp right margin on the year
 * label. setupLineChart copies viewport offsets measured on the bar charts onto all three charts,
 * then posts a redraw. In edit mode nothing is inflated and the fields stay null, so these methods
 * and getters can't be used there.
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

import jp.co.norrevia.jibunmain.R;

public class SimplicityGaikaGainsView extends CurrencyBarLineChartView {

    private BarChart barChartTop2;
    private BarChart barChartLower2;
    private LineChart lineChart3;
    private TextView yearLabel;


    public SimplicityGaikaGainsView(Context context) {
        this(context, null);
    }

    public SimplicityGaikaGainsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplicityGaikaGainsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Layout-editor previews skip inflation, which leaves every chart field and the label
        // null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this as root attaches the layout's children directly to this view.
            View view = inflater.inflate(R.layout.tl0300_gaikaitem_barline, this);

            barChartTop2 = (BarChart) view.findViewById(R.id.bar_chart_top);
            barChartLower2 = (BarChart) view.findViewById(R.id.bar_chart_lower);
            lineChart3 = (LineChart) view.findViewById(R.id.bar_line_chart);

            yearLabel = (TextView) view.findViewById(R.id.barline_label_year);

            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.chart_title_area);
            // The layout's own title area is hidden for this view.
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initCharts() {
        // The parent's setup runs first, so the settings below are applied after it.
        super.initCharts();

        // All three charts get the same 40-unit extra right offset, so their right edges stay
        // matched.
        barChartTop2.setExtraRightOffset(40f);
        barChartLower2.setExtraRightOffset(40f);
        lineChart3.setExtraRightOffset(40f);

        // disable axis in the charts
        YAxis yLeftAxis = barChartTop2.getAxisLeft();
        yLeftAxis.setEnabled(false);

        yLeftAxis = barChartLower2.getAxisLeft();
        yLeftAxis.setEnabled(false);

        YAxis yRightAxis = lineChart3.getAxisRight();
        yRightAxis.setEnabled(false);

        // The redraw is posted to the view's message queue, so it runs after the current setup
        // call returns.
        post(new Runnable() {
            @Override
            public void run() {
                barChartTop2.invalidate();
                barChartLower2.invalidate();
                lineChart3.invalidate();
            }
        });

        // Set right margin of the year label
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) yearLabel.getLayoutParams();

        // Converts 5 dp to pixels for the right margin and keeps the label's other three margins.
        int rightMarginPx = (int) Utils.convertDpToPixel(5f);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, rightMarginPx, layoutParams.bottomMargin);

        // Update the layout params for the view (for the update to take effect)
        yearLabel.setLayoutParams(layoutParams);
    }

    public void setupLineChart() {
        // Offsets are read from each chart's current viewport handler. Left and right are scaled
        // to two thirds, so a left offset of 30 px becomes 20 px.
        float viewPortOffsetBottom = barChartLower2.getViewPortHandler().offsetBottom();
        float viewPortOffsetLeft = barChartLower2.getViewPortHandler().offsetLeft() * (2f / 3f);
        float viewPortOffsetRight = barChartTop2.getViewPortHandler().offsetRight() * (2f / 3f);

        // The top chart's top offset is the lower chart's bottom offset, and its bottom offset is
        // 0.
        barChartTop2.setViewPortOffsets(viewPortOffsetLeft, viewPortOffsetBottom, viewPortOffsetRight, 0f);

        viewPortOffsetBottom = barChartLower2.getViewPortHandler().offsetBottom();
        viewPortOffsetLeft = barChartLower2.getViewPortHandler().offsetLeft() * (2f / 3f);
        viewPortOffsetRight = barChartLower2.getViewPortHandler().offsetRight() * (2f / 3f);
        // The lower chart gets a top offset of 0, so it adjoins the top chart, and keeps its own
        // bottom offset.
        barChartLower2.setViewPortOffsets(viewPortOffsetLeft, 0f, viewPortOffsetRight, viewPortOffsetBottom);

        viewPortOffsetBottom = barChartLower2.getViewPortHandler().offsetBottom();
        viewPortOffsetBottom = barChartLower2.getViewPortHandler().offsetBottom();
        viewPortOffsetLeft = barChartLower2.getViewPortHandler().offsetLeft() * (2f / 3f);
        viewPortOffsetRight = barChartTop2.getViewPortHandler().offsetRight() * (2f / 3f);
        // The line chart uses the lower chart's left and bottom values and the top chart's right
        // value, with the same value for its top and bottom offsets.
        lineChart3.setViewPortOffsets(viewPortOffsetLeft, viewPortOffsetBottom, viewPortOffsetRight, viewPortOffsetBottom);

        // Redraws all three charts after the offsets change, on a later pass of the message queue.
        post(new Runnable() {

            @Override
            public void run() {
                barChartTop2.invalidate();
                barChartLower2.invalidate();
                lineChart3.invalidate();
            }
        });
    }

    @Override
    public BarChart getBarChartLower() {
        return barChartLower2;
    }

    @Override
    public BarChart getBarChartTop() {
        return barChartTop2;
    }

    @Override
    public LineChart getLineChart() {
        return lineChart3;
    }
}
