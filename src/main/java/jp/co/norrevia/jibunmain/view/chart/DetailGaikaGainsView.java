/*
 * Draws foreign-currency gains as an upper and a lower bar chart with a line chart laid over them,
 * plus a zero line, two unit labels and a year label, all inflated from one layout. The
 * constructor binds these views, and updateCharts lets the superclass load the data before it
 * picks the unit label texts from getUnitValue and getLineUnitValue. setupLineChart reads the
 * viewport offsets the charts hold when it is called. It copies the lower chart's left and bottom
 * offsets and a widened right offset onto all three charts so their plotting areas line up. It
 * then derives the zero-line and label margins from the same numbers.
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
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.Group;
import jp.co.norrevia.jibunmain.view.CircleView;

/**
 * 外貨損益 View
 */
public class DetailGaikaGainsView extends CurrencyBarLineChartView {

    private BarChart topBarChart;
    private BarChart lowerBarChart;
    private LinearLayout zeroLine;
    private LineChart lineChart2;
    private TextView lowerUnitLabel; // 金額軸のラベル
    private TextView lineUnitLabel; // 折れ線軸のラベル
    private TextView yearLabel;
    /**
     * Gap in dp that is added to the right unit label's margin in the last case of the margin
     * choice in setupLineChart.
     */
    private int gapDp = 1;

    public DetailGaikaGainsView(Context context) {
        this(context, null);
    }

    public DetailGaikaGainsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGaikaGainsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor nothing is inflated, so every view field stays null and the methods
        // that use those fields cannot run there.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.tl0300_gaikaitem_barline, this);

            topBarChart = (BarChart) v.findViewById(R.id.bar_chart_top);
            lowerBarChart = (BarChart) v.findViewById(R.id.bar_chart_lower);
            zeroLine = (LinearLayout) v.findViewById(R.id.bar_zeroLine);
            lineChart2 = (LineChart) v.findViewById(R.id.bar_line_chart);
            lowerUnitLabel = (TextView) v.findViewById(R.id.barline_ylower_label);
            lineUnitLabel = (TextView) v.findViewById(R.id.barline_ylower_line_label);
            yearLabel = (TextView) v.findViewById(R.id.barline_label_year);

            CircleView plusCircle = (CircleView) v.findViewById(R.id.circle_profit_and_loss);
            CircleView minusCircle = (CircleView) v.findViewById(R.id.circle_profit_and_loss_minus);

            // The plus and minus legend circles are given their colour resource ids here.
            plusCircle.setColor(R.color.tl0300_gaika_bar_chart_top_color);
            minusCircle.setColor(R.color.common_orange_3);
        }

    }

    @Override
    public void initCharts() {
        super.initCharts();

        // Posted so the three charts redraw on a later pass of the UI thread, after
        // super.initCharts has applied its settings.
        post(new Runnable() {
            @Override
            public void run() {
                topBarChart.invalidate();
                lowerBarChart.invalidate();
                lineChart2.invalidate();
            }
        });

    }


    public void setupLineChart() {
        // The year label's text height is used as its width. It widens the shared right offset and
        // is taken off again when the year label's right margin is computed.
        int labelWidth = (int)Utils.calcTextHeight(yearLabel.getPaint(), String.valueOf(yearLabel.getText()));
        float bottomOffset = lowerBarChart.getViewPortHandler().offsetBottom();
        float leftOffset = lowerBarChart.getViewPortHandler().offsetLeft();
        // For example, a line chart right offset of 40px and a labelWidth of 30 give a rightOffset
        // of 70, which all three charts and the zero line then use.
        float rightOffset = lineChart2.getViewPortHandler().offsetRight() + labelWidth;

        // topBarのオフセットをlowerBarとlineChartに合わせる
        topBarChart.setViewPortOffsets(leftOffset, bottomOffset, rightOffset, 0.0f);

        // lowerBarの右オフセットをlineChartに合わせる
        bottomOffset = lowerBarChart.getViewPortHandler().offsetBottom();
        leftOffset = lowerBarChart.getViewPortHandler().offsetLeft();
        // The lower chart gets a top offset of 0, so its plotting area starts at its top edge.
        lowerBarChart.setViewPortOffsets(leftOffset, 0.0f, rightOffset, bottomOffset);

        // lineChartはtopBarChartのViewPortに合わせる
        float topOffset = topBarChart.getViewPortHandler().offsetTop();
        bottomOffset = lowerBarChart.getViewPortHandler().offsetBottom();
        leftOffset = lowerBarChart.getViewPortHandler().offsetLeft();
        // topOffset is the value the top chart received a few lines up, which was the lower
        // chart's bottom offset. The line chart therefore spans from the top chart's top to the
        // lower chart's bottom, across both bar charts.
        lineChart2.setViewPortOffsets(leftOffset, topOffset, rightOffset, bottomOffset);

        post(new Runnable() {
            @Override
            public void run() {
                topBarChart.invalidate();
                lowerBarChart.invalidate();
                lineChart2.invalidate();
            }
        });

        // ゼロラインのオフセット
        int offsetLeft = (int) lowerBarChart.getViewPortHandler().offsetLeft();
        // Using the same left and right offsets as the charts makes the zero line exactly as wide
        // as the plotting area.
        int offsetRight= (int) rightOffset;
        ViewGroup.MarginLayoutParams zeroLineMP
                = (ViewGroup.MarginLayoutParams) zeroLine.getLayoutParams();
        zeroLineMP.setMargins(offsetLeft, zeroLineMP.topMargin,
                offsetRight, zeroLineMP.bottomMargin);
        zeroLine.setLayoutParams(zeroLineMP);

        // 左下ラベルのオフセット
        int offsetBottom = (int) lowerBarChart.getViewPortHandler().offsetBottom();
        ViewGroup.MarginLayoutParams llayoutParams
                = (ViewGroup.MarginLayoutParams) lowerUnitLabel.getLayoutParams();
        // The left margin puts the label's right edge 8dp left of the plotting area. The bottom
        // margin lifts it 10dp above the lower chart's bottom offset, after its own text height is
        // subtracted.
        llayoutParams.setMargins(
                offsetLeft
                        - Utils.calcTextWidth(lowerUnitLabel.getPaint(), String.valueOf(lowerUnitLabel.getText()))
                        - (int) Utils.convertDpToPixel(8.0f),
                llayoutParams.topMargin,
                llayoutParams.rightMargin,
                offsetBottom
                        - Utils.calcTextHeight(lowerUnitLabel.getPaint(), String.valueOf(lowerUnitLabel.getText()))
                        - (int) Utils.convertDpToPixel(10.0f)
        );
        lowerUnitLabel.setLayoutParams(llayoutParams);

        // 右下ラベルのオフセット
        offsetBottom = (int) lowerBarChart.getViewPortHandler().offsetBottom();
        ViewGroup.MarginLayoutParams ulayoutParams
                = (ViewGroup.MarginLayoutParams) lineUnitLabel.getLayoutParams();

        float value = getLineUnitValue();
        String text = lineChart2.getAxisRight().getLongestLabel();

        // オフセット数を決めるロジック
        int rightOffsetClear = 0;
        // && binds tighter than ||, so the middle case is (≥10000 and one character) or (<10000
        // and one character). For example, a value of 20000 with longest label "5" gives a margin
        // of 0. A value of 500 with "5" gives the height of the label's first character. A value
        // of 500 with "50" gives labelWidth plus gapDp in pixels.
        if (value >= 10000 && text.length() == 1) {
            rightOffsetClear = 0;
        } else if (value >= 10000 && text.length() == 2 || value < 10000 && text.length() == 1) {
            rightOffsetClear = (int)Utils.calcTextHeight(
                    lineUnitLabel.getPaint(),
                    String.valueOf(lineUnitLabel.getText().charAt(0)));
        } else {
            rightOffsetClear = labelWidth + (int) Utils.convertDpToPixel(gapDp);
        }
        ulayoutParams.setMargins(
                ulayoutParams.leftMargin,
                ulayoutParams.topMargin,
                rightOffsetClear,
                offsetBottom
                        - Utils.calcTextHeight(lineUnitLabel.getPaint(), String.valueOf(lineUnitLabel.getText()))
                        - (int) Utils.convertDpToPixel(10.0f));
        lineUnitLabel.setLayoutParams(ulayoutParams);

        ViewGroup.MarginLayoutParams yearLabelMargin
                = (ViewGroup.MarginLayoutParams) yearLabel.getLayoutParams();
        // rightOffset already contains labelWidth, so subtracting the same text height leaves
        // roughly the line chart's own right offset. For example, 70 − 30 gives 40.
        int yearLabelRight = offsetRight
                - Utils.calcTextHeight(yearLabel.getPaint(), String.valueOf(yearLabel.getText()));
        yearLabelMargin.setMargins(
                yearLabelMargin.leftMargin,
                yearLabelMargin.topMargin,
                yearLabelRight,
                yearLabelMargin.bottomMargin);
        yearLabel.setLayoutParams(yearLabelMargin);
    }

    @Override
    public void updateCharts(ArrayList<Group> data) {
        super.updateCharts(data);
        // 単位ラベルを設定する
        Context context = getContext();
        float unitValue = getUnitValue();
        // Only the exact unit values 1e12, 1e8 and 1e4 pick a named unit. Any other value, such as
        // 1, falls back to the yen text.
        if (unitValue == 1000000000000F) {
            lowerUnitLabel.setText(context.getString(R.string.TL0300_ONE_TRILLION));
        } else if (unitValue == 100000000) {
            lowerUnitLabel.setText(context.getString(R.string.TL0300_ONE_HUNDRED_MILLION));
        } else if (unitValue == 10000) {
            lowerUnitLabel.setText(context.getString(R.string.TL0300_TEN_THOUSAND));
        } else {
            lowerUnitLabel.setText(context.getString(R.string.TL0300_YEN));
        }

        float lineUnitValue = getLineUnitValue();
        // This is the same choice as above, made for the line axis unit.
        if (lineUnitValue == 1000000000000F) {
            lineUnitLabel.setText(context.getString(R.string.TL0300_ONE_TRILLION));

        } else if (lineUnitValue == 100000000) {
            lineUnitLabel.setText(context.getString(R.string.TL0300_ONE_HUNDRED_MILLION));

        } else if (lineUnitValue == 10000) {
            lineUnitLabel.setText(context.getString(R.string.TL0300_TEN_THOUSAND));

        } else {
            lineUnitLabel.setText(context.getString(R.string.TL0300_YEN));
        }
    }

    @Override
    public BarChart getBarChartLower() {
        // Returns the lower chart bound in the constructor, or null when the view was built in
        // edit mode.
        return lowerBarChart;
    }

    @Override
    public BarChart getBarChartTop() {
        return topBarChart;
    }

    @Override
    public LineChart getLineChart() {
        return lineChart2;
    }
}
