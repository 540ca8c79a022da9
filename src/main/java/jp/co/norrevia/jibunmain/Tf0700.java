/*
 * Shows the detail of one schedule entry, picked by index from a page in AppState, together with
 * its past records as a chart and as a list grouped by year. onCreate builds the period label map,
 * sets the default period and wires the tabs. When an index was passed, it calls setPageTran,
 * which fills the text views and then either refreshes at once or asks a communication screen to
 * fetch the record CSV under request code 3001. onActivityResult and the period dialog both end in
 * refreshAll, which updates the label, reloads the chart and rebuilds the list from
 * AppState.getNetwork(). selectedPeriod is the state shared by the chart, the label and the list
 * cutoff.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DateRecords;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.RecordHolder;
import jp.co.norrevia.jibunmain.model.ScheduleItem;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.StringUtils;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.view.chart.PastRecordChartView;

public class Tf0700 extends BaseCommActivity {
    /**
     * Maps each value of PastRecordChartView.timePeriodOptions to its display label; it is filled
     * once in onCreate and read by the period label and the selection dialog.
     */
    private HashMap<Integer, String> periodLabels;
    private PastRecordChartView chart;
    /**
     * Number of months shown: 12 at start, and whatever timePeriodOptions value the dialog picks
     * later; any value other than 36 or 60 is cut as one year in the list.
     */
    private int selectedPeriod;
    /**
     * Always holds a single index, so the dialog's anonymous listeners can replace the current
     * choice through this final list.
     */
    private final List<Integer> selectedIndexes = new ArrayList<Integer>();

    public static void launch(Activity activity, int requestCode,
                              int itemIndex, boolean hideBackButton, int selectedPage) {
        // Uses page transition 2 when the caller gives none.
        launch(activity, requestCode, itemIndex, hideBackButton, selectedPage, 2);
    }

    public static void launch(Activity activity, int requestCode,
                              int itemIndex, boolean hideBackButton, int selectedPage, int pageTran) {
        Intent intent = new Intent(activity.getApplicationContext(), Tf0700.class);
        // index selects the entry within the filtered page list, backkey controls the left button
        // area, and selectedmode chooses which AppState page to read.
        intent.putExtra("index", itemIndex);
        intent.putExtra("backkey", hideBackButton);
        intent.putExtra("selectedmode", selectedPage);
        // Launchers of the app's own base types start through their transition-aware method; any
        // other activity starts plainly, with no transition set here.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityForResultWithPageTran(
                    intent, requestCode, pageTran);
        } else if (activity instanceof BaseCommActivity) {
            ((BaseCommActivity) activity).startActivityForResultWithPageTran(
                    intent, requestCode, pageTran);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
    private void setRecordVisible(boolean is_visible) {
        View recordArea = findViewById(R.id.TF0700_PAST_RECORD_AREA);
        View failArea = findViewById(R.id.TF0700_PAST_RECORD_FAIL_AREA);
        TextView failText = (TextView) findViewById(R.id.TF0700_PAST_RECORD_FAIL_TEXT);

        // Exactly one of the two areas is visible afterwards; the fail text is set again each time
        // the fail area is shown.
        if (is_visible) {
            failArea.setVisibility(View.GONE);
            recordArea.setVisibility(View.VISIBLE);

        } else {
            recordArea.setVisibility(View.GONE);
            failArea.setVisibility(View.VISIBLE);
            failText.setText(getString(R.string.TF0700_IF_FAIL_TEXT));

        }
    }
    /**
     * 選択された通貨のスケジュールを画面にセットする（そのときの設定を使う）
     */
    private void setPageTran(int itemIndex) {
        // Must read the same page with the same null filter as the list the caller took itemIndex
        // from, or the index points at a different entry; the default 2 matches the launch
        // default.
        int selectedMode = getIntent().getIntExtra("selectedmode", 2);
        List<?> schedules = AppState.selectPage(selectedMode).filterItems((CounterSet) null);
        // Throws if itemIndex lies outside the filtered list.
        ScheduleItem item = (ScheduleItem) schedules.get(itemIndex);

        String textDate = item.getDateString() + " (" + item.getWeekday() + ") ";
        String textTime = item.getTime();
        String currency = item.getCurrencyName();
        // A non-empty currency name gets a full-width colon so it reads as a prefix to the
        // category; an empty name adds nothing.
        if (!currency.equals(""))
            currency = String.format("%s：", currency);
        String importanceText = item.getImportanceText();
        int importanceIcon = item.getImportanceIcon();

        // ======== View objects ========
        TextView dateTextView = (TextView) findViewById(R.id.TF0700_ECONOMICINDICATORS_DATE);
        TextView timeTextView = (TextView) findViewById(R.id.TF0700_TIME);
        TextView currencyTextView = (TextView) findViewById(R.id.TF0700_CURRENCY_ECONOMICINDICATORS_TEXT);
        TextView importanceTextView = (TextView) findViewById(R.id.TF0700_IMPORTANCE_TEXT);
        ImageView importanceImageView = (ImageView) findViewById(R.id.TF0700_IMPORTANCE_IMAGE);
        TextView periodTextView = (TextView) findViewById(R.id.TF0700_PERIOD);
        TextView resultTextView = (TextView) findViewById(R.id.TF0700_RESULT);
        TextView forecastTextView = (TextView) findViewById(R.id.TF0700_FORECAST);
        TextView previousResultTextView = (TextView) findViewById(R.id.TF0700_PREVIOUSRESULT);
        TextView revisionTextView = (TextView) findViewById(R.id.TF0700_REVISION);
        TextView noteTextView = (TextView) findViewById(R.id.TF0700_NOTE);

        // Both parts are escaped before being wrapped in HTML, so markup in the data shows as
        // text; only the currency part is bold.
        String html = "<B>" + StringUtils.escapeHtml(currency) + "</B>" +
                StringUtils.escapeHtml(item.getCategory());
        dateTextView.setText(textDate);
        timeTextView.setText(textTime);
        currencyTextView.setText(Html.fromHtml(html));
        importanceTextView.setText(importanceText);
        importanceImageView.setImageResource(importanceIcon);
        // Views are filled from the getters as mapped here, not by matching names; for example,
        // the period view shows getOwner and the forecast view shows getTitle.
        periodTextView.setText(item.getOwner());
        resultTextView.setText(item.getDetail());
        forecastTextView.setText(item.getTitle());
        previousResultTextView.setText(item.getPlace());
        revisionTextView.setText(item.getMemo());
        noteTextView.setText(item.getLabel());

        setupDisclaimer();
        // getNote supplies the address that loadPastRecords sends as the past-record CSV URL.
        loadPastRecords(item.getNote());
    }

    private void setTimePeriod(int selectedTimePeriod)
    {
        // Updates the field and the chart only; callers still need refreshAll for the label and
        // the list.
        selectedPeriod = selectedTimePeriod;
        chart.setTimePeriod(selectedPeriod);
    }

    private void loadPastRecords(String pastRecordUrl)
    {
        // With no URL nothing is fetched, so the screen is drawn from whatever
        // AppState.getNetwork() already holds, which can lead to the fail area.
        if (pastRecordUrl == null || pastRecordUrl.isEmpty()) {
            refreshAll();

        } else {
            Bundle bundle = new Bundle();
            ArrayList<String> urlList = new ArrayList<String>();
            urlList.add(pastRecordUrl);
            bundle.putStringArrayList("KEY_PASTRECORD_CSV_URL", urlList);
            // Request code 3001 is matched in onActivityResult, which redraws the screen when the
            // communication screen returns.
            startCommActivity(3001, bundle, true);
        }
    }

    /**
     * タブを設定する。
     */
    private void setupTabs() {
        // The two buttons work as a toggle: the button of the visible area is disabled so it can't
        // be pressed again.
        final View chartButton = findViewById(R.id.TF0700_CHART_BUTTON);
        final View chartArea = findViewById(R.id.TF0700_PAST_RECORD_CHART_AREA);
        final View listButton = findViewById(R.id.TF0700_LIST_BUTTON);
        final View listArea = findViewById(R.id.TF0700_PAST_RECORD_LIST_AREA);

        chartButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                chartButton.setEnabled(false);
                listButton.setEnabled(true);
                // クリック後もチャートボタンにフォーカスを置く
                chartButton.setFocusableInTouchMode(true);
                chartButton.setFocusable(true);
                chartButton.requestFocus();

                chartArea.setVisibility(View.VISIBLE);
                listArea.setVisibility(View.GONE);
            }
        });

        listButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Mirrors the chart handler with the enabled states and the visibility reversed;
                // focus still goes to the chart button.
                chartButton.setEnabled(true);
                listButton.setEnabled(false);
                // クリック後もチャートボタンにフォーカスを置く
                chartButton.setFocusableInTouchMode(true);
                chartButton.setFocusable(true);
                chartButton.requestFocus();

                chartArea.setVisibility(View.GONE);
                listArea.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupDisclaimer() {
        View tabButton = findViewById(R.id.TF0700_DISCLAIMER);
        // The URL is looked up once, when setPageTran runs, and captured by the click handler, so
        // the button and the icon always use the same address.
        final String url = AppState.getLifecycleManager().getUrl(186);
        tabButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openLink(url, getString(R.string.WEBVIEW_TITLE_JIJIPRESS_DISCLAIMER), true);
            }
        });

        TransitionIconHelper.setImageIcon((ImageView)findViewById(R.id.TF0700_DISCLAIMER_ICON),url);
    }

    private void refreshPastRecordList() {
        LinearLayout pastRecordList = (LinearLayout) findViewById(R.id.TF0700_PAST_RECORD_LIST);
        // The list is rebuilt from scratch on every refresh, so old rows are removed first.
        pastRecordList.removeAllViews();

        RecordHolder r = AppState.getNetwork();

        List<String> pastRecordList_text =  new ArrayList<>();
        List<String> pastRecordList_label = new ArrayList<>();
        List<Calendar> pastRecordList_date = new ArrayList<>();

        // Needs a holder, its records and at least one date; otherwise the fail area is shown and
        // no rows are added.
        if (r != null &&
                r.getRecords() != null &&
                !r.getRecords().getDates().isEmpty()) {

            DateRecords dataList = r.getRecords();
            // An empty date list goes to the fail area instead, so index dataSize-1 is valid
            // here.
            int dataSize = dataList.getDates().size();
            setRecordVisible(true);

            //-- Get Display data from [TimePeriod] --//
            Calendar baseCal = null;

            // 末尾データの年・月の1日を基準にする
            baseCal = (Calendar) dataList.getDates().get(dataSize-1).clone();
            // Normalises to midnight on the first day of the newest record's month.
            baseCal.set(baseCal.get(Calendar.YEAR), baseCal.get(Calendar.MONTH), 1, 0, 0, 0);
            baseCal.set(Calendar.MILLISECOND, 0);

            // Example: if the newest record is in month M of year Y and the period is 12, the base
            // becomes day 1 of month M in year Y-1.
            switch (selectedPeriod) {
                case 36:
                    baseCal.add(Calendar.YEAR, -3);
                    break;
                case 60:
                    baseCal.add(Calendar.YEAR, -5);
                    break;
                default:
                    baseCal.add(Calendar.YEAR, -1);
                    break;
            }

            // 選択年・月の最小値で繰り返し、baseCalがそれより小さい場合（過去）、対象外とする
            Calendar compareCal = (Calendar)baseCal.clone();
            int pickupIndex = 0;
            // Walks from the newest record backwards, comparing only year and month because
            // compareCal keeps day 1 and midnight from baseCal. It counts records strictly after
            // the base month and stops at the first that isn't; with period 12 this counts months
            // M+1 of Y-1 through M of Y.
            for (int i=dataSize-1; i >= 0; i--) {

                // 過去データの日は常に1日にセット
                Calendar recordCal = dataList.getDates().get(i);
                compareCal.set(recordCal.get(Calendar.YEAR), recordCal.get(Calendar.MONTH), compareCal.get(Calendar.DAY_OF_MONTH));

                // A record in the base month itself compares equal and ends the count, so it is
                // excluded.
                if (baseCal.compareTo(compareCal) < 0 ) {
                    // 選択された年・月より大きいデータは使用する
                    pickupIndex++;
                } else {
                    break;
                }
            }

            // The forecast column takes getLabels and the result column takes getTexts; the three
            // lists are read with the same index, so they must have the same length.
            pastRecordList_date = dataList.getDates();
            pastRecordList_text = dataList.getLabels();
            pastRecordList_label = dataList.getTexts();

            //-- Set Display data on List --//
            int pickupStartIndex = 0;
            // Example: with 20 records and 12 picked, rows start at index 8; if every record was
            // picked, the start stays 0.
            if (pastRecordList_date.size() > pickupIndex) {
                pickupStartIndex = pastRecordList_date.size() - pickupIndex;
            }


            // Holds the year of the last row added, so a header is inserted when the year changes;
            // starting empty forces a header before the first row.
            String yearText = "";

            for (int i=pickupStartIndex; i < pastRecordList_date.size(); i++) {
                Calendar cal = pastRecordList_date.get(i);
                // Entries with a null date are skipped without a row.
                if (cal == null) { continue; }

                // 予想・結果ともに空の場合は表示しない
                String txt = pastRecordList_text.get(i);
                String lbl = pastRecordList_label.get(i);
                if (txt.isEmpty() &&
                        lbl.isEmpty()) {
                    continue;
                }

                View view;
                String pastRecordList_item;
                // First row of each year: a header view with the year, then an item row whose
                // middle line is hidden and whose column headers are shown.
                if (!yearText.equals(dataList.formatDate(i,"yyyy年"))) {
                    yearText = dataList.formatDate(i,"yyyy年");

                    view = getLayoutInflater().inflate(R.layout.tf0700_pastrecordlist_dateitem, null);
                    ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_DATEITEM_DATE)).setText(yearText);
                    pastRecordList.addView(view);

                    view = getLayoutInflater().inflate(R.layout.tf0700_pastrecordlist_item, null);
                    ((View)view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_MIDDLE_LINE)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_DATE)).setText(dataList.formatDate(i, "MM/dd"));

                    view.findViewById(R.id.TF0700_PAST_RECORD_HEADERITEM_FORECAST).setVisibility(View.VISIBLE);
                    pastRecordList_item = pastRecordList_text.get(i);
                    if (!pastRecordList_item.isEmpty()) {
                        // getTitle is appended only to non-empty values, so blank cells stay
                        // blank.
                        pastRecordList_item = pastRecordList_item + dataList.getTitle();
                    }
                    ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_FORECAST)).setText(pastRecordList_item);

                    view.findViewById(R.id.TF0700_PAST_RECORD_HEADERITEM_RESULT).setVisibility(View.VISIBLE);
                    pastRecordList_item = pastRecordList_label.get(i);
                    if (!pastRecordList_item.isEmpty()) {
                        pastRecordList_item = pastRecordList_item + dataList.getTitle();
                    }

                } else {
                    // Later rows in the same year show the middle line and set the column headers
                    // INVISIBLE rather than GONE, so they still take up space and the columns stay
                    // aligned.
                    view = getLayoutInflater().inflate(R.layout.tf0700_pastrecordlist_item, null);
                    ((View)view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_MIDDLE_LINE)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_DATE)).setText(dataList.formatDate(i,"MM/dd"));

                    view.findViewById(R.id.TF0700_PAST_RECORD_HEADERITEM_FORECAST).setVisibility(View.INVISIBLE);
                    pastRecordList_item = pastRecordList_text.get(i);
                    if (!pastRecordList_item.isEmpty()) {
                        pastRecordList_item = pastRecordList_item + dataList.getTitle();
                    }
                    ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_FORECAST)).setText(pastRecordList_item);

                    view.findViewById(R.id.TF0700_PAST_RECORD_HEADERITEM_RESULT).setVisibility(View.INVISIBLE);
                    pastRecordList_item = pastRecordList_label.get(i);
                    if (!pastRecordList_item.isEmpty()) {
                        pastRecordList_item = pastRecordList_item + dataList.getTitle();
                    }
                }

                ((TextView) view.findViewById(R.id.TF0700_PAST_RECORD_ITEM_RESULT)).setText(pastRecordList_item);
                pastRecordList.addView(view);
            }
        }
        else {
                setRecordVisible(false);
        }
    }

    private void refreshAll() {
        // The label, the chart and then the list are updated, and each reads selectedPeriod.
        updateTargetPeriodLabel();
        chart.reload();
        refreshPastRecordList();
    }

    private void updateTargetPeriodLabel() {
        // Gives null for a period that is not a key of the map.
        String label = this.periodLabels.get(selectedPeriod);
        ((TextView) findViewById(R.id.TF0700_TARGET_TIME_PERIOD)).setText(label);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Result code -10 from the communication screen leads to the timeline screen instead of
        // the records; any other result redraws from what AppState now holds.
        switch (requestCode) {
            case 3001:
                if(resultCode == -10){
                    startTimelineScreen(612, Activity.RESULT_OK);
                } else {
                    refreshAll();
                }
                break;
            default:
                // Any other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        // Back returns result 5 and close returns 9003, so the caller can tell them apart; finish
        // is called before the exit transition is set.
        setResult(5);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickTargetSelect(View view)
    {
        DebugLog.logEnter();

        // 選択肢（文字列）
        final List<String> list = new ArrayList<String>();
        // Labels follow timePeriodOptions order, so dialog position i maps back to
        // timePeriodOptions.get(i).
        for (int value : PastRecordChartView.timePeriodOptions) {
            list.add(this.periodLabels.get(value));
        }
        final String[] items = list.toArray(new String[list.size()]);

        // 選択肢（int型）
        this.selectedIndexes.clear();
        // Stays at the first option if selectedPeriod matches none of the options.
        this.selectedIndexes.add(0);    // add for initialize

        for (int i=0; i < PastRecordChartView.timePeriodOptions.size(); i++) {
            int e = PastRecordChartView.timePeriodOptions.get(i);
            if (e != selectedPeriod)
            {
                continue;
            }
            this.selectedIndexes.clear();
            this.selectedIndexes.add(i);
        }

        // Captured so the cancel handler can restore the choice shown when the dialog opened.
        final int initialIndex = this.selectedIndexes.get(0);

        // Build Dialog
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setSingleChoiceItems(
                        items,
                        initialIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int ruleIndex) {
                                // A tap only records the choice; nothing is applied until the
                                // DIALOG_OK button is pressed.
                                selectedIndexes.clear();
                                selectedIndexes.add(ruleIndex);
                            }
                        })
                .setNegativeButton(
                        getString(R.string.DIALOG_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 変更後の実データを取得
                                int modifiedPeriod = PastRecordChartView.timePeriodOptions.get(selectedIndexes.get(0));
                                // The DIALOG_OK label sits on the negative button and
                                // DIALOG_CANCEL on the positive one, and each handler follows its
                                // label; picking the current period skips the reload.
                                if (modifiedPeriod == selectedPeriod) {
                                    DebugLog.logInfo("Tapped the already selected item.");
                                    /* just dismiss */
                                } else {
                                    setTimePeriod(modifiedPeriod);
                                    refreshAll();
                                }
                            }
                        })
                .setPositiveButton(
                        getString(R.string.DIALOG_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Puts back the initial index and leaves the period unchanged.
                                selectedIndexes.clear();
                                selectedIndexes.add(initialIndex);
                            }
                        }
                )
                .show();

        DebugLog.logExit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        // The back key closes with result 9003, like the close button, not the back button's 5.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickClose(null);
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // If the app state isn't ready, the screen opens the top page and returns before any
        // layout is set, so no view lookups run.
        if(AppState.isNotReady()) { openTopPage(); return; }

        openExternalUrl("TF0700");
        setContentView(R.layout.tf0700);

        // global data
        Intent intent = getIntent();
        // -1 means no entry was passed; the screen then sets up only the chart and the tabs, and
        // loads no records.
        int itemIndex = intent.getIntExtra("index", -1);
        // Defaults to true, so only an explicit false hides the left button area.
        boolean hideBackButton = intent.getBooleanExtra("backkey", true);

        // chart setup
        String[] labels = getResources().getStringArray(R.array.TF0700_SELECTED_TIME_PERIOD_ITEMS);
        periodLabels = new HashMap<Integer, String>();
        // Labels are paired with timePeriodOptions by position, so the option list must be at
        // least as long as the label array.
        for (int i=0; i < labels.length; i++) {
            periodLabels.put(PastRecordChartView.timePeriodOptions.get(i), labels[i]);
        }
        // The screen starts at 12 months, the period the list treats as one year.
        selectedPeriod = 12;
        chart = (PastRecordChartView) findViewById(R.id.TF0700_LINE_CHART);
        chart.refreshForPeriod(selectedPeriod);

        // tab setup
        setupTabs();

        if (!hideBackButton) {
            ((FrameLayout) findViewById(R.id.BUTTON_LEFT_AREA)).setVisibility(View.GONE);
        }

        if(itemIndex != -1){
            setPageTran(itemIndex);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The screen name is reported on every resume, including the return from the communication
        // screen.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TF0700));
    }

}
