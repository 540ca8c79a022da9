/*
 * Builds one chart panel from a layout: an ExchangeChartView plus the currency name, a currency
 * icon, a status icon and two rate texts. The constructor stores the currency code and period,
 * then calls refreshViews. refreshViews pushes those settings into the chart, draws it and fills
 * the other views from AppState. reload updates the same views and calls loadChart without
 * re-applying the settings.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormattedPair;
import jp.co.norrevia.jibunmain.model.RateTable;
import jp.co.norrevia.jibunmain.session.AppState;

import me.grantland.widget.AutofitTextView;

/**
 * リッチチャート画面のチャートViewクラス。<br>
 *
 */
public class ExchangeChartItem extends LinearLayout {

	private ExchangeChartView chart;
	private TextView currencyNameView;
	private ImageView currencyIcon;
	private ImageView aiIcon;
	private AutofitTextView ttsView;
	private AutofitTextView ttbView;
	private String currencyCd;
	private String timePeriod;

	public ExchangeChartItem(Context context, String currencyCd, String timePeriod) {
		this(context, null, currencyCd, timePeriod);
	}

	public ExchangeChartItem(Context context, AttributeSet attrs, String currencyCd, String timePeriod) {
		this(context, attrs, 0, currencyCd, timePeriod);
	}

	public ExchangeChartItem(Context context, AttributeSet attrs, int defStyle, String currencyCd, String timePeriod) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this view, so every findViewById below searches the panel's
		// own children.
		View view = inflater.inflate(R.layout.mk0100_chartitem_exchangechart, this);

		chart = (ExchangeChartView)view.findViewById(R.id.mk0100_chart);
		currencyNameView = (TextView)view.findViewById(R.id.mk0100_chart_currency_name);
		currencyIcon = (ImageView)view.findViewById(R.id.mk0100_chart_currency_icon);
		aiIcon = (ImageView)view.findViewById(R.id.mk0100_chart_ai_icon);

		ttsView = (AutofitTextView)view.findViewById(R.id.mk0100_chart_tts);
		ttbView = (AutofitTextView)view.findViewById(R.id.mk0100_chart_ttb);

		this.currencyCd = currencyCd;
		this.timePeriod = timePeriod;

		refreshViews();
	}

	//-----------------------------------------------------------------------
	// 関数
	//-----------------------------------------------------------------------

	/**
	 * チャートに通貨と期間を設定して描画します。
	 */
	private void applyChartSettings() {
		chart.setCurrencyCd(currencyCd);
		chart.setTimePeriod(timePeriod);

		// Settings are applied before drawChart so the first draw uses this panel's currency and
		// period.
		chart.setChartPanelFlag(true);
		chart.drawChart();
	}

	/**
	 * 通貨や為替レートなどの情報を表示するViewを更新します。
	 */
	private void refreshViews() {
		applyChartSettings();

		// Both icons start hidden because the update methods may leave them untouched:
		// updateAiIcon changes nothing for other currencies or when the rate table is null.
		currencyIcon.setVisibility(View.INVISIBLE);
		aiIcon.setVisibility(View.INVISIBLE);

		String name = getChartCurrencyName();
		currencyNameView.setText(name);
		updateRates();
		updateCurrencyIcon();
		updateAiIcon();
	}

	/**
	 * 通貨のアイコンを更新します。
	 */
	private void updateCurrencyIcon() {
		// -1 marks "no icon". Codes are matched exactly in lowercase, and any other code leaves
		// the icon hidden.
		int iconId = -1;
		if (currencyCd.equals("usd")) {
			iconId = R.drawable.currency_icon_usd;
		} else if (currencyCd.equals("eur")) {
			iconId = R.drawable.currency_icon_eur;
		} else if (currencyCd.equals("aud")) {
			iconId = R.drawable.currency_icon_aud;
		} else if (currencyCd.equals("cny")) {
			iconId = R.drawable.currency_icon_cny;
	 	} else if (currencyCd.equals("brl")) {
			iconId = R.drawable.currency_icon_brl;
	  	} else if (currencyCd.equals("krw")) {
			iconId = R.drawable.currency_icon_krw;
		} else if (currencyCd.equals("zar")) {
			iconId = R.drawable.currency_icon_zar;
		} else if (currencyCd.equals("nzd")) {
			iconId = R.drawable.currency_icon_nzd;
		}

		if (iconId != -1) {
			currencyIcon.setVisibility(View.VISIBLE);
			currencyIcon.setImageResource(iconId);
		}
		else {
			currencyIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 独自情報のアイコンを更新します。
	 */
	private void updateAiIcon() {
		// 独自情報がある通貨のみアイコンを更新する
		if ("usd".equals(currencyCd) || "eur".equals(currencyCd) || "aud".equals(currencyCd) || "zar".equals(currencyCd) || "nzd".equals(currencyCd)) {
			RateTable rateTable = AppState.getProfileFields();
			if (rateTable != null) {
				// Status 0 shows the up icon, 1 shows the down icon, and any other value hides it.
				switch (rateTable.getRateStatus(currencyCd)) {
					case 0:
						aiIcon.setImageResource(R.drawable.ai_currency_up_marks_icon);
						aiIcon.setVisibility(View.VISIBLE);
						break;
					case 1:
						aiIcon.setImageResource(R.drawable.ai_currency_down_marks_icon);
						aiIcon.setVisibility(View.VISIBLE);
						break;
					default:
						aiIcon.setVisibility(View.INVISIBLE);
						break;
				}
			}
		}
	}

	/**
	 * チャート表示画面のレート部分を更新します。
	 */
	private void updateRates() {
		DebugLog.logEnter();

		Context context = getContext();
		// The first value is shown as TTS and the second as TTB, both through the same format
		// string.
		FormattedPair tupple = AppState.getScheduler().getRatePair(currencyCd);
		String tts = tupple.getFirst();
		String ttb = tupple.getSecond();
		ttsView.setText(context.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, tts));
		ttbView.setText(context.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, ttb));
	}

	/**
	 * 通貨名を国際化対応します。
	 * @return 内部に変更された通貨名
	 */
	private String getChartCurrencyName() {
		String query = currencyCd;

		// An empty code skips the lookup and yields an empty name.
		if (!query.isEmpty()) {
			ArrayList<HashMap<String, String>> records = AppState.getHelper().getRecords();

			for (HashMap<String, String> records2: records) {
	        	// This local shadows the field; matching ignores case, so "usd" finds a "USD" row,
	        	// and the first matching row's name is returned.
	        	String currencyCd = records2.get("CURRENCY_CD");
	        	String currencyNm = records2.get("CURRENCY_NM");

	        	if (query.equalsIgnoreCase(currencyCd)) {

	        		return currencyNm;
	        	}
	        }
		}
		return "";
	}

	/**
	 * チャート表示画面を更新します。
	 */
	public void reload() {
		Context context = getContext();

		updateRates();
		currencyNameView.setText(getChartCurrencyName());
		// Unlike refreshViews, this reuses the currency and period already set on the chart.
		chart.loadChart();

		updateCurrencyIcon();
		updateAiIcon();
	}

	/**
	 * リッチチャート画面の通貨を返します。
	 * @return チャート画面に表示される通貨
	 */
	public String getCurrencyCd() {
		// Reads from the chart, which received the stored code in applyChartSettings, rather than
		// from this object's field.
		return chart.getCurrencyCd();
	}

	/**
	 * リッチチャート画面の時間を返します。
	 * @return チャート画面に表示される時間
	 */
	public String getTimePeriod() {
		return chart.getTimePeriod();
	}
}
