/*
 * Builds and drives a tabbed market screen inside a view pager, showing exchange-rate charts per
 * currency, forecast and news lists, and a menu of transaction screens. onCreateView binds the
 * views, registers with EventBus, wires the clicks, sets up the lists, and asks onEvent(AppFlags)
 * to load data when this fragment is the current pager page. Loading goes through
 * fetchDataAndRefresh. It either starts a batch of communication requests for data that is
 * missing, or for all of it when forced, or goes straight to refreshAll, which redraws the date,
 * charts, forecast and news from AppState. The dataLoaded flag limits each visit to one load, and
 * taps open other screens with request codes that onActivityResult handles or passes on.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.Pn0300;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.Tf0400;
import jp.co.norrevia.jibunmain.Tf0500;
import jp.co.norrevia.jibunmain.Tf0600;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.Tr0300;
import jp.co.norrevia.jibunmain.Tr0400;
import jp.co.norrevia.jibunmain.Tr0500;
import jp.co.norrevia.jibunmain.Tr1100;
import jp.co.norrevia.jibunmain.Tr1600;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.MarketNewsItem;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.EntryStore;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.UniformSpacingDecoration;
import jp.co.norrevia.jibunmain.view.chart.ExchangeChartItem;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.recycler.ForexNewsAdapter;
import jp.co.norrevia.jibunmain.view.recycler.SummaryItem;

public class Mk0100 extends BaseFragment {

	/**
	 * Two-tab switch: bindClickListeners disables the button of the area being shown and enables
	 * the other one.
	 */
	@BindView(R.id.MK0100_FC_INFO_BUTTON)
	Button mBtnFCInfo;
	@BindView(R.id.MK0100_FC_TRANSACTION_BUTTON)
	Button mBtnFCTransaction;

	@BindView(R.id.MK0100_FC_INFO_AREA)
	LinearLayout mFCInfoArea;
	@BindView(R.id.MK0100_FC_TRANSACTION_AREA)
	LinearLayout mFCTransactionArea;
	@BindView(R.id.MK0100_ALL_FOREX_NEWS_AREA)
	LinearLayout mAllForexNewsArea;
	@BindView(R.id.MK0100_ALL_FOREX_NEWS_ICON_AREA)
	LinearLayout mAllForexNewsIconArea;
	@BindView(R.id.MK0100_ALL_FOREX_NEWS_TEXT)
	TextView mAllForexNewsText;
	@BindView(R.id.MK0100_FORESEE_FORECAST_AREA)
	LinearLayout mForeseeForecastArea;

	@BindView(R.id.MK0100_RATE_TEXT)
	TextView mChartDateText;

	@BindView(R.id.MK0100_FORESEE_FORECAST)
	RecyclerView mForeseeForecastList;
	@BindView(R.id.MK0100_FOREX_NEWS)
	RecyclerView mForexNewsList;
	@BindView(R.id.MK0100_TRANSACTION_LIST)
	RecyclerView mTransactionList;
	@BindView(R.id.MK0100_EXCHANGE_CHART_LIST)
	RecyclerView mExchangeChartList;

	/**
	 * Holds one chart view per non-"jpn" currency. They are created once in setupExchangeChart and
	 * kept so refreshChartItems can reload them in place; the field is null until that method
	 * runs.
	 */
	private List<ExchangeChartItem> chartLayouts;
	/**
	 * Set before a load starts, so repeated events within one visit start only one fetch. It is
	 * cleared in onCreateView and by CounterHolder events whose count is not 1.
	 */
	private boolean dataLoaded;
	/**
	 * Menu history handed out by chartHost; each transaction launch promotes its screen key here
	 * before the screen starts.
	 */
	private MenuHistory chartView;
	/**
	 * Host built in onCreateView whose getMenuHistory returns chartView.
	 */
	private MenuHost chartHost;



	/**
	 * Collects the rate CSV URLs to download, one per currency record except "jpn" (any case).
	 * Without force, a currency whose "timeperiod_60" item is already in the preference holder is
	 * skipped. For example, records usd, jpn and eur with only usd stored give just the eur URL,
	 * while force gives both the usd and eur URLs.
	 */
	private ArrayList<String> getExchangeCsvUrls(boolean force) {
		final ArrayList<String> urls = new ArrayList<>();
		final ArrayList<HashMap<String, String>> currencies = AppState.getHelper().getRecords();

		final ItemList prefs = AppState.getPreferenceHolder();

		// Each record must carry CURRENCY_CD; a missing value makes the equalsIgnoreCase call
		// below throw.
		for (final HashMap<String, String> item : currencies) {
			final String currency = item.get("CURRENCY_CD");
			if (currency.equalsIgnoreCase("jpn")) {
				continue;
			}

			// With no preference holder, nothing counts as cached, so no currency is skipped for
			// that reason.
			final boolean contains = (prefs != null)
					? prefs.findItem(currency, "timeperiod_60") != null
					: false;
			if (contains && (force == false)) {
				continue;
			}

      final String csvUrl = AppState
          .getLifecycleManager()
          .getCurrencyValue(0, currency, 2);

      // A null or empty URL from the lifecycle manager drops that currency from the list.
      if ((csvUrl != null) &&
			    csvUrl.isEmpty() == false) {
				urls.add(csvUrl);
			}
		}

		return urls;
	}


	// set click listeners for all interactive elements
	private void bindClickListeners(View v) {
	  // Runs after ButterKnife.bind, because the listeners below use the bound fields; the update
	  // button forces a full reload through refreshData.
	  v.findViewById(R.id.MK0100_UPDATE_BUTTON).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});

    mBtnFCInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  mBtnFCInfo.setEnabled(false);
        mBtnFCTransaction.setEnabled(true);
        mFCInfoArea.setVisibility(View.VISIBLE);
        mFCTransactionArea.setVisibility(View.GONE);
			}
		});

    mBtnFCTransaction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mBtnFCInfo.setEnabled(true);
        mBtnFCTransaction.setEnabled(false);
        mFCInfoArea.setVisibility(View.GONE);
        mFCTransactionArea.setVisibility(View.VISIBLE);
      }
    });

    mAllForexNewsArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAllForexNews();
			}
		});

    v.findViewById(R.id.MK0100_ECONOMIC_INDICATOR_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openEconomicIndicators();
      }
    });

    v.findViewById(R.id.MK0100_AI_PREDICTION_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showActionDialog();
      }
    });

    v.findViewById(R.id.MK0100_NOTICE_SETTING_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startFdrTransaction();
      }
    });

    v.findViewById(R.id.MK0100_FC_SIMULATOR_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startAiafTransaction();
      }
    });

    // The icons take the same setting values (78, 187, 186) that their click handlers open as
    // URLs.
    final ImageView simulatorIcon = v.findViewById(R.id.MK0100_FC_SIMULATOR_ICON);
    TransitionIconHelper.setImageIcon(simulatorIcon, getStringSetting(78));

    v.findViewById(R.id.MK0100_WEEKLY_REPORT_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openWeeklyReport();
      }
    });

    final ImageView weeklyIcon = v.findViewById(R.id.MK0100_WEEKLY_REPORT_ICON);
    TransitionIconHelper.setImageIcon(weeklyIcon, getStringSetting(187));

    v.findViewById(R.id.MK0100_DISCLAIMER_TEXT_AREA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDisclaimer();
      }
    });

    final ImageView disclaimerIcon = v.findViewById(R.id.MK0100_DISCLAIMER_ICON);
    TransitionIconHelper.setImageIcon(disclaimerIcon, getStringSetting(186));
	}


	/**
	 * Opens the detail screen for the tapped chart's currency with 1700, the code that
	 * onActivityResult checks for result 9003.
	 */
	private void openWebPage(String currencyCd, String timePeriod) {
    DebugLog.logEnter();

    Tf0400.startScreen(this,
        1700,
        currencyCd);
	}


	// obtain from the lifecycle manager
	private static boolean isFeatureEnabled(int featureCode) {
		DebugLog.logEnter();

    final String selected = AppState.getLifecycleManager().getValue(featureCode,
        0);
		// Only the exact, case-sensitive value "none" disables a feature, and null means enabled:
		// null gives true, "none" gives false, "None" gives true.
		return (selected != null) ? !selected.equals("none") : true;
	}


	// get fetch setting url
    private String getStringSetting(int settingCode) {
    DebugLog.logEnter();
    // May return null; callers use the result both as a URL for openUrl and as an icon source in
    // bindClickListeners.
    return AppState.getLifecycleManager().getValue(settingCode,
        0);
  }


	private void launchTransactionByType(String transactionType) {
		// chartHost reads chartView at call time, so this needs onCreateView to have assigned
		// chartView first.
		final MenuHistory menuHistory = chartHost.getMenuHistory();
		menuHistory.promote(transactionType);
	}


	/**
	 * Queues a batch request for each data set that is missing, or for all of them when forced,
	 * and redraws straight away only when nothing is queued. For example, force=false with a
	 * non-zero scheduler count, reporter and profile fields present, and every CSV cached leaves
	 * the list empty, so refreshAll runs at once. force=true always queues at least 500, 6, 4001
	 * and 5001.
	 */
	private void fetchDataAndRefresh(boolean force) {
		final List<Integer> transactionTypes = new ArrayList<>();
		final Bundle extra = new Bundle();

		final ArrayList<String> urls = getExchangeCsvUrls(force);
		if (urls.isEmpty() == false) {
			// The URLs travel to the batch under this key, paired with request 3000.
			extra.putStringArrayList("KEY_EXCHANGE_CSV_URL", urls);
			transactionTypes.add(3000);
		}

		// An empty scheduler (count 0) queues both 500 and 6 together.
		if ((AppState.getScheduler().getCount() == 0) ||
				force) {
			transactionTypes.add(500);
			transactionTypes.add(6);
		}

		if ((AppState.getReporter() == null) ||
				force) {
			transactionTypes.add(4001);
		}

		if ((AppState.getProfileFields() == null) ||
				force) {
			transactionTypes.add(5001);
		}

		if (transactionTypes.isEmpty() == false) {
			startBatchCommActivity(transactionTypes, extra, true,true, true);
		} else {
			refreshAll();
		}
	}



	/**
	 * Yields at most one item, the entry from findForeignEntry, and shows the forecast area only
	 * when that item exists; a null reporter or null entry hides the area.
	 */
	private List<SummaryItem> buildProspectItems() {
	  DebugLog.logEnter();
	  boolean updCameras = false;
    final List<SummaryItem> items = new ArrayList<>();

    final EntryStore indicators = AppState.getReporter();
    if (indicators != null) {
      final MarketNewsItem prospect = indicators.findForeignEntry();
      if (prospect != null) {
        items.add(new SummaryItem(SummaryItem.SummaryKind.NewsProspect,
            prospect));

        updCameras = true;
      }
    }

		mForeseeForecastArea.setVisibility(
		    (updCameras) ? View.VISIBLE :
            View.GONE);

		return items;
	}



  /**
   * Makes one item per recent entry, in the store's order. The news list is hidden when there are
   * none, including when the reporter is null.
   */
  private List<SummaryItem> buildNewsItems() {
    DebugLog.logEnter();
    final Context ctx = getContext();
    final List<SummaryItem> items = new ArrayList<>();

    final EntryStore indicators = AppState.getReporter();
    if (indicators != null) {
      final ArrayList<MarketNewsItem> daily = indicators.getRecentEntries();
      for (int idx = 0; idx < daily.size(); idx++) {
        SummaryItem item = new SummaryItem(SummaryItem.SummaryKind.NewsDayTime,
            daily.get(idx));

        items.add(item);
      }
    }

    mForexNewsList.setVisibility(
        (items.isEmpty() == false) ? View.VISIBLE :
            View.GONE);

    return items;
  }


	/**
	 * Builds 3 to 5 rows in a fixed order: list title 01, the optional auto funding row (feature
	 * 155), the optional AI auto funding row (feature 188), then titles 02 and 03. Clicks are
	 * dispatched by matching these titles in bindMenuItem, so a new row needs a matching branch
	 * there.
	 */
	private List<TransactionMenuItem> buildMenuItems() {
		DebugLog.logEnter();
    final Context ctx = getContext();
    final List<TransactionMenuItem> items = new ArrayList<>();

    final TextMenuItem item01 = new TextMenuItem(ctx.getString(R.string.MK0100_LIST02_TITLE01),
      ctx.getString(R.string.MK0100_LIST02_COMMENT01),
      true);

    items.add(item01);


    // append optional items as needed
    if (isFeatureEnabled(155)) {
      final TextMenuItem item02 = new TextMenuItem(ctx.getString(R.string.MK0100_FC_AUTO_FUNDING_TEXT),
          ctx.getString(R.string.MK0100_FC_AUTO_FUNDING_SUB_TEXT),
          true);
      items.add(item02);
    }

    if (isFeatureEnabled(188)) {
      final TextMenuItem item03 = new TextMenuItem(ctx.getString(R.string.MK0100_AI_FC_AUTO_FUNDING_TEXT),
          ctx.getString(R.string.MK0100_AI_FC_AUTO_FUNDING_SUB_TEXT),
          true);
      items.add(item03);
    }

    final TextMenuItem item04 = new TextMenuItem(ctx.getString(R.string.MK0100_LIST02_TITLE02),
        ctx.getString(R.string.MK0100_LIST02_COMMENT02),
        true);

    items.add(item04);

    final TextMenuItem item05 = new TextMenuItem(ctx.getString(R.string.MK0100_LIST02_TITLE03),
        ctx.getString(R.string.MK0100_LIST02_COMMENT03),
        true);

    items.add(item05);

		return items;
	}


	/**
	 * Request codes 610 and 611 (below) have no case in onActivityResult here, so their results go
	 * to the base class.
	 */
	private void openAllForexNews() {
	  DebugLog.logEnter();
    final Intent intent = new Intent(getActivity(), Tf0500.class);

    startActivityWithPageForResult(intent,
        610,
        2);
	}


	/**
	 * Opens the URL from setting 186, the same value that supplies the disclaimer icon.
	 */
	private void openDisclaimer() {
    DebugLog.logEnter();
    final Context ctx = getContext();

    final String remote = getStringSetting(186);
    final String title = ctx.getString(R.string.WEBVIEW_TITLE_JIJIPRESS_DISCLAIMER);

    openUrl(remote,
        title,
        true);
  }


	private void openEconomicIndicators() {
		DebugLog.logEnter();
    final Intent intent = new Intent(getActivity(), Tf0600.class);
    startActivityWithPageForResult(intent,
        611,
        2);
	}


  /**
   * Each transaction launcher promotes its screen key into the menu history before starting that
   * screen. Request codes 534, 529, 522, 524 and 523 go to the base class's onActivityResult.
   */
  private void openAiFcAutoFunding() {
    DebugLog.logEnter();
    launchTransactionByType("TR1600");

    final Intent intent = new Intent(getActivity(), Tr1600.class);
    startActivityWithPageForResult(intent,
        534,
        2);
  }


  private void openFcAutoFunding() {
    DebugLog.logEnter();
    launchTransactionByType("TR1100");

    final Intent intent = new Intent(getActivity(), Tr1100.class);
    startActivityWithPageForResult(intent,
        529,
        2);
  }


  private void openTr0300Page() {
    DebugLog.logEnter();
    launchTransactionByType("TR0300");

    final Intent intent = new Intent(getActivity(), Tr0300.class);
    startActivityWithPageForResult(intent,
        522,
        2);
  }



  private void openTr0500Page() {
    DebugLog.logEnter();
    launchTransactionByType("TR0500");

    final Intent intent = new Intent(getActivity(), Tr0500.class);
    startActivityWithPageForResult(intent,
        524,
        2);
  }


  private void openTr0400Page() {
    DebugLog.logEnter();
    launchTransactionByType("TR0400");

    final Intent intent = new Intent(getActivity(), Tr0400.class);
    startActivityWithPageForResult(intent,
        523,
        2);
  }


	/**
	 * Forced reload: every data set is requested again regardless of what is already held.
	 */
	private void refreshData() {
		DebugLog.logEnter();
    fetchDataAndRefresh(true);
	}


	private void openWeeklyReport() {
    DebugLog.logEnter();
    final Context ctx = getContext();

    final String remote = getStringSetting(187);
    final String title = ctx.getString(R.string.MK0100_WEBVIEW_WEEKLY_REPORT);

    openUrl(remote,
        title,
        true);
	}


	/**
	 * Always type 0, the only type the row click handler acts on, which keeps the cast there
	 * valid.
	 */
	class TextMenuItem extends TransactionMenuItem {

		public TextMenuItem(String title, String comment, boolean showArrow) {
			super(0, title, comment, showArrow);
		}

	}



  /**
   * Creates the chart views once per view creation; later refreshes reload them through
   * chartLayouts instead of rebuilding this adapter.
   */
  private void setupExchangeChart() {
		mExchangeChartList.setHasFixedSize(true);
    mExchangeChartList.setNestedScrollingEnabled(false);

    // A single-column grid, so the charts stack vertically.
    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
		mExchangeChartList.setLayoutManager(layoutManager);


		final Context ctx = getContext();
		chartLayouts = new ArrayList<>();

	  final ArrayList<HashMap<String, String>> currencies = AppState.getHelper().getRecords();

		// Skips "jpn" in the same way as getExchangeCsvUrls, so each chart belongs to a currency
		// whose CSV can be requested.
		for (final HashMap<String,String> item : currencies) {
			final String currencyCd = item.get("CURRENCY_CD");
			if (currencyCd.equalsIgnoreCase("jpn")) {
				continue;
			}

			// The "timeperiod_60" period matches the key that getExchangeCsvUrls checks to decide
			// whether a currency's data is already stored.
			final ExchangeChartItem chartItem = new ExchangeChartItem(ctx,
          currencyCd,
          "timeperiod_60");

			chartItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is set on the chart view itself, so the clicked view is always
					// the ExchangeChartItem.
					final ExchangeChartItem item = (ExchangeChartItem)v;
					openWebPage(item.getCurrencyCd(), item.getTimePeriod());
				}
			});

			chartLayouts.add(chartItem);
		}

		final List<ChartItem> items = new ArrayList<>();
		for (int idx = 0; idx < chartLayouts.size(); idx++) {
			final ChartItem entry = new ChartItem(ChartItem.ChartItemType.Exchange, chartLayouts.get(idx));
			items.add(entry);
		}

		final ChartListAdapter adapter   = new ChartListAdapter(items);
		mExchangeChartList.setAdapter(adapter);

		final UniformSpacingDecoration uniformSpacingDecoration = new UniformSpacingDecoration(0);
		mExchangeChartList.addItemDecoration(uniformSpacingDecoration);
	}


	private void refreshChartItems() {
		DebugLog.logEnter();
	  // chartLayouts can still be null here: onCreateView fires onEvent, which may reach
	  // refreshAll, before setupExchangeChart creates the charts.
	  if (chartLayouts != null) {
			for (int idx = 0; idx < chartLayouts.size(); idx++) {
				final ExchangeChartItem item = chartLayouts.get(idx);
				item.reload();
			}
		}
	}

	/**
	 * Both list setups build a fresh adapter on each refresh instead of updating the old one.
	 */
	private void setupForeseeList() {
    final List<SummaryItem> items = buildProspectItems();

    final ForexNewsAdapter adapter = new ForexNewsAdapter(getContext(), items);
    mForeseeForecastList.setAdapter(adapter);
  }


  private void setupNewsList() {
    final List<SummaryItem> items = buildNewsItems();

    final ForexNewsAdapter adapter = new ForexNewsAdapter(getContext(), items);
    adapter.setTabIndex(1);
    mForexNewsList.setAdapter(adapter);

    final EntryStore indicators = AppState.getReporter();
    // The link to all news depends on the full entry list from getEntries(false), not on the
    // recent entries shown above it.
    if ((indicators != null) &&
        (indicators.getEntries(false).size() > 0)) {
      setAllForexNewsState(true);
    } else {
      setAllForexNewsState(false);
    }
  }


  /**
   * The disabled state swaps in the failure text, makes the area unclickable and hides its icon
   * area.
   */
  private void setAllForexNewsState(boolean enabled) {
	  if (enabled) {
      mAllForexNewsText.setText(getString(R.string.MK0100_ALL_FOREX_NEWS_TEXT));
      mAllForexNewsArea.setClickable(true);
      mAllForexNewsIconArea.setVisibility(View.VISIBLE);
    } else {
      mAllForexNewsText.setText(getString(R.string.MK0100_ALL_FOREX_NEWS_FAIL_TEXT));
      mAllForexNewsArea.setClickable(false);
      mAllForexNewsIconArea.setVisibility(View.GONE);
    }
  }


	/**
	 * The shown time comes from the "usd" rate only. A missing "usd" rate does not throw:
	 * ResultCache.getRate falls back to a placeholder with no timestamp, whose formatted string is
	 * null, and a null formatted string keeps the previous text.
	 */
	private void updateChartDate() {
		DebugLog.logEnter();
		final String updateTimeStr = AppState
        .getScheduler()
        .getRate("usd")
        .formatDate(getString(R.string.MK0100_CHART_DATE_FORMAT));

		if (updateTimeStr != null) {
			mChartDateText.setText(updateTimeStr);
		}
	}



	/**
	 * Redraws from data already in AppState without fetching, in this order: the date, the charts,
	 * then the forecast and news lists.
	 */
	private void refreshAll() {
		DebugLog.logEnter();
		updateChartDate();
		refreshChartItems();
		setupForeseeList();
		setupNewsList();
	}


	/**
	 * Codes -1, -2 and -3 show the resource loader's subtitle instead of the generic message. OK
	 * and cancel both end in handleErrorDialog with the same codes.
	 */
	protected void showErrorDialog(final int screenId, final int errorCode) {
	  DebugLog.logEnter();

    // display an error dialog
    final String title = getString(R.string.ERROR);
    String message = getString(R.string.Cm0110_ERROR_MSG);

    if ((errorCode == -3) ||
        (errorCode == -2) ||
        (errorCode == -1)) {
      message = AppState.getResourceLoader().getSubtitle();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        DebugLog.logEnter();
        handleErrorDialog(dialog, screenId, errorCode);
      }
    });

    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        DebugLog.logEnter();
        handleErrorDialog(dialog, screenId, errorCode);
      }
    });

    builder.setCancelable(true);
    builder.setOnKeyListener(new BaseActivity.BackKeyListener());
    builder.show();
  }


  /**
   * Only errorCode -1 ends the host activity, with result 80; other codes just close the dialog.
   * For example, request 900 returning -10 shows the dialog with -1, so dismissing it finishes the
   * activity.
   */
  protected void handleErrorDialog(DialogInterface dialog, int screenId, int errorCode) {
    DebugLog.logEnter();
    if (errorCode == -1) {
      getActivity().setResult(80);
      getActivity().finish();
    }
  }



	/**
	 * Logs the tap to analytics, then opens the URL from setting 180 through Br0100 with code
	 * 10001; no dialog is shown here.
	 */
	public void showActionDialog() {
		DebugLog.logEnter();

    final Activity activity = getActivity();

    // track the tap as an analytics event
    AnalyticsTracker.trackEvent(activity,
        getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
        getString(R.string.GA_ACTION_TAP),
        getString(R.string.GA_LABEL_SITE_AIFOREIGN_07));

    final String homeUrl = AppState
        .getLifecycleManager()
        .getValue(180,
            0);

    Br0100.launch(activity,
        getString(R.string.MENU_AI_FOREIGN_CURRENCY),
        homeUrl,
        true,
        10001);
	}


  /**
   * Opens the URL from setting 78, the value that also supplies the simulator icon.
   */
  public void startAiafTransaction() {
    DebugLog.logEnter();
    final Context ctx = getContext();

    final String remote = getStringSetting(78);
    final String title = ctx.getString(R.string.MK0100_FC_SIMULATOR_TEXT);

    openUrl(remote,
        title,
        true);
	}


	/**
	 * Request 403 is handled in onActivityResult, where most results close this activity too.
	 */
	public void startFdrTransaction() {
    DebugLog.logEnter();
    launchTransactionByType("PN0300");

    final Intent intent = new Intent(getActivity(), Pn0300.class);
    startActivityWithPageForResult(intent,
        403,
        2);
	}


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    final Activity activity = getActivity();
    switch (requestCode) {
      // For 403, results 5 and 9003 keep this screen; any other result is copied to the host
      // activity, which then finishes.
      case 403:
        if ((resultCode == 5) ||
            (resultCode == 9003)) {
          // skip automatic processing
        } else {
          activity.setResult(resultCode);
          activity.finish();
        }
        break;

      // For 1700, result 9003 is dropped and every other result goes to the base class.
      case 1700:
        if (resultCode == 9003) {
          // skip error processing
        } else {
          super.onActivityResult(requestCode, resultCode, data);
        }
        break;

      // For 900, result -10 shows the error dialog with code -1, which finishes the activity once
      // dismissed; any other result redraws via refreshAll.
      case 900:
        if (resultCode == -10) {
          showErrorDialog(1701, -1);
        } else {
          refreshAll();
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
      break;
    }
  }


  /**
   * The order below matters. Views are bound before the listeners and lists use them, and the list
   * layout managers are set before onEvent, whose load may already call refreshAll and attach
   * adapters.
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    DebugLog.logEnter();

    final Context ctx = getContext();
    final View v = inflater.inflate(R.layout.mk0100, container, false);
    ButterKnife.bind(this, v);
    // Paired with the unregister in onDestroyView, so events arrive only while the view exists.
    EventBus.getDefault().register(this);

    bindClickListeners(v);

    // Reset so a recreated view loads again when it becomes visible.
    dataLoaded = false;
    // getMenuHistory reads the chartView field on each call, so assigning chartView after this
    // block is enough.
    chartHost = new MenuHost() {

      @Override
      public TimelineRootActivity getActivity() {
        return null;
      }

      @Override
      public MenuHistory getMenuHistory() {
        return chartView;
      }

      @Override
      public androidx.fragment.app.Fragment getFragment() {
        return null;
      }

    };


    chartView = new MenuHistory(getContext());


		final LinearLayoutManager layoutManager01 = new LinearLayoutManager(ctx);

		mTransactionList.setHasFixedSize(true);
    mTransactionList.setNestedScrollingEnabled(false);
		mTransactionList.setLayoutManager(layoutManager01);

		final List<TransactionMenuItem> menuItems = buildMenuItems();

    final MenuItemAdapter adapter01   = new MenuItemAdapter(menuItems);
		mTransactionList.setAdapter(adapter01);

		final LinearLayoutManager layoutManager02 = new LinearLayoutManager(ctx);

    mForeseeForecastList.setHasFixedSize(true);
    mForeseeForecastList.setNestedScrollingEnabled(false);
    mForeseeForecastList.setLayoutManager(layoutManager02);


		final LinearLayoutManager layoutManager03 = new LinearLayoutManager(ctx);

		mForexNewsList.setHasFixedSize(true);
    mForexNewsList.setNestedScrollingEnabled(false);
    mForexNewsList.setLayoutManager(layoutManager03);

		// onEvent ignores its argument, so null is passed just to run the visibility check and the
		// first load.
		onEvent((AppFlags)null);

		updateChartDate();
    setupNewsList();
    // Charts are created after the first load attempt, hence the null guard in refreshChartItems.
    setupExchangeChart();

		return v;
  }


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.logEnter();
		EventBus.getDefault().unregister(this);
	}


  /**
   * Loads data only when this fragment is on the pager's current page and has not loaded since
   * dataLoaded was last cleared.
   */
  public void onEvent(AppFlags event) {
	  DebugLog.logEnter();
	  final ViewPager pager = getActivity().findViewById(R.id.tab_viewpager);
    final FragmentManager fm = getFragmentManager();

    // load only when this fragment is the one on the pager's current page
    if (Mk0100.class.isInstance(fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()))) {
      if (dataLoaded == false) {
        dataLoaded = true;
        fetchDataAndRefresh(false);
      }
    }
  }



  /**
   * A count of 1 logs the tab tap and select events, then loads once. Any other count clears
   * dataLoaded, so the next count of 1 loads again.
   */
  public void onEvent(CounterHolder event) {
    DebugLog.logEnter();

    // track the event into analytics
    if (event._count == 1) {
      AnalyticsTracker.logTapOrSwipe(getActivity(),
          getString(R.string.GA_CATEGORY_HEADERMENU_02),
          getString(R.string.GA_SCREEN_NAME_MK0100));

      final Bundle params = new Bundle();
      params.putString(getString(R.string.CUSTOM_PARAM_OBJECT),
          getString(R.string.GA_LABEL_FOOTERMENU_02));

      params.putString(getString(R.string.CUSTOM_PARAM_DESTINATION),
          getString(R.string.GA_SCREEN_NAME_MK0100));

      AnalyticsTracker.logSelectEvent(getActivity(), params);

      if (dataLoaded == false) {
        dataLoaded = true;
        fetchDataAndRefresh(false);
      }
    } else {
      dataLoaded = false;
    }
  }


  /**
   * Logs the screen view only when this fragment is on the pager's current page, using the same
   * tag check as onEvent.
   */
  @Override
	public void onResume() {
	  super.onResume();
    final ViewPager pager = getActivity().findViewById(R.id.tab_viewpager);
    final FragmentManager fm = getFragmentManager();
    if (Mk0100.class.isInstance(fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()))) {
      AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_MK0100));
    }
  }






	/**
	 * Shows the transaction menu rows. Each row's view type is its item type, which is 0 for every
	 * row built here.
	 */
	class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder> {

		class ViewHolder extends RecyclerView.ViewHolder {

		  View itemView;
      @BindView(R.id.Mk0100_Menu_Item_Text)
      TextView textView;
      @BindView(R.id.Mk0100_Menu_Item_Comment)
      TextView textSubView;
      @BindView(R.id.Mk0100_Menu_Item_Image)
      ImageView imgSymbolView;

			/**
			 * ButterKnife.bind goes through the generated binding, whose lookups are optional, so
			 * any of the three fields can be null.
			 */
			public ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				ButterKnife.bind(this, this.itemView);
			}

		}


	  private List<TransactionMenuItem> items;

		public MenuItemAdapter(List<TransactionMenuItem> items) {
	    this.items = items;
    }

    private void bindMenuItem(ViewHolder vh, final TransactionMenuItem item) {
      if (vh.textView != null) {
        vh.textView.setText(item.title);
      }

      if (vh.textSubView != null) {
        vh.textSubView.setText(item.comment);
      }

      if (vh.imgSymbolView != null) {
        // Rows with showArrow false have the image made INVISIBLE, which keeps its space in the
        // layout.
        if (item.showArrow == false) {
          vh.imgSymbolView.setVisibility(View.INVISIBLE);
        }
      }

      if (vh.itemView != null) {
        vh.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Type 0 rows open a screen by comparing the tapped title against the string
            // resources. The checks are separate ifs, so every title that matches runs its
            // launcher.
            switch (item.type) {
              case 0:
                final TextMenuItem entry = (TextMenuItem) item;
                DebugLog.logInfo("MK-0100 OnClick\uff1a" + entry.title);

                if (entry.title != null) {
                  // open the screen that matches the tapped title
                  if (entry.title.equals(getString(R.string.MK0100_LIST02_TITLE01))) {
                    openTr0300Page();
                  }

                  if (entry.title.equals(getString(R.string.MK0100_LIST02_TITLE02))) {
                    openTr0400Page();
                  }

                  if (entry.title.equals(getString(R.string.MK0100_LIST02_TITLE03))) {
                    openTr0500Page();
                  }

                  // auto funding optional menu items
                  if (entry.title.equals(getString(R.string.MK0100_FC_AUTO_FUNDING_TEXT))) {
                    openFcAutoFunding();
                  }

                  if (entry.title.equals(getString(R.string.MK0100_AI_FC_AUTO_FUNDING_TEXT))) {
                    openAiFcAutoFunding();
                  }
                }
                break;

              case 1:
                break;
            }
          }
        });
      }
    }


    @Override
    public long getItemId(int position) {
      return items.get(position).hashCode();
    }


    @Override
    public MenuItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      DebugLog.logEnter();

      final Context ctx = parent.getContext();
      final LayoutInflater inflater = LayoutInflater.from(ctx);

      final View v = inflater.inflate(R.layout.mk0100_listitem_transaction, parent, false);
      return new MenuItemAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuItemAdapter.ViewHolder vh, int position) {
      DebugLog.logEnter();

      final TransactionMenuItem item = items.get(position);
      switch (item.type) {
        case 0:
          break;
        case 1:
          break;
      }

      bindMenuItem(vh, item);

    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      return items.get(position).type;
    }

  }


	/**
	 * Base for menu rows: type picks the view type and the click handling, and title doubles as
	 * the key for choosing the screen to open.
	 */
	abstract class TransactionMenuItem {
	  int type;
	  String title;
	  String comment;
	  boolean showArrow;

		protected TransactionMenuItem(int type, String title, String comment, boolean showArrow) {
			super();
			this.type = type;
			this.title = title;
			this.comment = comment;
			this.showArrow = showArrow;
		}
	}




  /**
   * Wraps one prebuilt chart view for the chart adapter.
   */
  static class ChartItem {

    static enum ChartItemType {
      Exchange,
    }

    View view;

    protected ChartItem(ChartItemType type, View view) {
      super();
      this.view = view;
    }
  }


  /**
   * Places the prebuilt chart views into inflated container rows instead of creating views per
   * row.
   */
  private class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.ChartViewHolder> {

    class ChartViewHolder extends RecyclerView.ViewHolder {

      private View containerView;

      public ChartViewHolder(View itemView) {
        super(itemView);
        this.containerView = itemView;
      }
    }

    private final List<ChartItem> items;
    public ChartListAdapter(List<ChartItem> items) {
      super();
      this.items = items;
      // Ids come from each ChartItem's hashCode, so they stay the same while the same item objects
      // are in the list.
      setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
      final ChartItem item = items.get(position);
      final LinearLayout baseView = holder.containerView.findViewById(R.id.MK0100_ITEM_VIEW_BASE);

      // A view can have only one parent, so the chart is detached from any earlier row before
      // being added to this one; addView would throw otherwise.
      final ViewGroup parent =  (ViewGroup) item.view.getParent();
      if (parent != null) {
        parent.removeView(item.view);
      }

      baseView.addView(item.view);
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final Context ctx = parent.getContext();
      final LayoutInflater inflater = LayoutInflater.from(ctx);

      final View containerView = inflater.inflate(R.layout.mk0100_chartitem_viewbase, parent, false);
      return new ChartViewHolder(containerView);
    }
  }


};
