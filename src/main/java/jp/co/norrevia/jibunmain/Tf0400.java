/*
 * Shows one currency's exchange screen: TTS/TTB rates, a candlestick chart with indicator line and
 * bar charts, an AI up/down mark, upcoming economic indicators and a forex news link. onCreate
 * reads the currency code from the launching Intent and restores the time period and chart type
 * saved for that currency. It then configures the four chart views, draws every section once from
 * what AppState already holds, and calls requestData to fetch whatever is missing. The exchange
 * CSV fetch started with request code 3000 reports back in onActivityResult, which redraws through
 * refreshScreen. The two selection dialogs save the choice through PreferenceStore and then redraw
 * or refetch; chartType decides through splitChartTypes which secondary charts are active.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.EntryStore;
import jp.co.norrevia.jibunmain.model.ChartData;
import jp.co.norrevia.jibunmain.model.FormattedPair;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.model.PreferenceStore;
import jp.co.norrevia.jibunmain.model.RateTable;
import jp.co.norrevia.jibunmain.model.ScheduleItem;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.RatioLinearLayout;
import jp.co.norrevia.jibunmain.view.chart.ExchangeBarChartView;
import jp.co.norrevia.jibunmain.view.chart.ExchangeChartView;
import jp.co.norrevia.jibunmain.view.chart.ExchangeLineChartView;
import jp.co.norrevia.jibunmain.view.recycler.EconomicIndicatorsAdapter;
import jp.co.norrevia.jibunmain.view.recycler.ListItem;

import me.grantland.widget.AutofitTextView;

public class Tf0400 extends BaseCommActivity
{
    /**
     * Selected indicator type; the legend switch treats 1 as BB, 2 as RSI, 3 as MACD, 4 as STC and
     * any other value as SMA.
     */
    private int  chartType;
    /**
     * Types handed to the top line chart, bottom line chart and bar chart; -1 marks a chart the
     * current chartType does not use, as set by splitChartTypes.
     */
    private int  topChartType;
    private int  btmChartType;
    private int  barChartType;
    /**
     * Working selection of whichever dialog is open; both dialogs clear it and leave exactly one
     * index in it, which the OK handler reads with get(0).
     */
    private final List<Integer> selectedIndices = new ArrayList<>();

    /**
     * Maps time period keys such as "timeperiod_60" to their display text; filled in onCreate, so
     * label updates must not run before that.
     */
    private HashMap<String, String>  arraySelectedTimePeriod;
    /**
     * Maps chart type codes to display text, built in onCreate by pairing the string array with
     * ItemList.TIME_PERIOD_CODES by position.
     */
    private HashMap<Integer, String> arraySelectedChartType;
    private TextView  chartErrorText;

    /**
     * Currency code from the launching Intent; the key for saved preferences, chart data, rates,
     * AI status and indicators.
     */
    private               String  currencyCode;

    private ExchangeChartView       mCandlestickChart;
    private ExchangeLineChartView   mLineChartTop;
    private ExchangeLineChartView   mLineChartBottom;
    private ExchangeBarChartView    mBarChart;
    /**
     * Current time period key, persisted per currency by setTimePeriod.
     */
    private String timePeriod;
    /**
     * Period that was active before the last OK in the time period dialog, put back when the CSV
     * fetch returns -4.
     */
    private String prevTimePeriod;
    /**
     * Position the time period dialog opened with, used by its Cancel handler to reset
     * selectedIndices.
     */
    private int     selectedTimePeriod;

    private RecyclerView  mEconomicIndicatorList;

    /**
     * Splits the selected chart type into the types of the top, bottom and bar charts.
     */
    private void splitChartTypes() {
        // Types 0 and 1 draw on the top chart; e.g. 1 gives top 1 and bottom -1, while 2 gives top
        // -1 and bottom 2.
        if(chartType == 0
                || chartType == 1) {
            topChartType = chartType;
            btmChartType = -1;
        } else {
            topChartType = -1;
            btmChartType = chartType;
        }
        // Only type 3 also uses the bar chart, next to the bottom chart: 3 gives top -1, bottom 3,
        // bar 3, while 2 or 4 leave bar at -1.
        if(chartType == 3) {
            barChartType = chartType;
        } else {
            barChartType = -1;
        }
    }

    /**
     * Fills the economic indicator list.
     */
    private void populateIndicators() {
        // buildIndicatorItems also hides the list when it returns no items, so the adapter is set
        // even for an empty list.
        List<ListItem> items = buildIndicatorItems();
        EconomicIndicatorsAdapter adapter = new EconomicIndicatorsAdapter(612, items);
        mEconomicIndicatorList.setAdapter(adapter);
    }

    /**
     * Applies the current time period and chart type to all charts and redraws them.
     */
    private void refreshCharts() {
        // Legends and the bottom area are updated first, so they match the type the charts are
        // about to draw.
        updateChartLabels();
        updateBottomChartArea();
        // Period and type are set on every chart before the load and reload calls below, so each
        // draws the new selection.
        mCandlestickChart.setTimePeriod(timePeriod);
        mCandlestickChart.setChartType(chartType);
        mLineChartTop.setTimePeriod(timePeriod);
        mLineChartBottom.setTimePeriod(timePeriod);
        mBarChart.setTimePeriod(timePeriod);

        mLineChartTop.setChartType(topChartType);
        mLineChartBottom.setChartType(btmChartType);
        mBarChart.setChartType(barChartType);

        mCandlestickChart.loadChart();
        mLineChartTop.reloadChart();
        mLineChartBottom.reloadChart();
        mBarChart.updateBarChart();
        // Runs after the redraws so each chart starts again from position 0.
        resetChartScroll();
    }

    /**
     * Shows the bottom chart area only for the chart types that use it.
     */
    private void updateBottomChartArea() {
        RatioLinearLayout bottomChartArea = (RatioLinearLayout)findViewById(R.id.TF0400_BOTTOM_CHART_AREA);
        // Types 2, 3 and 4 draw on the bottom line chart (see splitChartTypes), so only they need
        // this area; 0 and 1 hide it.
        if(chartType == 2
                || chartType == 3
                || chartType == 4)
        {
            bottomChartArea.setVisibility(View.VISIBLE);
        } else {
            bottomChartArea.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the legend icons and texts below the chart for the current chart type.
     */
    private void updateChartLabels()
    {
        ImageView imageView1 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_ICON_ONE);
        ImageView imageView2 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_ICON_TWO);
        ImageView imageView3 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_ICON_THREE);
        TextView textView1 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_TEXT_ONE);
        TextView textView2 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_TEXT_TWO);
        TextView textView3 = findViewById(R.id.TF0400_CHART_BOTTOM_LABEL_TEXT_THREE);
        // All legend slots start hidden and are reshown by count below, so slots left from a type
        // with more entries don't remain visible.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);
        ItemList item = AppState.getPreferenceHolder();
        chartErrorText.setVisibility(View.VISIBLE);
        // The error area is shown when no chart data is available
        boolean flag = false;
        // The error area's parent is shown when there is no preference holder, no ChartData for
        // this currency and period, or data with no dates.
        if(item != null) {
            ChartData data = item.findItem(currencyCode, timePeriod);
            if(data == null || data.getDates().isEmpty()) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = true;
        }
        if(flag) {
            ((LinearLayout)chartErrorText.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout)chartErrorText.getParent()).setVisibility(View.GONE);
        }

        // Legend counts: type 2 shows one slot, 4 shows two, every other type three; the switch
        // then fills only the shown slots.
        int type = chartType;
        imageView1.setVisibility(View.VISIBLE);
        textView1.setVisibility(View.VISIBLE);
        // RSI has one legend entry, STC two, all others three
        if(type != 2) {
            imageView2.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            if(type != 4) {
                imageView3.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
            }
        }
        switch(type) {
        case 1:
            imageView1.setImageResource(R.drawable.tf0400_chart_label_icon_bb_sigma2);
            textView1.setText(getString(R.string.TF0400_CHART_LABEL_BB_SIGMA2));
            imageView2.setImageResource(R.drawable.tf0400_chart_label_icon_bb_sigma1);
            textView2.setText(getString(R.string.TF0400_CHART_LABEL_BB_SIGMA1));
            imageView3.setImageResource(R.drawable.tf0400_chart_label_icon_bb_sma);
            textView3.setText(getString(R.string.TF0400_CHART_LABEL_BB_SMA));
            break;
        case 2:
            imageView1.setImageResource(R.drawable.tf0400_chart_label_icon_rsi);
            textView1.setText(getString(R.string.TF0400_CHART_LABEL_RSI));
            break;
        case 3:
            imageView1.setImageResource(R.drawable.tf0400_chart_label_icon_macd);
            textView1.setText(getString(R.string.TF0400_CHART_LABEL_MACD));
            imageView2.setImageResource(R.drawable.tf0400_chart_label_icon_macd_signal);
            textView2.setText(getString(R.string.TF0400_CHART_LABEL_MACD_SIGNAL));
            imageView3.setImageResource(R.drawable.tf0400_chart_label_icon_macd_histogram);
            textView3.setText(getString(R.string.TF0400_CHART_LABEL_MACD_HISTOGRAM));
            break;
        case 4:
            imageView1.setImageResource(R.drawable.tf0400_chart_label_icon_stc_k);
            textView1.setText(getString(R.string.TF0400_CHART_LABEL_STC_K));
            imageView2.setImageResource(R.drawable.tf0400_chart_label_icon_stc_d);
            textView2.setText(getString(R.string.TF0400_CHART_LABEL_STC_D));
            break;
        default:
            // SMA with three lines
            imageView1.setImageResource(R.drawable.tf0400_chart_label_icon_sma1);
            textView1.setText(getString(R.string.TF0400_CHART_LABEL_SMA_1));
            imageView2.setImageResource(R.drawable.tf0400_chart_label_icon_sma2);
            textView2.setText(getString(R.string.TF0400_CHART_LABEL_SMA_2));
            imageView3.setImageResource(R.drawable.tf0400_chart_label_icon_sma3);
            textView3.setText(getString(R.string.TF0400_CHART_LABEL_SMA_3));
            break;
        }
    }

    /**
     * Shows the rate date and the TTS / TTB rates.
     */
    private void updateRateInfo()
    {
        DebugLog.logEnter();
        // The pair returned by lookup is dereferenced directly, so the scheduler is expected to
        // hold an entry for currencyCode.
        FormattedPair mrp = AppState.getScheduler().lookup(currencyCode);
        TextView    rateText    = (TextView)findViewById(R.id.TF0400_RATE_TEXT);
        TextView    ttsText     = (TextView)findViewById(R.id.TF0400_TEXT_TTS);
        TextView    ttbText     = (TextView)findViewById(R.id.TF0400_TEXT_TTB);
        String  labelDate = mrp.formatTimestamp(getString(R.string.TF0400_CHART_DATE_FORMAT));
        // When formatTimestamp returns null the date text keeps its previous value, while the
        // rates below are always overwritten.
        if(labelDate != null) {
            rateText.setText(labelDate);
        }
        String tts = mrp.getFirst();
        String ttb = mrp.getSecond();
        ttsText.setText(tts);
        ttbText.setText(ttb);
    }

    private void updateChartTypeLabel()
    {
        // A chartType without mapped text yields null, which setText displays as empty text.
        String ct = arraySelectedChartType.get(chartType);
        ((TextView)findViewById(R.id.TF0400_TARGET_CHART_TYPE)).setText(ct);
    }

    private void updateTimePeriodLabel()
    {
        // A period key without mapped text yields null, which setText displays as empty text.
        String tp = arraySelectedTimePeriod.get(timePeriod);
        ((TextView)findViewById(R.id.TF0400_TARGET_TIME_PERIOD)).setText(tp);
    }

    /**
     * Redraws the whole screen.
     */
    private void refreshScreen() {
        // Redraws every section from what AppState currently holds and fetches nothing, so callers
        // run it after a fetch ends or when nothing needs fetching.
        DebugLog.logEnter();
        updateTimePeriodLabel();
        updateRateInfo();
        updateChartTypeLabel();
        refreshCharts();
        updateAiPrediction();
        populateIndicators();
        updateForexNews();
    }

    /**
     * Starts Tf0400 from a fragment.
     *
     * @param fromfragment  calling fragment
     * @param regCode       request code for the result
     * @param currencyCode  currency code, e.g. "usd"
     */
    public static void startScreen(Fragment fromfragment, int regCode, String currencyCode)
    {
        // Uses page transition 2, the same value onClickBack passes for its exit transition.
        startScreenWithPage(fromfragment, regCode, currencyCode, 2);
    }

    /**
     * Passes the currency code under the key onCreate reads; the enter transition is overridden
     * after the start call so it applies to this launch.
     */
    public static void startScreenWithPage(Fragment fromfragment, int regCode, String currencyCode, int pagetrn) {
        FragmentActivity activity = fromfragment.getActivity();
        Intent intent = new Intent(activity, Tf0400.class);
        intent.putExtra("PageTran", pagetrn);
        intent.putExtra("Tf0400CurrencyCode", currencyCode);
        fromfragment.startActivityForResult(intent, regCode);
        ActivityTransition.overrideEnterTransition(activity, pagetrn);
    }

    // Returns the CSV URL to fetch, or null when cached data is used
    private String getCsvUrl(boolean resetFlag)
    {
        // Converted before the cache check but used only when a URL is requested; e.g.
        // "timeperiod_d" asks for page 3.
        int page = timePeriodToCode(timePeriod);
        ItemList item = AppState.getPreferenceHolder();
        boolean flag = false;
        // Data counts as cached when the preference holder exists and has ChartData for this
        // currency and period.
        flag = (item != null && item.findItem(currencyCode, timePeriod) != null);
        // resetFlag forces a URL even with cached data; a null or empty URL from the manager falls
        // through to null, which callers treat as nothing to fetch.
        if(!flag || resetFlag) {
            String url = AppState.getLifecycleManager().getExchangeCsvUrl(0, currencyCode, page);
            if(url != null && !url.isEmpty()) {
                return url;
            }
        }
        return null;
    }

    /**
     * Returns the page URL for pgTrn with second argument 0; no field is changed.
     */
    private String setPageTran(int pgTrn) {
        DebugLog.logEnter();
        String url = AppState.getLifecycleManager().getPageUrl(pgTrn, 0);
        return url;
    }

    /**
     * Fetches the exchange CSV if needed, otherwise redraws the screen.
     */
    private void fetchExchangeCsv(boolean resetFlag)
    {
        Bundle  param = new Bundle();
        boolean flag = false;

        // The do-while(false) only scopes the block; it runs once.
        do {
            String url = getCsvUrl(resetFlag);
            if(url != null) {
                ArrayList<String>  list = new ArrayList<String>();
                list.add(url);
                param.putStringArrayList("KEY_EXCHANGE_CSV_URL", list);
                flag = true;
            }
        } while(false);
        // With a URL the fetch starts as request 3000 and the screen redraws from
        // onActivityResult; without one the cached data is drawn right away.
        if(flag) {
            startCommActivity(3000, param, true);
        } else {
            do {
                refreshScreen();
            } while(false);
        }
    }

    /**
     * Returns the display name of a currency code, or "" when not found.
     */
    private String getCurrencyName(String argCode)
    {
        // Compares case-insensitively and returns the first match's name; an empty code or no
        // match returns "", leaving the title and screen name without a currency name.
        String currencyCD = "";
        if(!argCode.isEmpty()) {
            for(HashMap<String, String> e : AppState.getHelper().getRecords()) {
                String code = e.get("CURRENCY_CD");
                String name = e.get("CURRENCY_NM");
                if(argCode.equalsIgnoreCase(code)) {
                    currencyCD = name;
                    break;
                }
            }
        }
        return  currencyCD;
    }

    /**
     * Persists before splitting so the saved type and the derived chart types stay in step;
     * callers still have to call refreshScreen.
     */
    private void setChartType(int type) {
        chartType = type;
        PreferenceStore.putChartType(currencyCode, chartType);
        splitChartTypes();
    }

    /**
     * Requests all data the screen needs.
     *
     * @param fromNetwork   true: fetch everything again, false: fetch only what is missing
     */
    private void requestData(boolean fromNetwork)
    {
        // All tasks share one Bundle, so their parameter keys must not collide.
        List<Integer>   tasks = new ArrayList<Integer>();
        Bundle  param = new Bundle();

        do {
            // Requests the schedule when AppState.selectPage(2) holds none or on a forced refresh;
            // the date span comes from fillCurrentPeriod, and the tracker it filled is stored in
            // AppState.
            if(AppState.selectPage(2) == null || fromNetwork) {
                CounterSet tracker = new CounterSet();
                String[] spans = CurrencySchedule.fillCurrentPeriod(tracker);
                param.putString( "KEY_FROM_DATE", spans[0]);
                param.putString( "KEY_TO_DATE"  , spans[1]);
                AppState.setTracker(tracker);
                param.putInt("KEY_SELECTED_MODE", 2);
                tasks.add(4000);
            }
        } while(false);
        
        do {
            // Same rule as fetchExchangeCsv: a URL only when no chart data is cached for this
            // currency and period or fromNetwork is true.
            String url = getCsvUrl(fromNetwork);
            if(url != null) {
                ArrayList<String>  list = new ArrayList<String>();
                list.add(url);
                param.putStringArrayList("KEY_EXCHANGE_CSV_URL", list);
                tasks.add(3000);
            }
        } while(false);
        
        do {
            // An empty scheduler, or a forced refresh, adds two tasks at once.
            if(AppState.getScheduler().size() == 0 || fromNetwork) {
                tasks.add(500);
                tasks.add(6);
            }
        } while(false);

        do {
            if(AppState.getReporter() == null || fromNetwork) {
                tasks.add(4001);
            }
        } while(false);

        do {
            if(AppState.getProfileFields() == null || fromNetwork) {
                tasks.add(5001);
            }
        } while(false);

        // Each check above is independent, so any mix of tasks can run in one batch; when
        // everything is cached the screen is drawn directly.
        if(!tasks.isEmpty()) {
            startBatchCommActivity(tasks, param, true, true);
        } else {
            refreshScreen();
        }
    }

    /**
     * Returns the position of a currency in the currency list, not counting "jpn".
     */
    private int indexOfCurrency(String argCode)
    {
        // Counts non-"jpn" records before the first exact, case-sensitive match; e.g. records jpn,
        // usd, eur with "eur" give 1, and without a match the result is the count of all non-"jpn"
        // records.
        int cur = 0;
        for(HashMap<String, String> e : AppState.getHelper().getRecords()) {
            String code = e.get("CURRENCY_CD");
            // "jpn" is skipped ignoring case, unlike the match below.
            if(code.equalsIgnoreCase("jpn")) {
                continue;
            }
            if(code.equals(argCode)) {
                break;
            }
            cur++;
        }
        return cur;
    }

    /**
     * Maps a time period key to the chart period code used for the CSV URL.
     */
    private int timePeriodToCode(String timePeriod) {
        int code;
        // Unknown keys fall back to 2, the same code as "timeperiod_60", the period loadTimePeriod
        // uses by default; a null key would throw NullPointerException in this switch.
        switch(timePeriod) {
        case "timeperiod_5":
            code = 0;
            break;
        case "timeperiod_30":
            code = 1;
            break;
        case "timeperiod_60":
            code = 2;
            break;
        case "timeperiod_d":
            code = 3;
            break;
        case "timeperiod_w":
            code = 4;
            break;
        case "timeperiod_m":
            code = 5;
            break;
        default:
            code = 2;
            break;
        }
        return code;
    }

    private void setTimePeriod(String tp) {
        // Persists per currency; charts pick up the new value only on the next refreshCharts.
        timePeriod = tp;
        PreferenceStore.putTimePeriod(currencyCode, timePeriod);
    }

    private void resetChartScroll() {
        mCandlestickChart.animateChart(0);
        mLineChartTop.animateChart(0);
        mLineChartBottom.animateChart(0);
        mBarChart.animateBarChart(0);
    }

    /**
     * Loads the saved chart type, saving the default when none is stored.
     */
    private void loadChartType() {
        // -1 means nothing is saved; the default 0 is then stored so later launches read it back.
        int type = PreferenceStore.getChartType(currencyCode);
        if(type != -1) {
            chartType = type;
        } else {
            chartType = 0;
            PreferenceStore.putChartType(currencyCode, chartType);
        }
        splitChartTypes();
    }

    /**
     * Loads the saved time period, saving the default when none is stored.
     */
    private void loadTimePeriod() {
        String timeperiod;
        timeperiod = PreferenceStore.getTimePeriod(currencyCode);
        // Null or empty means nothing is saved; "timeperiod_60" is then used and stored.
        if(timeperiod != null && !timeperiod.isEmpty()) {
            timePeriod = timeperiod;
        } else {
            timePeriod = "timeperiod_60";
            PreferenceStore.putTimePeriod(currencyCode, timePeriod);
        }
    }

    /**
     * Builds the economic indicator items of the current currency.
     */
    private List<ListItem> buildIndicatorItems()
    {
        DebugLog.logEnter();
        List<ListItem>  items = new ArrayList<ListItem>();
        // Indicators come from the schedule in AppState.selectPage(2), the same lookup requestData
        // checks; without it the list stays empty.
        CurrencySchedule schedule =
                AppState.selectPage(2);

        if(schedule != null) {
            ArrayList<ScheduleItem> list = schedule.upcomingItems(currencyCode);
            for(int i = 0 ; i < list.size() ; i++) {
                ScheduleItem entry = list.get(i);
                items.add(new ListItem(ListItem.ItemType.EconomIndicatorsYearDayTime, entry, false, 2));
            }
        }
        // Visibility is set here as a side effect, so populateIndicators needs no check of its
        // own.
        if(items.isEmpty()) {
            mEconomicIndicatorList.setVisibility(View.GONE);
        } else {
            mEconomicIndicatorList.setVisibility(View.VISIBLE);
        }
        return  items;
    }

    private void openIndicatorList()
    {
        DebugLog.logEnter();
        // Passes the currency's position plus one; e.g. the first non-"jpn" currency gives 1.
        Tf0600.launch(this, 611, indexOfCurrency(currencyCode) + 1);
    }

    private void openForexNews()
    {
        DebugLog.logEnter();
        Tf0500.start(this, 610);
    }

    private void openChartDescription()
    {
        DebugLog.logEnter();
        // Page 133 is also used for the description icon in bindClickListeners, so link and icon
        // refer to the same page.
        String url = setPageTran(133);
        openLink(url, getString(R.string.TF0400_WEBVIEW_TITLE_CHART_DESCRIPTION), true);
    }

    private void openDisclaimer()
    {
        DebugLog.logEnter();
        String url = setPageTran(186);
        openLink(url, getString(R.string.WEBVIEW_TITLE_JIJIPRESS_DISCLAIMER), true);
    }

    private void bindClickListeners()
    {
        // Each area opens its screen or page; the forex news area can later be made unclickable by
        // updateForexNews.
        findViewById(R.id.TF0400_AI_PREDICTION_AREA)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAiForecast();
                }
            });
        findViewById(R.id.TF0400_ALL_FOREX_NEWS_AREA)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openForexNews();
                }
            });
        findViewById(R.id.TF0400_ALL_ECONOMIC_INDICATOR_AREA)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIndicatorList();
                }
            });
        findViewById(R.id.TF0400_CHART_DESCRIPTION_AREA)
            .setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   openChartDescription();
               }
            });
        ImageView icon = (ImageView) findViewById(R.id.TF0400_CHART_DESCRIPTION_ICON);
        // The icon is taken from the same page URL that the click opens.
        TransitionIconHelper.setImageIcon(icon, setPageTran(133));

        findViewById(R.id.TF0400_DISCLAIMER_TEXT_AREA)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDisclaimer();
                }
            });
        icon = (ImageView) findViewById(R.id.TF0400_DISCLAIMER_ICON);
        // The icon is taken from the same page URL that the disclaimer click opens.
        TransitionIconHelper.setImageIcon(icon, setPageTran(186));
    }

    /**
     * Shows the AI prediction for the supported currencies.
     */
    private void updateAiPrediction()
    {
        ImageView   markImage = (ImageView) findViewById(R.id.TF0400_AI_PREDICTION_MARK);
        TextView    text      = (TextView) findViewById(R.id.TF0400_AI_PREDICTION_TEXT);
        TextView    detail    = (TextView) findViewById(R.id.TF0400_AI_PREDICTION_DETAIL_TEXT);
        boolean flag = false;
        do {
            // Only these five codes get a prediction; any other currency shows the default text
            // and the no-marks icon.
            if("usd".equals(currencyCode)
                    || "eur".equals(currencyCode)
                    || "aud".equals(currencyCode)
                    || "zar".equals(currencyCode)
                    || "nzd".equals(currencyCode)) {
                RateTable table = AppState.getProfileFields();
                if(table != null) {
                    int status = table.getRateStatus(currencyCode);

                    // Status 0 means up and 1 down; any other status, like a missing table, leaves
                    // flag false and falls to the default display.
                    switch(status) {
                        case 0:
                            // up
                            markImage.setImageResource(R.drawable.ai_currency_up_marks_icon);
                            detail.setText(getString(R.string.TF0400_AI_PREDICTION_UP_TEXT));
                            flag = true;
                            break;
                        case 1:
                            // down
                            markImage.setImageResource(R.drawable.ai_currency_down_marks_icon);
                            detail.setText(getString(R.string.TF0400_AI_PREDICTION_DOWN_TEXT));
                            flag = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        } while(false);
        // The headline text appears only without a prediction; mark and detail are overwritten in
        // both cases.
        if(flag) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(getString(R.string.TF0400_AI_PREDICTION_TEXT));
            markImage.setImageResource(R.drawable.ai_currency_no_marks_icon);
            detail.setText(getString(R.string.TF0400_AI_PREDICTION_DETAIL_TEXT));
        }
    }

    /**
     * Enables the forex news link only when news entries exist.
     */
    private void updateForexNews()
    {
        EntryStore  store = AppState.getReporter();
        TextView    text  = (AutofitTextView) findViewById(R.id.TF0400_ALL_FOREX_NEWS_TEXT);
        LinearLayout newsArea  = (LinearLayout) findViewById(R.id.TF0400_ALL_FOREX_NEWS_AREA);
        LinearLayout newsIconArea = (LinearLayout) findViewById(R.id.TF0400_ALL_FOREX_NEWS_ICON_AREA);
        // At least one entry from getEntries(false) activates the link; otherwise the fail text
        // shows and taps are disabled, although the listener stays set.
        if(store != null && store.getEntries(false).size() > 0) {
            text.setText(getString(R.string.TF0400_ALL_FOREX_NEWS_TEXT));
            newsArea.setClickable(true);
            newsIconArea.setVisibility(View.VISIBLE);
        } else {
            text.setText(getString(R.string.TF0400_ALL_FOREX_NEWS_FAIL_TEXT));
            newsArea.setClickable(false);
            newsIconArea.setVisibility(View.GONE);
        }
    }

    public void openAiForecast()
    {
        DebugLog.logEnter();

        // The tap is logged before the browser screen opens.
        AnalyticsTracker.trackEvent(this
            , getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION)
            , getString(R.string.GA_ACTION_TAP)
            , getString(R.string.GA_LABEL_SITE_AIFOREIGN_08));

        String  url = AppState.getLifecycleManager().getPageUrl(180, 0);
        Br0100.launch(this, getString(R.string.MENU_AI_FOREIGN_CURRENCY), url, true, 10001);
    }

    /**
     * Shows the chart type selection dialog.
     */
    public void showChartTypeDialog() {
        DebugLog.logEnter();
        final List<String>	list = new ArrayList<>();

        // Option labels follow the order of ItemList.TIME_PERIOD_CODES, the same order onCreate
        // used to map codes to labels, so position i is code TIME_PERIOD_CODES.get(i).
        for(int e : ItemList.TIME_PERIOD_CODES) {
            list.add(arraySelectedChartType.get(e));
        }
        final String[] items = (String[])list.toArray(new String[list.size()]);
        int selected;
        // Starts at position 0 and moves to the position whose code equals chartType, so an
        // unmatched type preselects the first option.
        selectedIndices.clear();
        selectedIndices.add(0);
        for(int i = 0; i < ItemList.TIME_PERIOD_CODES.size(); i++) {
            int period = ItemList.TIME_PERIOD_CODES.get(i);
            if(period == chartType) {
                selectedIndices.clear();
                selectedIndices.add(i);
            }
        }
        // Opening position, kept for the Cancel handler.
        selected = selectedIndices.get(0);
        new AlertDialog.Builder(this)
            .setCancelable(true)
            .setSingleChoiceItems(items, selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tap; nothing changes until OK is pressed.
                        selectedIndices.clear();
                        selectedIndices.add(which);
                    }
                })
            .setNegativeButton(getString(R.string.DIALOG_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the chosen position back to its code; choosing the current type
                        // only logs.
                        int type = ItemList.TIME_PERIOD_CODES.get(selectedIndices.get(0));
                        if(type == chartType) {
                            DebugLog.logInfo("Tapped the already selected item.");
                        } else {
                            // Persist and split first so refreshScreen draws the new type; no
                            // fetch is needed because getCsvUrl depends on currency and period,
                            // not on the type.
                            setChartType(type);
                            refreshScreen();
                        }
                    }
                })
            .setPositiveButton(getString(R.string.DIALOG_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restore the selection the dialog was opened with
                        selectedIndices.clear();
                        selectedIndices.add(selected);
                    }
                })
            .show();
        DebugLog.logExit();
        return;
    }

    /**
     * Shows the time period selection dialog.
     */
    public void showTimePeriodDialog() {
    	DebugLog.logEnter();
        final List<String>	list = new ArrayList<>();

        // Option labels follow the order of ItemList.TIME_PERIODS, so position i stands for key
        // TIME_PERIODS.get(i).
        for(String e : ItemList.TIME_PERIODS) {
            list.add(arraySelectedTimePeriod.get(e));
        }
        final String[] items = (String[])list.toArray(new String[list.size()]);
        selectedIndices.clear();
        selectedIndices.add(0);
        // A period not in the list leaves position 0 preselected.
        for(int i = 0; i < ItemList.TIME_PERIODS.size(); i++) {
            String period = ItemList.TIME_PERIODS.get(i);
            if(period.equals(timePeriod)) {
                selectedIndices.clear();
                selectedIndices.add(i);
            }
        }
        // Opening position is kept in a field for the Cancel handler.
        selectedTimePeriod  = selectedIndices.get(0);
        new AlertDialog.Builder(this)
        .setCancelable(true)
        .setSingleChoiceItems(items, selectedTimePeriod,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndices.clear();
                    selectedIndices.add(which);
                }
        })
        .setNegativeButton(getString(R.string.DIALOG_OK),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // kept so that a cancelled fetch can restore it
                    prevTimePeriod = timePeriod;
                    // Choosing the same period still refetches, because fetchExchangeCsv is called
                    // with true.
                    String tp = ItemList.TIME_PERIODS.get(selectedIndices.get(0));
                    setTimePeriod(tp);
                    // Forces a CSV request; if the manager gives no URL the screen redraws at once
                    // from what is cached.
                    fetchExchangeCsv(true);
                }
            })
            .setPositiveButton(getString(R.string.DIALOG_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndices.clear();
                        selectedIndices.add(selectedTimePeriod);
                    }
                })
                .show();
        DebugLog.logExit();
        return;
    }

    /**
     * Handles the results of the started screens and requests.
     * A result of -10 opens the timeline screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logEnter();
        // Only 900 and 3000 are handled here; any other request goes to the base class as request
        // 10001 with the original result code.
        switch(requestCode) {
        case 900:
            // Any result other than -10 redraws; -10 opens the timeline screen and skips the
            // redraw.
            if(resultCode != -10) {
                refreshScreen();
                break;
            }
            startTimelineScreen(1700, -1);
            return;
        case 3000:
            if(resultCode != -10) {
                // The restore goes through setTimePeriod, so the saved preference returns to the
                // previous period as well.
                if(resultCode == -4) {
                    // fetch was cancelled: go back to the previous time period
                    setTimePeriod(prevTimePeriod);
                }
                refreshScreen();
                break;
            }
            startTimelineScreen(1700, -1);
            return;
        default:
            super.onActivityResult(10001, resultCode, data);
            break;
        }
    }

    /**
     * view is not read, so the back key can pass null; result 9003 is set before finishing and the
     * exit transition follows finish.
     */
    public void  onClickBack(View view)
    {
        DebugLog.logEnter();
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }
    
    public void onClickTargetSelect(View view)
    {
        DebugLog.logEnter();
        // Taps on other ids are ignored.
        switch (view.getId()) {
        case R.id.TF0400_CHART_TYPE_SELECT_AREA:
            showChartTypeDialog();
            break;
        case R.id.TF0400_TIME_PERIOD_SELECT_AREA:
            showTimePeriodDialog();
            break;
        }
        DebugLog.logExit();
        return;
    }
    
    public void onClickUpdate(View view)
    {
        DebugLog.logEnter();
        // A forced refresh requests every data set again, including the CSV for the current
        // period.
        requestData(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // When AppState is not ready the top page opens and no view is set up; nothing below may
        // run in that case.
        if(AppState.isNotReady()) {
            openTopPage();
            return;
        }
        openExternalUrl("TF0400");
        
        // Views are looked up only after the layout is set, and the chart fields must be assigned
        // before configure and the refresh methods.
        setContentView(R.layout.tf0400);
        mCandlestickChart = (ExchangeChartView)findViewById(R.id.TF0400_CANDLESTICK_CHART);
        mLineChartTop     = (ExchangeLineChartView)findViewById(R.id.TF0400_LINE_CHART_TOP);
        mLineChartBottom  = (ExchangeLineChartView)findViewById(R.id.TF0400_LINE_CHART_BOTTOM);
        mBarChart         = (ExchangeBarChartView)findViewById(R.id.TF0400_BAR_CHART);
        mEconomicIndicatorList = (RecyclerView)findViewById(R.id.TF0400_ECONOMIC_INDICATOR);

        Intent  intent = getIntent();

        currencyCode = intent.getStringExtra("Tf0400CurrencyCode");

        chartErrorText = (TextView)findViewById(R.id.TF0400_CHART_ERROR_TEXT);
        // Period and type must be loaded before configure, since loadChartType also sets
        // topChartType, btmChartType and barChartType.
        loadTimePeriod();
        loadChartType();
        mCandlestickChart .configure(currencyCode, timePeriod, chartType);
        mLineChartTop     .configure(currencyCode, timePeriod, topChartType);
        mLineChartBottom  .setBottomChartFlag(true);
        mLineChartBottom  .configure(currencyCode, timePeriod, btmChartType);
        mBarChart         .bindChart(currencyCode, timePeriod, barChartType);

        ((TextView)findViewById(R.id.TF0400_TITLE))
                .setText(getString(R.string.TF0400_TITLE, getCurrencyName(currencyCode)));
        ((TextView)findViewById(R.id.TF0400_ALL_ECONOMIC_INDICATOR_TEXT))
                .setText(getString(R.string.TF0400_ALL_ECONOMIC_INDICATOR_TEXT));
        // display texts of the time periods
        arraySelectedTimePeriod = new HashMap<String, String>();
        arraySelectedTimePeriod.put("timeperiod_5"  ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_5  ));
        arraySelectedTimePeriod.put("timeperiod_30" ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_30 ));
        arraySelectedTimePeriod.put("timeperiod_60" ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_60 ));
        arraySelectedTimePeriod.put("timeperiod_d"  ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_D  ));
        arraySelectedTimePeriod.put("timeperiod_w"  ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_W  ));
        arraySelectedTimePeriod.put("timeperiod_m"  ,getString(R.string.TF0400_SELECTED_TIME_PERIOD_M  ));
        // display texts of the chart types
        String[] itemsChartType = this.getResources().getStringArray(R.array.TF0400_SELECTED_CHART_TYPE_ITEMS);
        arraySelectedChartType = new HashMap<Integer, String>();
        int type;
        String classVal;
        // TIME_PERIOD_CODES needs at least as many entries as the string array, or get(i) throws
        // IndexOutOfBoundsException.
        for(int i = 0; i < itemsChartType.length; i++) {
            type = ItemList.TIME_PERIOD_CODES.get(i);
            classVal = itemsChartType[i];
            arraySelectedChartType.put(type, classVal);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mEconomicIndicatorList.setHasFixedSize(true);
        mEconomicIndicatorList.setNestedScrollingEnabled(false);
        mEconomicIndicatorList.setLayoutManager(layoutManager);

        bindClickListeners();

        // Draws from cached state first so the screen isn't blank while requestData runs; both
        // label maps are filled by now.
        updateTimePeriodLabel();
        updateChartTypeLabel();
        updateRateInfo();
        updateAiPrediction();
        populateIndicators();
        updateForexNews();

        updateBottomChartArea();
        updateChartLabels();
        // Hides only the error text that updateChartLabels made visible; its parent keeps the
        // visibility updateChartLabels chose.
        chartErrorText.setVisibility(View.GONE);

        // Fetches only what is missing; when nothing is, requestData calls refreshScreen and every
        // section is drawn once more.
        requestData(false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        DebugLog.logEnter();
        boolean handled = true;
        
        switch (keyCode) {
        // The back key acts like the back button, including result 9003 and the exit transition.
        case KeyEvent.KEYCODE_BACK:
            onClickBack(null);
            break;
        // Search is consumed without any action.
        case KeyEvent.KEYCODE_SEARCH:
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return  handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen name is the fixed name plus the currency name, which is "" when the code isn't in
        // the currency records.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TF0400) + getCurrencyName(currencyCode));
    }
}
