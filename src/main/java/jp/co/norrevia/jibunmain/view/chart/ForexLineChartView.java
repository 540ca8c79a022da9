/*
 * Draws one currency's monthly exchange rates as a filled line chart over a term read from chart
 * preferences. A subclass supplies the LineChart, and setChartCurrency must be called before
 * setupChart, which styles the axes and shows an empty chart that already has month and year
 * labels. setDataSet or updateData then finds the group whose name equals the currency and builds
 * points through buildData. They also set the left-axis maximum from the scaled peak. buildData
 * hands its labels, maximum and unit back through fields, so callers read them only after it
 * returns.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.model.DateHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.ItemGroup;

/**
 * 外貨の線チャート
 * 外貨 複数表示のabstract class
 */
public abstract class ForexLineChartView extends LinearLayout {

    /**
     * Supplied by getLineChart in setupChart and null until then, so setDataSet does nothing
     * before setup.
     */
    private LineChart chart;
    /**
     * Rebuilt by each buildData call with one entry per month, oldest first, and passed to the
     * chart as the main x labels.
     */
    private ArrayList<String> monthLabels;
    /**
     * Parallel to monthLabels: the full year under the oldest month, a two-character year under
     * months early in a year, otherwise empty.
     */
    private ArrayList<String> yearLabels;

    /**
     * Holds the raw peak while buildData runs, then the adjusted axis maximum divided by
     * unitValue.
     */
    private double maxValue;
    private long minValue;
    /**
     * Divisor applied to every plotted value: 1, 10000, 100000000 or 1000000000000. It stays 0
     * when buildData takes the empty path.
     */
    private float unitValue;

    /**
     * Compared with each group name and used to choose the preference slot, so it must be set
     * before loadTargetTerm runs.
     */
    private String currency;
    private int targetTerm;

    public ForexLineChartView(Context context) {
        this(context,null);
    }
    public ForexLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ForexLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 為替値を取得
     */
    private long parseRate(String str) {
        Context context = this.getContext();
        long ret = 0;
        // Empty text and the NG marker string both count as a rate of 0. Any other text must parse
        // as a long, or Long.valueOf throws NumberFormatException.
        if (!str.isEmpty() && !str.equals(context.getString(R.string.TL0300_ACCOUNT_RATE_NG))) {
            ret = Long.valueOf(str);
        }

        return ret;
    }

    private void loadTargetTerm() {
        // Each listed pair maps to its own preference slot from 2 to 9, and any other code falls
        // back to slot 10. A null currency throws here.
        int preferenceTarget = currency.equals("USDJPY") ? 2 :
        								currency.equals("EURJPY") ? 3 :
        								currency.equals("AUDJPY") ? 4 :
                                        currency.equals("CNYJPY") ? 5 :
                                        currency.equals("BRLJPY") ? 6 :
                                        currency.equals("KRWJPY") ? 7 :
                                        currency.equals("ZARJPY") ? 8 :
                                        currency.equals("NZDJPY") ? 9 : 10;
        targetTerm = new ChartPreferences(this.getContext()).getTargetTerm(preferenceTarget);
    }

    /**
     * 表示する期間に合わせてラベルをセットする
     */
    private void setLabelsToSkip(LineChart chart) {
        XAxis xAxis = chart.getXAxis();
        int labelsToSkip = 0;
        // Only 36- and 60-month terms thin the x labels. Every other term shows each label.
        switch (targetTerm) {
            case 36:
                labelsToSkip = 2;
                break;
            case 60:
                labelsToSkip = 4;
                break;
        }
        xAxis.setLabelsToSkip(labelsToSkip);
    }

    /**
     * Build the model of the line chart.
     * 線チャートのモデルを構築する
     * @return the linechart model.
     */
    protected LineData buildData(ArrayList<ItemGroup> dataList) {
    	DebugLog.logEnter();
    	Context context = this.getContext();

    	// Reset so that values from an earlier call do not leak into this call's scaling.
    	maxValue = 0;
    	unitValue = 0;

		ArrayList<Calendar> monthDates = new ArrayList<Calendar>();
		yearLabels = new ArrayList<String>();
		monthLabels = new ArrayList<String>();
		ArrayList<Long> yValues = new ArrayList<Long>();
		ArrayList<String> xLabels = new ArrayList<String>();
		ArrayList<Entry> yEntries = new ArrayList<Entry>();
		ArrayList<Long> yLabels = new ArrayList<Long>();

		ArrayList<DateHolder> items = null;
		// The first group whose name equals the currency supplies the items, which later steps
		// treat as sorted oldest to newest.
		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			if (dataList.get(i).getName().equals(currency)) {
				items = dataList.get(i).getItems();
				break;
			}
		}

		Calendar cal;
		Calendar nowCal = Calendar.getInstance();
		// With no data, -1 ends the term at the month before today. Once a matching group has
		// items, this becomes 0 and the term ends at the month of the last item.
		int skipLabel = -1;
		if (dataList != null && !dataList.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getName().equals(currency)) {
					ArrayList<DateHolder> dInfEntityList = dataList.get(i).getItems();
					if (dInfEntityList != null && !items.isEmpty()) {
						Calendar termCal = dInfEntityList.get(dInfEntityList.size()-1).getCalendar();
						nowCal.clear();
						nowCal = (Calendar)termCal.clone();
						skipLabel = 0;
					}
				}
			}
		}

		// Months are generated newest first and inserted at index 0, so every list ends up oldest
		// first. With targetTerm 12 and skipLabel 0, i=0 is the last data month and i=11 is eleven
		// months earlier.
		for (int i = 0; i < targetTerm; i++) {
			yValues.add(0L);
			cal = (Calendar)nowCal.clone();
			cal.add(Calendar.MONTH, skipLabel + (i*-1));
			monthLabels.add(0, DateFormat.format(context.getString(R.string.TL0300_GAIKA_MONTH_FORMAT), cal).toString());
			if (i == targetTerm-1) {
				yearLabels.add(0, DateFormat.format(context.getString(R.string.TL0300_GAIKA_YEAR_FORMAT), cal).toString());
			} else {
				// Calendar.MONTH is zero-based, so a target of 1 labels only January, 3 labels
				// January to March, and 5 labels January to May.
				int targetMonth = 3;
				switch (targetTerm) {
				case 36: targetMonth = 3; break;
				case 60: targetMonth = 5; break;
				default: targetMonth = 1; break;
				}
				if (cal.get(Calendar.MONTH) - targetMonth < 0) {
					String dispYear = DateFormat.format(context.getString(R.string.TL0300_BAR_YEAR_FORMAT), cal).toString();
					// Keeps the third and fourth characters of the formatted year as the short
					// label, so that format must give at least four characters.
					char[] text = {dispYear.charAt(2), dispYear.charAt(3)};
					dispYear = String.copyValueOf(text);
					yearLabels.add(0, dispYear);
				} else {
					yearLabels.add(0, "");
				}
			}
			monthDates.add(0, cal);
		}

		// With no matching data, the labels are still built but an empty data set is returned,
		// leaving maxValue and unitValue at 0.
		boolean isEmpty = (dataList == null || items == null || items.isEmpty());
		if (isEmpty) {
			LineDataSet set = new LineDataSet(yEntries, "");
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
	        dataSets.add(set);

	        LineData data = new LineData(xLabels, dataSets);
	        return data;
		}

		minValue = 0L;
		// Walks the months from newest to oldest with one cursor that starts at the last item. An
		// item fills its month only when both year and month match; the cursor then steps back,
		// stopping at 0. Months without a match keep 0.
		int itemIndex = items.size()-1;
		for (int i = targetTerm-1; i > -1; i--) {
			Calendar compCal = monthDates.get(i);
			DateHolder gInfDto = items.get(itemIndex);
			if (compCal.get(Calendar.YEAR) == gInfDto.getCalendar().get(Calendar.YEAR)
					&& compCal.get(Calendar.MONTH) == gInfDto.getCalendar().get(Calendar.MONTH) ) {
				yValues.set(i, parseRate(gInfDto.getText()));
				if (itemIndex > 0) {
					itemIndex--;
				}
			}
		}

		int count = 0;
		// Expands each month into one point per day of that month, so a 12-month term gives 365 or
		// 366 points. Iterating from the newest month and inserting at index 0 keeps the points
		// oldest first.
		for (int i = 0;i < monthDates.size(); i++) {
			int size = monthDates.get(monthDates.size()-i-1).getActualMaximum(Calendar.DAY_OF_MONTH);
			long value = yValues.get(yValues.size()-i-1);

			for (int j = 0; j < size; j++) {
				if (maxValue < value) {
					maxValue = value;
				}
				if (value != Long.MIN_VALUE && (minValue < 0 || minValue > value)) {
					minValue = value;
				}
				// The x indices given here count from the newest end and are renumbered below.
				yEntries.add(0, value == Long.MIN_VALUE ? new Entry(Float.MIN_VALUE, count)
														: new Entry(value, count));
				yLabels.add(0, new Long(value));
				xLabels.add(count+"");
				count++;
			}
		}

		long maxPosition = (long)maxValue;
    	maxValue = NumberUtil.roundDownPrice((long)maxValue);
		// Picks the largest unit that still leaves at least 5 units in the peak. A rounded peak of
		// 60000 gives 60000/5 = 12000 ≥ 10000, so the unit is 10000.
		if (maxValue/5 >= 1000000000000f) {
			unitValue = 1000000000000f;
		} else if (maxValue/5 >= 100000000) {
			unitValue = 100000000;
		} else if (maxValue/5 >= 10000) {
			unitValue = 10000;
		} else {
			unitValue = 1;
		}

		// The axis maximum is adjusted from the rounded peak, with the raw peak passed alongside.
		// It is then scaled by the same unit as the points, for example 60000 / 10000 = 6.
		maxValue = NumberUtil.adjustForThreshold((long)maxValue, (float)maxValue*0.2f, 1L, maxPosition);
		maxValue = maxValue/unitValue;

		// Renumbers x from 0 in the final oldest-first order and replaces each value with its raw
		// rate from yLabels divided by the unit.
		for (int i = 0; i < yEntries.size(); i++) {
			Entry entry = yEntries.get(i);
			entry.setXIndex(i);
			entry.setVal((float)yLabels.get(i) / unitValue);
			yEntries.set(i, entry);
		}

		LineDataSet set = new LineDataSet(yEntries, "");
		set.setLineWidth(0.4f);
		set.setColor(ContextCompat.getColor(context, R.color.tl0300_gaika_line_color));
		set.setDrawFilled(true);
		set.setFillFormatter(null);
		set.setDrawCubic(false);
		set.setCircleRadius(0f);

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set);

        LineData data = new LineData(xLabels, dataSets);

        return data;
    }

    protected void setupChart() {
        DebugLog.logEnter();

        Context context = this.getContext();
        // The term must be loaded before buildData and setLabelsToSkip read it.
        loadTargetTerm();
        chart = getLineChart();

        // disable hardware acceleration
        chart.setHardwareAccelerationEnabled(false);

        // disable description text
        chart.setDescription("");

        // text shown when there is no data
        chart.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));

        // enable / disable grid background
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
		chart.setTouchEnabled(false);
		chart.setPinchZoom(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setExtraRightOffset(40);

        // disable legend
        chart.getLegend().setEnabled(false);

        // x-axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.common_gray_1));
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
        xAxis.setYOffset(7);
        xAxis.setTwoLineLabelFlag(true);

        setLabelsToSkip(chart);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
		// Placeholder range of 0 to 50 until updateData sets the maximum from real data.
		leftAxis.setAxisMaxValue(50);
		leftAxis.setAxisMinValue(0);
		leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.common_gray_1));
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setDrawLabels(true);
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
        leftAxis.setLabelCount(6, true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawLabels(false);

        // model build
        LineData data = buildData(null);

        chart.setLineGradientFrom(ContextCompat.getColor(context, R.color.tl0300_gaika_line_color));
        chart.setLineGradientTo(ContextCompat.getColor(context, R.color.tl0300_gaika_line_color));
        chart.setData(data);

        // These labels come from the buildData(null) call above, which returns no points but
        // covers the term ending last month, so dates show before any data arrives.
        chart.setLabel(monthLabels);
        chart.setSubLabel(yearLabels);

		// The redraw is posted to the view's message queue so that it runs on the UI thread after
		// the current pass.
		post(new Runnable() {
			@Override
			public void run() {
				chart.invalidate();
			}
		});
    }

    public void animateChart(int duration)
    {
    	// Needs setupChart first, because chart is null before it.
    	this.chart.animateY(duration);
    }

    public void refreshViewport() {
        // Reads the offsets the chart currently holds and sets them back as explicit viewport
        // offsets.
        float offsetUp = chart.getViewPortHandler().offsetTop();
        float offsetDown = chart.getViewPortHandler().offsetBottom();
        float offsetLeft = chart.getViewPortHandler().offsetLeft();
        float offsetRight = chart.getViewPortHandler().offsetRight();
        chart.setViewPortOffsets(offsetLeft,offsetUp,offsetRight,offsetDown);

		post(new Runnable() {
			@Override
			public void run() {
				chart.invalidate();
			}
		});
    }

    public void updateData(ArrayList<ItemGroup> dataList) {
    	DebugLog.logEnter();

        // Lets the chart compute offsets again for the new labels before refreshViewport fixes
        // them once more.
        chart.resetViewPortOffsets();
        // Reloaded on every update so that a term changed in preferences takes effect.
        loadTargetTerm();
        LineData data = buildData(dataList);
        setLabelsToSkip(chart);

        YAxis leftAxis = chart.getAxisLeft();
		// Falls back to 50 when there is no data or every rate is 0.
		leftAxis.setAxisMaxValue(maxValue > 0 ? (float)maxValue : 50);

        chart.setLabel(monthLabels);
        chart.setSubLabel(yearLabels);

        // refresh
        chart.setData(data);
		post(new Runnable() {
			@Override
			public void run() {
				chart.invalidate();
			}
		});

        refreshViewport();
    }

    public abstract LineChart getLineChart();

    public int getTargetTerm() {	return targetTerm; }

    /**
     * The unit from the latest buildData, for subclasses that scale axis text. It is 0 before any
     * data is built.
     */
    protected float getUnitValue()  {   return unitValue;   }

    public void setChartCurrency(String currency) {
    	this.currency = currency;
    }

    public void setDataSet(GroupHolder lists) {
        if (chart != null) {
        	ArrayList<ItemGroup> dataList;
        	if (lists != null && (dataList = lists.getGroups()) != null) {
            	updateData(dataList);
            } else {
            	// A null group list clears the data, so the chart shows its no-data text.
            	chart.setData(null);
            }
        }
    }
}
