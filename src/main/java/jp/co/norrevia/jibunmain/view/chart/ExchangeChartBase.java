/*
 * Draws a currency's monthly results as two stacked bar charts: gains grow upward in the top chart
 * and losses grow downward in the lower one. Subclasses supply the two BarChart views, and
 * setChartCurrency must be called before setupCharts or updateData because both read the currency
 * at once. setupCharts styles both charts and fills them with zero bars via loadData(null).
 * setDataSet and updateData reload the data, rescale both Y axes and align the viewports. loadData
 * leaves topData, lowerData, subLabels, maxValue and unit in fields that the setup and update
 * methods then push into the charts.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DirtyRecord;
import jp.co.norrevia.jibunmain.model.CurrencyTransactionHistory;
import jp.co.norrevia.jibunmain.model.ItemGroupList;

/**
 * 為替差益グラフ(Bar Chart)のViewクラス。<br>
 *
 */
public abstract class ExchangeChartBase extends LinearLayout {

	private BarChart barChartTop;
	private BarChart barChartLower;
	private BarData topData;
	private BarData lowerData;
	private String currency;
	/**
	 * Largest absolute monthly value after rounding, in chart units (already divided by unit); 0
	 * when there is no data, which the axis setup replaces with 100.
	 */
	private double maxValue;
	/**
	 * Number of monthly bars, read from preferences by updateMonthCount; the values 36 and 60 get
	 * special spacing, label skipping and sub-label rules.
	 */
	private int monthCount;
	/**
	 * Second-line X labels for the lower chart, oldest month first, one per bar; a short year mark
	 * appears only on some months.
	 */
	private ArrayList<String> subLabels;
	/**
	 * Divisor applied to every bar value (1, 10000, 100000000 or 1000000000000); it stays 0 when
	 * loadData finds no records.
	 */
	private float unit;

	public ExchangeChartBase(Context context) {
		this(context, null);
	}

	public ExchangeChartBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExchangeChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	//-----------------------------------------------------------------------
	// 派生クラスで実装されている関数
	//-----------------------------------------------------------------------

	/**
	 * 上方向グラフの実装を提供します。
	 * @return 上方向棒グラフのImplementation
	 */
	public abstract BarChart getBarChartTop();

	/**
	 * 下方向グラフの実装を提供します。
	 * @return 下方向棒グラフのImplementation
	 */
	public abstract BarChart getBarChartLower();

	//-----------------------------------------------------------------------
	// 関数
	//-----------------------------------------------------------------------

	/**
	 * 棒グラフの表示期間で棒グラフの設定を更新します。
	 * @param dataSet データ
	 */
	private BarDataSet styleBarSet(BarDataSet dataSet) {
		// More bars need thinner gaps: 36 months use 57% spacing, 60 months use 43%, and any other
		// count uses 81%.
		switch (monthCount) {
			default: dataSet.setBarSpacePercent(81); break;
			case 36: dataSet.setBarSpacePercent(57); break;
			case 60: dataSet.setBarSpacePercent(43); break;
		}
		return dataSet;
    }

	/**
	 * 棒グラフの表示期間を更新します。
	 */
	private void updateMonthCount() {
		// Any currency not listed below uses key 10 for the preference lookup; a null currency
		// throws here.
		int unitPetiodUnit = 10;

		if (currency.equals("USDJPY")) {
			unitPetiodUnit = 2;
		} else if (currency.equals("EURJPY")) {
			unitPetiodUnit = 3;
		} else if (currency.equals("AUDJPY")) {
			unitPetiodUnit = 4;
		} else if (currency.equals("CNYJPY")) {
			unitPetiodUnit = 5;
		} else if (currency.equals("BRLJPY")) {
			unitPetiodUnit = 6;
		} else if (currency.equals("KRWJPY")) {
			unitPetiodUnit = 7;
	 	} else if (currency.equals("ZARJPY")) {
			unitPetiodUnit = 8;
	  	} else if (currency.equals("NZDJPY")) {
			unitPetiodUnit = 9;
	   	}
		// The preferences object is built fresh on each call, so a changed term is picked up
		// whenever updateData runs.
		ChartPreferences pref = new ChartPreferences(getContext());
		monthCount = pref.getTargetTerm(unitPetiodUnit);
	}

	/**
	 * 棒グラフの表示期間でX軸の設定を更新します。
	 * @param chart チャート
	 */
	private void setLabelsToSkip(BarChart chart) {
		XAxis xl = chart.getXAxis();

		// Thins the X labels to match the bar count: 36 months show every third label, 60 months
		// every fifth, and other counts show all labels; these steps match monthDiff in loadData.
		switch (monthCount) {
			default: xl.setLabelsToSkip(0); break;
			case 36: xl.setLabelsToSkip(2); break;
			case 60: xl.setLabelsToSkip(4); break;
		}
	}

	/**
	 * 上下のグラフのSetupを実行します。
	 */
	protected void setupCharts() {
		DebugLog.logEnter();

		Context context = getContext();
		// Must run before loadData, which sizes every list by monthCount.
		updateMonthCount();
		// チャートの作成
		barChartTop = getBarChartTop();
		barChartLower = getBarChartLower();

		barChartTop.setHardwareAccelerationEnabled(false);
		barChartLower.setHardwareAccelerationEnabled(false);

		//-----------------------------------------------------------------------
		// 上グラフ設定
		//-----------------------------------------------------------------------
		//エラー表示
		barChartTop.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
		//グラフの名称表示
		barChartTop.setDescription("");
		barChartTop.getAxisRight().setEnabled(false);
		barChartTop.getAxisLeft().setEnabled(true);
		barChartTop.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
		barChartTop.setDrawGridBackground(false);
		barChartTop.setDrawBarShadow(false);
		//ライブラリ機能->無効
		barChartTop.setEnabled(false);
		barChartTop.setTouchEnabled(false);
		barChartTop.setPinchZoom(false);
		barChartTop.setDoubleTapToZoomEnabled(false);
		barChartTop.setDrawHighlightArrow(false);
		barChartTop.setScaleEnabled(false);
		//凡例表示->無効
		barChartTop.getLegend().setEnabled(false);
		XAxis xl = barChartTop.getXAxis();
		//ラベルが非表示
		xl.setDrawLabels(false);
		// ラベルポジション->表示
		xl.setPosition(XAxis.XAxisPosition.TOP);
		// グリットが非表示
		xl.setDrawGridLines(false);
		// index間の幅
		xl.setSpaceBetweenLabels(0);
		// 軸のラインが非表示
		xl.setDrawAxisLine(false);
		//ラベルテキストの色
		xl.setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
		YAxis aly = barChartTop.getAxisLeft();
		// 軸のラインが非表示
		aly.setDrawAxisLine(false);
		//グリット線が非表示
		aly.setDrawGridLines(false);
		//ラベルが表示
	    aly.setDrawLabels(true);
		//階層数（5段＊2＝10段）
		aly.setLabelCount(5, true);
		//最大値
		aly.setAxisMaxValue(100f);
		//最小値
		aly.setAxisMinValue(0f);

		//-----------------------------------------------------------------------
		// 下グラフ設定
		//-----------------------------------------------------------------------
		//エラー表示
		barChartLower.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
		//グラフの名称表示
		barChartLower.setDescription("");
		barChartLower.getAxisRight().setEnabled(false);
		barChartLower.getAxisLeft().setEnabled(true);
		barChartLower.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
		barChartLower.setDrawGridBackground(false);
		barChartLower.setDrawBarShadow(false);
		//ライブラリ機能->無効
		barChartLower.setEnabled(false);
		barChartLower.setTouchEnabled(false);
		barChartLower.setPinchZoom(false);
		barChartLower.setDoubleTapToZoomEnabled(false);
		barChartLower.setDrawHighlightArrow(false);
		barChartLower.setScaleEnabled(false);
		//凡例表示->無効
		barChartLower.getLegend().setEnabled(false);
		xl = barChartLower.getXAxis();
		//ラベルが表示
		xl.setDrawLabels(true);
		// ラベルポジション->表示
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		// グリットが非表示
		xl.setDrawGridLines(false);
		// index間の幅
		xl.setSpaceBetweenLabels(0);
		// 軸のラインが非表示
		xl.setDrawAxisLine(false);
		//ラベルテキストの色
		xl.setTextColor(ContextCompat.getColor(context, R.color.common_black_6));
		//ラベルの表示行数
		xl.setTwoLineLabelFlag(true);
		//下グラフだけ時表示を間引く
		setLabelsToSkip(barChartLower);
		aly = barChartLower.getAxisLeft();
		// 軸のラインが非表示
		aly.setDrawAxisLine(false);
		//グリット線が非表示
		aly.setDrawGridLines(false);
		//ラベルが表示
	    aly.setDrawLabels(true);
		//階層数（5段＊2＝10段）
		aly.setLabelCount(5, true);
		//最大値
		aly.setAxisMaxValue(0f);
		//最小値
		aly.setAxisMinValue(-100f);
		// The lower axis spans -100 to 0, so it must not be forced to start at zero.
		aly.setStartAtZero(false);
		// Builds zero-height placeholder bars and labels so the charts have data before any
		// records arrive.
		loadData(null);

		//-----------------------------------------------------------------------
		// BAR CHART TOPの設定
		//-----------------------------------------------------------------------
		// グラフのタイトル
		barChartTop.setTitleRight("");
		// 右の余白
		barChartTop.setExtraRightOffset(40f);
		//上方向のグラフに変更する
		barChartTop.setIsDirectionLower(false);
		//データの設定
		barChartTop.setData(topData);
		//グラフなどが表示される範囲の調整
		barChartTop.setViewPortOffsets(barChartTop.getViewPortHandler().contentLeft(),
				barChartTop.getViewPortHandler().contentTop(),
				-barChartTop.getViewPortHandler().contentRight(), 0);

		//-----------------------------------------------------------------------
		// BAR CHART BOTTOMの設定
		//-----------------------------------------------------------------------
		// グラフのタイトル
		barChartLower.setTitleRight("");
		// 右の余白
		barChartLower.setExtraRightOffset(40f);
		//下方向のグラフに変更する
		barChartLower.setIsDirectionLower(true);
		//データの設定
		barChartLower.setSubLabel(subLabels);
		barChartLower.setData(lowerData);
		//グラフなどが表示される範囲の調整
		barChartLower.setViewPortOffsets(barChartLower.getViewPortHandler().contentLeft(), 0,
		                                 -barChartLower.getViewPortHandler().contentRight(),
		                                 barChartLower.getViewPortHandler().offsetBottom());

		// グラフの再表示（レンダリング待ち）
		post(new Runnable() {
			@Override
			public void run() {
				barChartTop.invalidate();
				barChartLower.invalidate();
			}
		});
	}

	/**
	 * 差益グラフを画面に表示する
	 * @param duration 表示時間
	 */
	public void animateCharts(int duration) {
		// Both charts use the same duration so their bars grow together.
		barChartTop.animateY(duration);
		barChartLower.animateY(duration);
	}

	/**
	 * グラフで表示するデータを読み込み、各種変数に設定します。
	 */
	protected void loadData(ArrayList<CurrencyTransactionHistory> groups) {
		// Finds the records for the chosen currency, splits each record into an income and an
		// expense total, places them into monthly slots and scales them by a common unit. With
		// null or unmatched groups, it still builds monthCount zero bars and labels.
		DebugLog.logEnter();

		Context context = getContext();
		ArrayList<DirtyRecord> records = null;

		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				// Only the first group whose title equals the currency is used.
				if (groups.get(i).getTitle().equals(currency)) {
					records = groups.get(i).getItems();
					break;
				}
			}
		}
		maxValue = 0;
		unit = 0;

		// recordsを展開
		List<Long> income  = new ArrayList<Long>();
		List<Long> expense = new ArrayList<Long>();
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				// Title and memo both hold signed numbers with opposite sign rules. With title
				// "-500" and memo "300": -500 adds 500 to expense, 300 also adds to expense, so
				// income is 0 and expense is 800. Text that is neither empty nor the NG string
				// must parse as a long, or Long.valueOf throws.
				Long tmpIncome = 0L, tmpExpense = 0L;
				String text = records.get(i).getTitle();
				if (text.isEmpty() || text.equals(context.getString(R.string.TL0300_ACCOUNT_RATE_NG))) {
					tmpIncome += 0L;
				} else {
					if (Long.valueOf(text) < 0L) {
						tmpExpense += Math.abs(Long.valueOf(text));
					} else {
						tmpIncome += Math.abs(Long.valueOf(text));
					}
				}
				text = records.get(i).getMemo();
				if (text.isEmpty() || text.equals(context.getString(R.string.TL0300_ACCOUNT_RATE_NG))) {
					tmpExpense += 0L;
				} else {
					if (Long.valueOf(text) < 0l) {
						tmpIncome += Math.abs(Long.valueOf(text));
					} else {
						tmpExpense += Math.abs(Long.valueOf(text));
					}
				}
				income.add(tmpIncome);
				expense.add(tmpExpense);
			}
		}

		ArrayList<Long> arrIncomeValues  = new ArrayList<Long>();
		ArrayList<Long> arrExpenseValues = new ArrayList<Long>();
		ArrayList<Calendar> targetDates = new ArrayList<Calendar>();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> subLabels = new ArrayList<String>();
		ArrayList<BarEntry> topBarEntries = new ArrayList<BarEntry>();
		ArrayList<BarEntry> lowerBarEntries = new ArrayList<BarEntry>();

		//更新日の取得
		Calendar algoDate = Calendar.getInstance();
		// With no usable updated date, months count back from now starting one month earlier
		// (offset -1). With a date from the currency's last record, the newest bar is that
		// record's own month (offset 0).
		int offset = -1;
		if (groups != null && !groups.isEmpty()) {
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getTitle().equals(currency)) {
					ArrayList<DirtyRecord> records2 = groups.get(i).getItems();
					if (records2 != null && !records2.isEmpty()) {
						// The loop does not break, so if several groups match the currency, the
						// last one with items sets the date.
						Calendar date = records2.get(records2.size() - 1).getUpdatedAt();
						algoDate.clear();
						algoDate = (Calendar)date.clone();
						offset = 0;
					}
				}
			}
		}
		
		//グラフの目盛りの設定
		for (int i = 0; i < monthCount; i++) {
			arrIncomeValues.add(0L);
			arrExpenseValues.add(0L);

			Calendar targetDate = (Calendar)algoDate.clone();
			targetDate.set(Calendar.DAY_OF_MONTH, targetDate.get(Calendar.DAY_OF_MONTH));
			targetDate.set(Calendar.HOUR_OF_DAY, 23);
			targetDate.set(Calendar.MINUTE, 59);
			targetDate.set(Calendar.SECOND, 59);
			// 表示月の変更
			targetDate.add(Calendar.MONTH, ((-1 * i) + offset));
			labels.add(0, DateFormat.format(context.getString(R.string.TL0300_BAR_MONTH_FORMAT), targetDate).toString()); // x軸ラベル用月データを月文字列で作成
			// The last iteration is the earliest month, which lands leftmost, so the chart's first
			// bar gets the full year text.
			if (i == monthCount - 1) {
				subLabels.add(0, DateFormat.format(context.getString(R.string.TL0300_BAR_YEAR_FORMAT), targetDate).toString()); // 棒グラフ最後(一番最近)の西暦を描くためのデータ
			}
			else {
				int monthDiff = 1;
				switch (monthCount) {
					case 36: monthDiff = 3; break;
					case 60: monthDiff = 5; break;
				}
				// 年初の月の場合は、西暦の下2桁を表記
				String label = "";
				// Calendar.MONTH is 0-based. With the default step of 1, only January gets a year
				// mark. For 36 months, January to March qualify (MONTH 0 to 2), because one of
				// every three labels is shown. For 60 months, January to May qualify.
				if (targetDate.get(Calendar.MONTH) - monthDiff < 0) {
					String temp = (DateFormat.format(context.getString(R.string.TL0300_BAR_YEAR_FORMAT), targetDate)).toString();
					// Takes the characters at index 2 and 3 of the year-formatted text; the format
					// string must yield at least four characters.
					char[] s2cA = new char[] {temp.charAt(2), temp.charAt(3)};
					label = String.copyValueOf(s2cA);
				}
				subLabels.add(0, label);
			}
			targetDates.add(0, targetDate);
			DebugLog.logInfo("TL-0300 棒グラフ 対象月：" + DateFormat.format("yyyy年M月", targetDate).toString());
		}
		
		boolean notdata = false;
		// Without records, unit and maxValue stay 0, so updateData falls back to the ±100 axis
		// range.
		if (records == null || records.isEmpty()) {
			//データなし・棒のみ表示
			notdata = true;
			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			for (int i = 0; i < monthCount; i++) {
				topBarEntries.add(0, new BarEntry(0, i));
			}

			//データに色を設定
			BarDataSet topDataSet = new BarDataSet(topBarEntries, "A");
			topDataSet.setColor(ContextCompat.getColor(context, R.color.tl0300_gaika_bar_chart_top_color));
			topDataSet.setDrawValues(false);
			topDataSet = styleBarSet(topDataSet);
			dataSets.add(topDataSet);
			topData = new BarData(labels, dataSets);

			dataSets = new ArrayList<IBarDataSet>();
			for (int i = 0; i < monthCount; i++) {
				lowerBarEntries.add(0, new BarEntry(0, i));
			}

			BarDataSet bottomDataSet = new BarDataSet(lowerBarEntries, "B");
			bottomDataSet.setColor(ContextCompat.getColor(context, R.color.common_orange_3));
			bottomDataSet.setDrawValues(false);
			bottomDataSet = styleBarSet(bottomDataSet);
			dataSets.add(bottomDataSet);
			lowerData = new BarData(labels, dataSets);
			this.subLabels = subLabels;
		}
		
		if (!notdata) {
			// Walks target months and records from the newest backwards, copying a record only
			// when its year and month match the slot. This expects records ordered oldest to
			// newest with at most one per month. recordPos stops at 0, so the first record is
			// never stepped past.
			int recordPos = records.size() - 1;
			for (int i = targetDates.size() -1; i > -1; i--) {
				if (targetDates.get(i).get(Calendar.YEAR) == records.get(recordPos).getUpdatedAt().get(Calendar.YEAR) && targetDates.get(i).get(Calendar.MONTH) == records.get(recordPos).getUpdatedAt().get(Calendar.MONTH)) {
					arrIncomeValues.set(i, income.get(recordPos));
					// Expense is negated so the lower chart's bars point down inside its negative
					// axis range.
					arrExpenseValues.set(i, expense.get(recordPos) * -1);
					if (recordPos > 0) {
						recordPos--;
					}
				}
			}

			for (int i = 0; i < monthCount; i++) {
				long value = arrIncomeValues.get(i);
				if (maxValue < Math.abs(value)) {
					maxValue = (double)Math.abs(value);
				}
				value = arrExpenseValues.get(i);
				if (maxValue < Math.abs(value)) {
					maxValue = (double)Math.abs(value);
				}
			}
			// The unrounded maximum is kept so it can be passed to adjustForThreshold, together
			// with a quarter of the rounded value.
			double originalMax = maxValue;
			
			maxValue = NumberUtil.roundDownPrice((long)maxValue);			
			// The unit is picked from a quarter of the rounded maximum. For example, a maximum of
			// 80000 gives 20000, which is at least 10000, so the unit is 10000. A maximum of 30000
			// gives 7500, so the unit is 1.
			unit = (maxValue / 4f) >= 999999999999f ? (float)1000000000000l : (maxValue / 4f) >= 100000000f ? (float)100000000f : (maxValue / 4f) >= 10000f ? (float)10000f : 1f;

			maxValue = (double)NumberUtil.adjustForThreshold((long)maxValue, (float)maxValue * 0.25f , 1L, (long)originalMax);	

			// Converts the maximum into the same units as the bar values, so the Y-axis range fits
			// the scaled bars.
			maxValue /= (double)unit;

			for (int i = 0; i < monthCount; i++) {
				// unit is at least 1 here, so the division is never by zero.
				float value = arrIncomeValues.get(i) / unit;
				BarEntry e = new BarEntry(value, i);
				topBarEntries.add(0, e);
			}

			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			
			//データに色を設定
			BarDataSet topDataSet = new BarDataSet(topBarEntries, "A");
			topDataSet.setColor(ContextCompat.getColor(context, R.color.tl0300_gaika_bar_chart_top_color));
			topDataSet.setDrawValues(false);
			topDataSet = styleBarSet(topDataSet);
			dataSets.add(topDataSet);
			topData = new BarData(labels, dataSets);

			for (int i = 0; i < monthCount; i++) {
				float value = arrExpenseValues.get(i) / unit;
				BarEntry e = new BarEntry(value, i);
				lowerBarEntries.add(0, e);
			}
			dataSets = new ArrayList<IBarDataSet>();

			BarDataSet bottomDataSet = new BarDataSet(lowerBarEntries, "B");
			bottomDataSet.setColor(ContextCompat.getColor(context, R.color.common_orange_3));
			bottomDataSet.setDrawValues(false);
			bottomDataSet = styleBarSet(bottomDataSet);
			dataSets.add(bottomDataSet);
			lowerData = new BarData(labels, dataSets);
			this.subLabels = subLabels;
		}
	}

	/**
	 * 両方のグラフのviewport offsetsを同じ値に調整する
	 */
	public void syncViewPorts() {
		// The top chart takes the lower chart's left offset, so both Y axes line up. Its top
		// offset copies the lower chart's bottom offset, and it keeps its own right offset. The
		// lower chart keeps its own sides and bottom, and its top is 0.
		float x = barChartLower.getViewPortHandler().offsetBottom();
        float y = barChartLower.getViewPortHandler().offsetLeft();
        float z = barChartTop.getViewPortHandler().offsetRight();
        barChartTop.setViewPortOffsets(y, x, z, 0);
        
        x = barChartLower.getViewPortHandler().offsetBottom();
        y = barChartLower.getViewPortHandler().offsetLeft();
        z = barChartLower.getViewPortHandler().offsetRight();
        barChartLower.setViewPortOffsets(y, 0, z, x);
        
		// グラフの再表示（レンダリング待ち）
		post(new Runnable() {
			@Override
			public void run() {
				barChartTop.invalidate();
				barChartLower.invalidate();
			}
		});
	}

	/**
	 * 棒グラフのデータを更新します。
	 * @param records 棒グラフのデータ
	 */
	public void updateData(ArrayList<CurrencyTransactionHistory> records) {
		// Needs setupCharts to have run first, because the chart fields are null until then;
		// setDataSet checks for this.
		DebugLog.logEnter();

		 //最初にviewportのパラメータをもとに戻す。
        barChartTop.resetViewPortOffsets();
        barChartLower.resetViewPortOffsets();

		// Re-reads the term so a preference change since setup alters the bar count, spacing and
		// label skipping.
		updateMonthCount();
		loadData(records);

		//-----------------------------------------------------------------------
		//グラフコンポネントの設定の更新
		//-----------------------------------------------------------------------
		//下グラフ
		YAxis aly;
		aly = barChartLower.getAxisLeft();
		aly.setAxisMaxValue(0f);
		// maxValue is already divided by unit, so the axis matches the scaled bars; with no data,
		// the range falls back to -100 to 0.
		aly.setAxisMinValue(maxValue > 0 ? (float)(-1 * maxValue) : -100);

		//上グラフ
		aly = barChartTop.getAxisLeft();
		aly.setAxisMaxValue(maxValue > 0 ? (float)maxValue : 100);
		aly.setAxisMinValue(0f);

		//-----------------------------------------------------------------------
		// BAR CHART TOP
		//-----------------------------------------------------------------------
		// 上方向のグラフに変更する
		barChartTop.setIsDirectionLower(false);
		//データの設定
		barChartTop.setData(topData);

		//-----------------------------------------------------------------------
		// BAR CHART LOWER
		//-----------------------------------------------------------------------
		//下グラフだけ時表示を間引く
		setLabelsToSkip(barChartLower);
		//下方向のグラフに変更する
		barChartLower.setIsDirectionLower(true);
		//データの設定
		barChartLower.setSubLabel(subLabels);
		barChartLower.setData(lowerData);

		// グラフの再表示（レンダリング待ち）
		post(new Runnable() {
			@Override
			public void run() {
				barChartTop.invalidate();
				barChartLower.invalidate();
			}
		});

		// Runs after the new data so the offsets it copies reflect the new labels.
		syncViewPorts();
	}

	/**
	 * Unit Value（棒グラフの単位）を取得する
	 * @return 単位
	 */
	protected float getUnitValue() {
		// Subclasses can read the divisor to label the axis; it is 0 after a load without records.
		return unit;
	}

	/**
	 * 通貨を設定します。
 	 * @param currency 通貨
	 */
	public void setChartCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * チャート画面に表示するためのデータを設定します。
	 * @param group チャート画面に表示されるデータ
	 */
	public void setDataSet(ItemGroupList group) {
		// Ignored until setupCharts has assigned both charts.
		if (barChartTop == null || barChartLower == null) {
			return;
		}
		if (group != null) {
			ArrayList<CurrencyTransactionHistory> records = group.getGroups();
			if (records != null) {
				//差額グラフの描画を行う
				this.updateData(records);
			}
			else {
				// A group list without groups clears both charts instead of drawing zero bars.
				barChartTop.setData(null);
				barChartLower.setData(null);
			}
		}
		else {
			barChartTop.setData(null);
			barChartLower.setData(null);
		}
	}
}
