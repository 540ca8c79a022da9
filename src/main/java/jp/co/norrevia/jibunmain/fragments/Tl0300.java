/*
 * Shows a summary screen as a vertically scrolling, drag-reorderable list of chart views: balance,
 * deposit and two asset-breakdown charts are built with the view, and nine foreign-currency charts
 * are added later by initCharts. EventBus events and onActivityResult drive the work: they build
 * the charts, launch a batch communication activity when AppState data or the current filter's
 * snapshot is absent, and otherwise call refreshList to reload, filter and animate the charts.
 * Whether a currency chart is visible is worked out from the four AppState lists and their hidden
 * flags and amounts. The list order is read from and written back to a ChartIdStore. State shared
 * across calls: chartUsd (null means the currency charts are not built), lastPlyKey (the filter
 * key last applied to minnaAssetsView) and isVisibleTab (whether refreshes also animate).
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.Tl0400;
import jp.co.norrevia.jibunmain.Tl0500;
import jp.co.norrevia.jibunmain.Tl0600;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.AccountProvider;
import jp.co.norrevia.jibunmain.model.AssetSnapshot;
import jp.co.norrevia.jibunmain.model.DateHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.model.Contact;
import jp.co.norrevia.jibunmain.model.DirtyRecord;
import jp.co.norrevia.jibunmain.model.Group;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.model.ItemGroup;
import jp.co.norrevia.jibunmain.model.CurrencyTransactionHistory;
import jp.co.norrevia.jibunmain.model.ItemGroupList;
import jp.co.norrevia.jibunmain.model.Note;
import jp.co.norrevia.jibunmain.model.PushCategory;
import jp.co.norrevia.jibunmain.model.Selection;
import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.ChartSpacingDecoration;
import jp.co.norrevia.jibunmain.view.chart.BalanceTransitionView;
import jp.co.norrevia.jibunmain.view.chart.ChartIdStore;
import jp.co.norrevia.jibunmain.view.chart.DepositTransitionView;
import jp.co.norrevia.jibunmain.view.chart.GaikaChartView;
import jp.co.norrevia.jibunmain.view.chart.JibunAssetsBreakdownView;
import jp.co.norrevia.jibunmain.view.chart.MinnaAssetsBreakdownView;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.menu.BaseMenuItem;
import jp.co.norrevia.jibunmain.view.menu.MenuItems;

/**
 * タイムライン（資産サマリ）画面
 */

public class Tl0300 extends BaseFragment {

    /**
     * The four chart views are created in onCreateView and placed into chartItems when their keys
     * appear in chartConfig's visible list.
     */
    private JibunAssetsBreakdownView jibunAssetsView;
    private MinnaAssetsBreakdownView minnaAssetsView;
    private BalanceTransitionView balanceView;
    private DepositTransitionView depositView;

    /**
     * One chart per currency pair code passed to its constructor; all nine are created together in
     * initCharts, and chartUsd also serves as the flag for whether they exist.
     */
    private GaikaChartView chartUsd;
    private GaikaChartView chartEur;
    private GaikaChartView chartAud;
    private GaikaChartView chartCny;
    private GaikaChartView chartBrl;
    private GaikaChartView chartKrw;
    private GaikaChartView chartZar;
    private GaikaChartView chartNzd;
    private GaikaChartView chartAll;

    /**
     * Encoded filter key last pushed to minnaAssetsView; updatePlyFilter reloads that view only
     * when the current key differs from this one.
     */
    private String lastPlyKey;
    /**
     * Passed to MenuItems.createMenuItem; its getters read the fields each time, so getMenuHistory
     * returns whatever summaryView holds when it is called.
     */
    private MenuHost host;
    /**
     * Created anew in each onResume, so it stays null until the fragment first resumes.
     */
    private MenuHistory summaryView;
    private TimelineRootActivity activity;
    /**
     * Kept so refreshList can remove the decoration it added before adding a new one; without the
     * removal, spacing would be added again on every refresh.
     */
    private ChartSpacingDecoration dragDecoration;

    /**
     * Bound by ButterKnife in onCreateView; it must not be used before that bind call.
     */
    @BindView(R.id.Tl0300_RecyclerView) RecyclerView mRView_Low;
    /**
     * One list shared by every adapter created here, so chart keys inserted by initCharts and
     * moves made by the adapter all act on the same list.
     */
    private List<ChartItem> chartItems;
    private ChartIdStore chartConfig;
    /**
     * Set by the two onEvent handlers; refreshList animates the charts only while it is true.
     */
    private boolean isVisibleTab = false;

    /**
     * Maps a currency pair code to its chart key and sets that chart's visibility, for example
     * "EURJPY" to GAIKACHARTEUR. Any other code leaves the key empty, and the method then does
     * nothing. Only charts whose key is present in the adapter's list are touched.
     */
    private void show(String PLY, int hidden_status) {
        String replaceKey = "";

        if (PLY.equals("USDJPY")) {
            replaceKey = "GAIKACHARTUSD";

        } else if (PLY.equals("EURJPY")) {
            replaceKey = "GAIKACHARTEUR";

        } else if (PLY.equals("AUDJPY")) {
            replaceKey = "GAIKACHARTAUD";

        } else if (PLY.equals("CNYJPY")) {
            replaceKey = "GAIKACHARTCNY";

        } else if (PLY.equals("BRLJPY")) {
            replaceKey = "GAIKACHARTBRL";

        } else if (PLY.equals("KRWJPY")) {
            replaceKey = "GAIKACHARTKRW";

        } else if (PLY.equals("ZARJPY")) {
            replaceKey = "GAIKACHARTZAR";

        } else if (PLY.equals("NZDJPY")) {
            replaceKey = "GAIKACHARTNZD";

        } else if (PLY.equals("ALL")) {
            replaceKey = "GAIKACHARTALL";

        }
        if (!replaceKey.isEmpty()) {
            // Reads the adapter set by initCharts, so it relies on initCharts having run.
            ChartListAdapter adapter = (ChartListAdapter)mRView_Low.getAdapter();
            List<ChartItem> itemlist = adapter.getItems();
            for (int idx = 0; idx < itemlist.size(); idx++) {
                if (itemlist.get(idx).getKey().equals(replaceKey)) {
                    itemlist.get(idx).getView().setVisibility(hidden_status);
                }

            }
        }

    }

    /**
     * Sets all nine currency charts to GONE, whatever their current state. filterCharts calls this
     * first and then shows only the charts that pass its checks.
     */
    private void showActionDialog() {
            chartUsd.setVisibility(View.GONE);
            chartEur.setVisibility(View.GONE);
            chartAud.setVisibility(View.GONE);
            chartCny.setVisibility(View.GONE);
            chartBrl.setVisibility(View.GONE);
            chartKrw.setVisibility(View.GONE);
            chartZar.setVisibility(View.GONE);
            chartNzd.setVisibility(View.GONE);
            chartAll.setVisibility(View.GONE);

    }


    /**
     * Starts the entry animation of each chart, all with the same 1000 value; the currency charts
     * receive it through setTerm instead of an animate call.
     */
    private void startAiafTransaction() {
        final int TRANSITION_TERM = 1000;

        // 収支推移表示
        balanceView.animateCharts(TRANSITION_TERM);
        // 預金推移表示
        depositView.animateChart(TRANSITION_TERM);
        // 自分の資産表示
        jibunAssetsView.animateChart(TRANSITION_TERM, 1000);
        // みんなの資産表示
        minnaAssetsView.animateChart(TRANSITION_TERM, 1000);
        // 外貨推移表示
        chartUsd.setTerm(TRANSITION_TERM);
        chartEur.setTerm(TRANSITION_TERM);
        chartAud.setTerm(TRANSITION_TERM);
        chartCny.setTerm(TRANSITION_TERM);
        chartBrl.setTerm(TRANSITION_TERM);
        chartKrw.setTerm(TRANSITION_TERM);
        chartZar.setTerm(TRANSITION_TERM);
        chartNzd.setTerm(TRANSITION_TERM);
        chartAll.setTerm(TRANSITION_TERM);

    }

    /**
     * Returns true only when startFdrTransaction passes and the name is present in all four lists:
     * settings details, asset group labels, debt group titles and card group names. Each step runs
     * only if the one before passed, and it stops at the first match. For example, a name missing
     * from the debt titles returns false without the card list being read.
     */
    private boolean launchTransactionByType(String addtional_type) {
        boolean result = startFdrTransaction();

        if (result) {
            DetailHolder fdrHolder = AppState.getSettings();
            ArrayList<Contact> settingItems = fdrHolder.getDetails();
            // Reset to false before each search, so the name has to be found in this list for the
            // next check to run.
            result = false;
            for (int i = 0; i < settingItems.size(); i++) {
                if (settingItems.get(i).getName().equals(addtional_type)) {
                    result = true;
                    break;
                }
            }
        }

        if (result) {
            GroupList fundList = AppState.getOrientation();
            ArrayList<Group> groups = fundList.getGroups();

            result = false;
            for (int index = 0; index < groups.size(); index++) {
                if (groups.get(index).getLabel().equals(addtional_type)) {
                    result = true;
                    break;
                }
            }

        }

        if (result) {
            ItemGroupList loanList = AppState.getNotifier();
            ArrayList<CurrencyTransactionHistory> groups = loanList.getGroups();

            result = false;
            for (int index = 0; index < groups.size(); index++) {
                if (groups.get(index).getTitle().equals(addtional_type)) {
                    result = true;
                    break;
                }
            }

        }

        if (result) {
            GroupHolder cardHolder = AppState.getLoader();
            ArrayList<ItemGroup> cardItems = cardHolder.getGroups();

            result = false;
            for (int i = 0; i < cardItems.size(); i++) {
                if (cardItems.get(i).getName().equals(addtional_type)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Despite the name, this only checks that all four AppState lists (assets, debts, cards and
     * settings) are non-null. Callers use it as a guard before they dereference them.
     */
    private boolean startFdrTransaction() {

        boolean result = true;
        GroupList fundList = AppState.getOrientation();
        ItemGroupList debtList = AppState.getNotifier();
        GroupHolder cardList = AppState.getLoader();
        DetailHolder settingList = AppState.getSettings();

        if (fundList == null || debtList == null || cardList == null || settingList == null) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true when every non-empty amount recorded for the named group parses to zero: asset
     * member titles, then debt item title and memo, then card item text. A later category is
     * scanned only while nothing non-zero has been found. For example, asset values "0" and ""
     * with a debt title of "1500" return false. An empty or missing item list counts as zero. A
     * non-numeric, non-empty value makes Long.valueOf throw NumberFormatException.
     */
    private boolean isZeroAmount(String arg_FDR_GroupName) {
        boolean ZeroFlag = true;
        //資産
        GroupList fundList = AppState.getOrientation();
        // The lists are dereferenced without a null check; filterCharts calls this only after
        // launchTransactionByType has confirmed they are present.
        ArrayList<Group> groups = fundList.getGroups();
        for (int idx = 0; idx < groups.size(); idx++) {
            if (groups.get(idx).getLabel().equals(arg_FDR_GroupName)) {
                ArrayList<Note> item = groups.get(idx).getMembers();
                if (item != null && !item.isEmpty()) {
                    for (int cnt = 0; cnt < item.size(); cnt++) {
                        String itemValue = item.get(cnt).getTitle();
                        // The empty-string test skips blank amounts so they are not parsed.
                        if (!("".equals(itemValue))) {
                            if (Long.valueOf(itemValue) != 0) {
                                ZeroFlag = false;
                            }
                        }
                    }
                }
            }
        }
        //負債
        if (ZeroFlag) {
            ItemGroupList debtList = AppState.getNotifier();
            ArrayList<CurrencyTransactionHistory> debtgroups = debtList.getGroups();
            for (int idx = 0; idx < debtgroups.size(); idx++) {
                if (debtgroups.get(idx).getTitle().equals(arg_FDR_GroupName)) {
                    ArrayList<DirtyRecord> debtitems = debtgroups.get(idx).getItems();
                    if (debtitems != null && !debtitems.isEmpty()) {
                        for (int cnt = 0; cnt < debtitems.size(); cnt++) {
                            String itemNetSalePrice = debtitems.get(cnt).getTitle();
                            String itemSalePrice = debtitems.get(cnt).getMemo();
                            if (!("".equals(itemNetSalePrice))) {
                                if (Long.valueOf(itemNetSalePrice) != 0) {
                                    ZeroFlag = false;
                                }
                            }
                            if (!("".equals(itemSalePrice))) {
                                if (Long.valueOf(itemSalePrice) != 0) {
                                    ZeroFlag = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        //クレジット
        if (ZeroFlag) {
            GroupHolder cardList = AppState.getLoader();
            ArrayList<ItemGroup> cardItems = cardList.getGroups();
            for (int idx = 0; idx < cardItems.size(); idx++) {
                if (cardItems.get(idx).getName().equals(arg_FDR_GroupName)) {
                    ArrayList<DateHolder> carditems = cardItems.get(idx).getItems();
                    if (carditems != null && !carditems.isEmpty()) {
                        for (int cnt = 0; cnt < carditems.size(); cnt++) {
                            String itemPayment = carditems.get(cnt).getText();
                            if (!("".equals(itemPayment))) {
                                if (Long.valueOf(itemPayment) != 0) {
                                    ZeroFlag = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ZeroFlag;
    }


    /**
     * Ready means the task queue and screen helper are present in AppState and startFdrTransaction
     * also passes, so all six values are non-null.
     */
    private boolean isAccountReady() {
        PushCategory actions = AppState.getTaskQueue();
        Selection screenHelper = AppState.getScreenHelper();

        boolean result = actions != null && screenHelper != null;

        if (result) {
            result = startFdrTransaction();
        }

        return result;
    }

    /**
     * Runs its body once per view: chartUsd doubles as the "already built" flag, so later calls do
     * nothing until onDestroyView clears it.
     */
    private void initCharts() {

        // The currency charts and the list entries for their keys are built only while chartUsd is
        // null.
        if (chartUsd == null) {
            Context context = AppState.getAppContext();

            chartUsd = new GaikaChartView(context, "USDJPY");
            chartUsd.setOnClickListener(new ChartClickListener("USDJPY"));
            chartEur = new GaikaChartView(context, "EURJPY");
            chartEur.setOnClickListener(new ChartClickListener("EURJPY"));
            chartAud = new GaikaChartView(context, "AUDJPY");
            chartAud.setOnClickListener(new ChartClickListener("AUDJPY"));
            chartCny = new GaikaChartView(context, "CNYJPY");
            chartCny.setOnClickListener(new ChartClickListener("CNYJPY"));
            chartBrl = new GaikaChartView(context, "BRLJPY");
            chartBrl.setOnClickListener(new ChartClickListener("BRLJPY"));
            chartKrw = new GaikaChartView(context, "KRWJPY");
            chartKrw.setOnClickListener(new ChartClickListener("KRWJPY"));
            chartZar = new GaikaChartView(context, "ZARJPY");
            chartZar.setOnClickListener(new ChartClickListener("ZARJPY"));
            chartNzd = new GaikaChartView(context, "NZDJPY");
            chartNzd.setOnClickListener(new ChartClickListener("NZDJPY"));
            chartAll = new GaikaChartView(context, "ALL");
            chartAll.setOnClickListener(new ChartClickListener("ALL"));


            // Hides all nine charts before any is placed in the list, so none shows until
            // filterCharts chooses to show it.
            showActionDialog();

            // Counts every id in the stored order, including the four non-currency keys, and uses
            // that count as the insert index. Each currency chart therefore lands at its stored
            // position among the entries onCreateView added. For example, the order
            // [GAIKACHARTUSD, BARCHART, LINECHART] starts as [BARCHART, LINECHART], USD is
            // inserted at 0, and the two main keys only raise the count.
            int GraphCount = 0;

            java.util.Collection<String> visibleItems = chartConfig.getVisibleCharts();
            for (String chartId : visibleItems) {
                // Stays -1 for the main-chart keys, so the second switch adds nothing for them.
                int chartType = -1;
                switch (chartId) {
                    case "GAIKACHARTUSD":
                        chartType = 0;
                        break;
                    case "GAIKACHARTEUR":
                        chartType = 1;
                        break;
                    case "GAIKACHARTAUD":
                        chartType = 2;
                        break;
                    case "GAIKACHARTCNY":
                        chartType = 3;
                        break;
                    case "GAIKACHARTBRL":
                        chartType = 4;
                        break;
                    case "GAIKACHARTKRW":
                        chartType = 5;
                        break;
                    case "GAIKACHARTZAR":
                        chartType = 6;
                        break;
                    case "GAIKACHARTNZD":
                        chartType = 7;
                        break;
                    case "GAIKACHARTALL":
                        chartType = 8;
                        break;
                }

                switch (chartType) {
                    case 0:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTUSD", chartUsd));
                        break;
                    case 1:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTEUR", chartEur));
                        break;
                    case 2:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTAUD", chartAud));
                        break;
                    case 3:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTCNY", chartCny));
                        break;
                    case 4:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTBRL", chartBrl));
                        break;
                    case 5:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTKRW", chartKrw));
                        break;
                    case 6:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTZAR", chartZar));
                        break;
                    case 7:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTNZD", chartNzd));
                        break;
                    case 8:
                        chartItems.add(GraphCount, new ChartItemView("GAIKACHARTALL", chartAll));
                        break;

                }

                GraphCount++;
            }
            // Replaces the adapter set in onCreateView with one over the now larger chartItems
            // list.
            ChartListAdapter adapter = new ChartListAdapter(chartItems);
            mRView_Low.setAdapter(adapter);

            // Dragging is enabled only from here on, because onCreateView attaches no
            // ItemTouchHelper.
            DragCallback mCallback = new DragCallback(adapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
            mItemTouchHelper.attachToRecyclerView(mRView_Low);
        }
    }

    /**
     * Looks up the AssetSnapshot for the encoded current filter. If there is none, it starts the
     * batch activity with task 801 and that key, and returns true so the caller can wait for the
     * result in onActivityResult (request code 900 is where the refresh happens). It returns false
     * when the snapshot is already stored.
     */
    private boolean checkAccountMissing() {
        List<Integer> tasks = new ArrayList<>();
        Bundle extras = new Bundle();

        String key = FilterStore.loadCurrent(getContext()).encode();
        AccountProvider storage = AppState.getSharedPrefs();
        AssetSnapshot snapshot = storage.getSnapshot(key);
        boolean missing = snapshot == null;

        if (missing) {
            tasks.add(801);
            extras.putString("KEY_PLY_TERM1", key);
            startBatchCommActivity(tasks, extras, true);
            // 次回のため初期化しておく
            lastPlyKey = "";
        }
        return missing;
    }

    /**
     * Always starts one batch activity with tasks 1861 to 1866 and display period "5"; task 801
     * and the filter key are added only when the snapshot for the current filter is absent.
     */
    private void requestMissingData() {
        List<Integer> tasks = new ArrayList<>();
        Bundle extras = new Bundle();

        extras.putString("KEY_DISP_PRD", "5");
        tasks.add(1861);
        tasks.add(1862);
        tasks.add(1863);
        tasks.add(1864);
        tasks.add(1865);
        tasks.add(1866);

        String key = FilterStore.loadCurrent(getContext()).encode();
        AccountProvider storage = AppState.getSharedPrefs();
        boolean PLY_missing = storage.getSnapshot(key) == null;
        if (PLY_missing) {
            tasks.add(801);
            extras.putString("KEY_PLY_TERM1", key);
            // 次回のため初期化しておく
            lastPlyKey = "";
        }
        startBatchCommActivity(tasks, extras, true);
    }

    /**
     * Reloads each chart, applies the filter to minnaAssetsView, works out currency visibility and
     * refreshes those charts, then replaces the spacing decoration over the current adapter.
     * Animation runs only while isVisibleTab is true. The adapter and chartUsd must already exist,
     * which callers ensure with initCharts or the chartUsd null check.
     */
    private void refreshList() {
        refreshBalance();
        refreshDeposit();
        refreshAssets();
        updatePlyFilter();
        refreshCharts();
        ChartListAdapter adapter = (ChartListAdapter)mRView_Low.getAdapter();
        // The decoration is rebuilt around the current adapter because initCharts may have
        // replaced the adapter used when the old one was made.
        mRView_Low.removeItemDecoration(dragDecoration);
        dragDecoration = new ChartSpacingDecoration(8, adapter, false);
        mRView_Low.addItemDecoration(dragDecoration);
        if (isVisibleTab)
        startAiafTransaction();
    }

    private void refreshBalance() {
        DebugLog.logEnter();
        balanceView.reloadData();
    }

    /**
     * Visibility is worked out before the refresh calls, so each chart refreshes with its final
     * visibility already set.
     */
    private void refreshCharts() {
        filterCharts();
        chartUsd.refresh();
        chartEur.refresh();
        chartAud.refresh();
        chartCny.refresh();
        chartBrl.refresh();
        chartKrw.refresh();
        chartZar.refresh();
        chartNzd.refresh();
        chartAll.refresh();
    }

    /**
     * Shows a currency chart only when its settings name is in all four AppState lists, is not
     * marked hidden and has at least one non-zero amount. Names that are not pair codes pass
     * through show without effect. If the AppState lists are absent, or the settings details are
     * null, it returns before hiding anything, so the charts keep their earlier visibility.
     */
    private void filterCharts() {
        DetailHolder settingList;
        ArrayList<Contact> settingItems;
        String addt_type;
        boolean compareResult = false;

        if (startFdrTransaction()) {
            settingList = AppState.getSettings();
            settingItems = settingList.getDetails();

            if (settingItems == null)
                return;
            showActionDialog();
            for (int idx = 0; idx < settingItems.size(); idx++) {
                addt_type = settingItems.get(idx).getName();
                //全てのリストに存在するか否か
                compareResult = launchTransactionByType(addt_type);
                if (compareResult) {
                    //非表示設定の項目か否か
                    compareResult = hasUnpaidItem(addt_type);
                    if (!compareResult) {
                        //金額が全て0か否か
                        compareResult = isZeroAmount(addt_type);
                        if (!compareResult)
                            show(settingItems.get(idx).getName(), View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Returns true when any asset group with this label is not visible or any card group with this
     * name is not enabled. It scans both lists in full and does not stop at the first hit. Debt
     * groups are not consulted.
     */
    private boolean hasUnpaidItem(String arg_FDR_GroupName) {

        boolean CompareResult = false;

        //資産
        GroupList fundList = AppState.getOrientation();
        ArrayList<Group> groups = fundList.getGroups();

        for (int idx = 0; idx < groups.size(); idx++) {
            if (groups.get(idx).getLabel().equals(arg_FDR_GroupName))
                if (!(groups.get(idx).isVisible())) {
                    CompareResult = true;
                }
        }

        //クレジット
        GroupHolder cardHolder = AppState.getLoader();
        ArrayList<ItemGroup> cardGroups = cardHolder.getGroups();

        for (int idx = 0; idx < cardGroups.size(); idx++) {
            if (cardGroups.get(idx).getName().equals(arg_FDR_GroupName))
                if (!(cardGroups.get(idx).isEnabled())) {
                    CompareResult = true;
                }
        }

        return CompareResult;
    }

    private void refreshAssets() {
        DebugLog.logEnter();
        jibunAssetsView.updateChart();
    }

    /**
     * Does nothing when the encoded filter equals lastPlyKey. Otherwise it passes the filter and
     * its snapshot (null if none is stored) to minnaAssetsView, updates and animates it, and
     * records the key so a repeat call with the same filter is skipped.
     */
    private void updatePlyFilter() {
        DebugLog.logEnter();

        Context context = getContext();
        AccountProvider storage = AppState.getSharedPrefs();
        FilterSettings filter = FilterStore.loadCurrent(context);
        String currentPlyKey = filter.encode();
        if (!currentPlyKey.equals(lastPlyKey)) {
            AssetSnapshot PLYAccount = storage.getSnapshot(currentPlyKey);
            minnaAssetsView.setPLYFilter(filter);
            minnaAssetsView.setPLY(PLYAccount);
            minnaAssetsView.updateChart();
            minnaAssetsView.animateChart(1000, 1000);
            lastPlyKey = currentPlyKey;
        }
    }

    /**
     * Gives the error string to the balance, deposit and minnaAssets views as their no-data text;
     * jibunAssetsView is not given it.
     */
    private void showDataError() {
        String text = getString(R.string.TL0300_DATA_ERROR);
        balanceView.setNoDataText(text);
        depositView.setNoDataText(text);
        minnaAssetsView.setNoDataText(text);
    }

    private void refreshDeposit() {
        DebugLog.logEnter();
        depositView.refreshChart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // Request code 900 refreshes everything whatever the result code. The other handled codes
        // refresh only their own part, and only when resultCode is 9003: 1500 and 1510 come from
        // the balance and deposit click handlers, 1520 comes from ChartClickListener, and 1100
        // refreshes the minnaAssets filter. Any other combination falls through to the superclass.
        switch (requestCode) {
            case 900:
                // 通信結果
                showDataError();
                refreshList();
                return;
            case 1500:
                if (resultCode == 9003) {
                    refreshBalance();
                    return;
                }
                break;
            case 1510:
                if(resultCode == 9003) {
                    refreshDeposit();
                    return;
                }
                break;
            case 1100:
                if(resultCode == 9003) {
                    updatePlyFilter();
                    return;
                }
                break;
            case 1520:
                if(resultCode == 9003) {
                    refreshCharts();
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logEnter();

        Context context = getContext();

        View rootView = inflater.inflate(R.layout.tl0300, container, false);


        // Stored so the anonymous MenuHost can return it; the cast assumes the hosting activity is
        // a TimelineRootActivity.
        activity = (TimelineRootActivity) getActivity();
        host = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return Tl0300.this.activity;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return summaryView;
            }

            @Override
            public Fragment getFragment() {
                return Tl0300.this;
            }
        };
        // Created once per view; the minnaAssets click handler below opens it.
        final BaseMenuItem menuItem = MenuItems.createMenuItem(host, "MM0100");

        // Must run before mRView_Low is configured, since ButterKnife assigns that field.
        ButterKnife.bind(this, rootView);
        // Fixed size and disabled nested scrolling keep the list's size from changing with its
        // adapter contents, and let the list scroll as part of its parent layout instead of on its
        // own.
        mRView_Low.setHasFixedSize(true);
        mRView_Low.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRView_Low.setLayoutManager(layoutManager);
        // 収支推移グラフ生成
        balanceView = new BalanceTransitionView(context);
        // 丸アイコンを描画しない
        balanceView.setDrawableCircleIcon(false);
        // 収支を表示しない
        balanceView.setInvisibleBalanceOfPayments(true);
        // 収支推移グラフクリックリスナを生成
        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tl0400.launch(Tl0300.this, 1500);
            }
        });
        // 預金推移グラフ生成
        depositView = new DepositTransitionView(context);
        // 預金推移グラフクリックリスナを生成
        depositView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tl0500.launch(Tl0300.this, 1510);
            }
        });
        // 自分の資産グラフ生成
        jibunAssetsView = new JibunAssetsBreakdownView(context);
        // みんなの資産グラフ生成
        minnaAssetsView = new MinnaAssetsBreakdownView(context);
        // みんなの資産グラフクリックリスナを生成
        minnaAssetsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuItem.open();
            }
        });

        // Gives minnaAssetsView the stored filter right away for its filter info; its data is set
        // later by updatePlyFilter.
        FilterSettings filter = FilterStore.loadCurrent(context);
        minnaAssetsView.setPLYFilter(filter);
        minnaAssetsView.updateFilterInfo();

        // グラフリスト用のリストのインスタンスを作る
        chartItems = new ArrayList<>();

        // グラフ表示順を取得し必要なグラフを追加
        chartConfig = new ChartIdStore(getContext());
        // Only ids present in the stored visible list get an entry, in stored order; currency ids
        // fall through both switches here and are placed by initCharts.
        for (String chartId : chartConfig.getVisibleCharts()) {
            int id = -1;
            switch (chartId) {
                case "BARCHART":
                    id = 0;
                    break;
                case "LINECHART":
                    id = 1;
                    break;
                case "PIECHART":
                    id = 2;
                    break;
                case "MINNACHART":
                    id = 3;
                    break;
            }

            switch (id) {
                case 0:
                    chartItems.add(new ChartItemView("BARCHART", balanceView));
                    break;
                case 1:
                    chartItems.add(new ChartItemView("LINECHART", depositView));
                    break;
                case 2:
                    chartItems.add(new ChartItemView("PIECHART", jibunAssetsView));
                    break;
                case 3:
                    chartItems.add(new ChartItemView("MINNACHART", minnaAssetsView));
                    break;
            }
        }

        ChartListAdapter adapter = new ChartListAdapter(chartItems);
        mRView_Low.setAdapter(adapter);

        // The third argument is true here, while refreshList builds its decoration with false.
        dragDecoration = new ChartSpacingDecoration(8, adapter, true);
        mRView_Low.addItemDecoration(dragDecoration);

        // Registered here and unregistered in onDestroyView, so the onEvent handlers run only
        // while this fragment has a view.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        DebugLog.logEnter();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Clearing chartUsd makes the next initCharts build the currency charts again for the new
        // view, whose chartItems list onCreateView creates anew.
        chartUsd = null;
    }

    /**
     * Works out whether this fragment is the ViewPager's current page by looking up the fragment
     * at the current position under the FragmentPagerAdapter tag format "android:switcher:<pager
     * id>:<position>". When it is current, it builds the charts and then either requests missing
     * data and returns, or sets the error text and refreshes. When it is not current, it refreshes
     * only if the charts already exist.
     */
    public void onEvent(AppFlags event) {
        DebugLog.logEnter();

        ViewPager vp = (ViewPager)getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager fm = getFragmentManager();
        int id = vp.getCurrentItem();
        boolean visible = Tl0300.class.isInstance(
                fm.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + id));
        if (visible) {
            isVisibleTab = true;
            initCharts();
            // If AppState data is missing, the batch activity is started and the refresh is left
            // to onActivityResult's 900 case.
            if (!isAccountReady()) {
                requestMissingData();
                return;
            }

            if (checkAccountMissing()) {
                // wait for the communication result
                return;
            }
            // Sets the no-data text before refreshList, so the views already hold it if their data
            // turns out empty.
            showDataError();
        } else {
            // グラフ未生成なら何もしない
            if (chartUsd == null) {
                return;
            }
        }

        refreshList();
    }

    public void onEvent(CounterHolder event) {
        DebugLog.logEnter();
        // A count of exactly 2 marks the tab as visible and runs the load path below; any other
        // count only clears isVisibleTab, so later refreshes skip animation.
        if(event._count == 2) {
            isVisibleTab = true;
            // When data is missing, the charts are built first so that a refresh after the request
            // finds the views and adapter in place.
            if (!isAccountReady()) {
                initCharts();
                requestMissingData();
            } else {
                if (!checkAccountMissing()) {
                    // The full refresh runs only the first time the charts are built; after that,
                    // only the animation replays.
                    if (chartUsd == null) {
                        initCharts();
                        showDataError();
                        refreshList();
                    }
                    startAiafTransaction();
                } else {
                    // A request was just started by checkAccountMissing, so the charts are only
                    // built and the refresh waits for request code 900.
                    initCharts();
                }
            }
            //タッチ・スワイプ
            AnalyticsTracker.logTapOrSwipe(getActivity(), getString(R.string.GA_CATEGORY_HEADERMENU_01), getString(R.string.GA_SCREEN_NAME_TL0300));
            //選択
            Bundle extra = new Bundle();
            extra.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_01));
            extra.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_TL0300));
            AnalyticsTracker.logSelectEvent(getActivity(), extra);
        } else {
            isVisibleTab = false;
        }

    }

        @Override
        public void onResume () {
            // The screen is reported to analytics only when this fragment is the ViewPager's
            // current page, using the same tag lookup as onEvent.
            super.onResume();

            // 画面タグのセット(出力)
            ViewPager vp = (ViewPager)getActivity().findViewById(R.id.tab_viewpager);
            FragmentManager fm = getFragmentManager();
            int id = vp.getCurrentItem();
            boolean visible = Tl0300.class.isInstance(fm.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + id));
            if(visible){
                AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0300));
            }

            // A new MenuHistory is created on every resume; host returns it from then on.
            summaryView = new MenuHistory(getContext());
        }

    // グラフアイテム
    public abstract class ChartItem{
        String key;
        View view;

        protected ChartItem(String key,View view){
            this.key = key;
            this.view = view;
        }
        public String getKey(){
            return key;
        }
        public View getView(){
            return view;
        }
    }

    class ChartItemView extends ChartItem {
        public ChartItemView(String id,View view) {
            super(id,view);
        }
    }

    // RecyclerViewのアダプター
    public class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.ChartViewHolder> {
        private List<ChartItem> items;
        class ChartViewHolder extends RecyclerView.ViewHolder {
            View itemView;

            public ChartViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
            }
        }

        public ChartListAdapter(List<ChartItem> items) {
            this.items = items;
            // Stable ids let RecyclerView follow items while they are dragged and moved.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // ChartItem does not override hashCode, so the id is the object's identity hash and
            // stays the same while the item moves within the list.
            return items.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(ChartViewHolder holder, int position) {
            // データをセットする
            DebugLog.logEnter();

            final ChartItem chartItem = items.get(position);

            // 親ビューから外して追加
            LinearLayout rootViewGroup = (LinearLayout)holder.itemView.findViewById(R.id.Mk0100_listbase);
            // A View can have only one parent, so the chart is first removed from any row it was
            // in; otherwise addView would throw IllegalStateException.
            ViewGroup parentBalanceViewGroup = (ViewGroup)chartItem.view.getParent();
            if (parentBalanceViewGroup != null) {
                parentBalanceViewGroup.removeView(chartItem.view);
            }
            rootViewGroup.addView(chartItem.view);

        }

        @Override
        public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DebugLog.logEnter();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.tl0300_listitem, parent, false);
            return new ChartViewHolder(view);
        }

        public List<ChartItem> getItems() {
            return items;
        }

        /**
         * Moves an item by removing it and inserting it at the target position, then saves the
         * full key order. For example, moving 0 to 2 in [A, B, C] gives [B, C, A], and that order
         * goes to chartConfig.setChartIds.
         */
        public boolean onItemMove(int fromPosition, int toPosition) {
            // リストアイテムを交換
            ChartItem item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);

            // グラフの表示IDを更新
            List<String> ids = new ArrayList<>();
            DebugLog.logInfo("TL-0300 グラフ順番");
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.get(i).key);
                DebugLog.logInfo("グラフ" + i + " " + items.get(i).key);
            }
            chartConfig.setChartIds(ids);

            return true;
        }
    }

    // アイテムドラッグ＆ドロップのコールバック
    private class DragCallback extends ItemTouchHelper.SimpleCallback {
        final ChartListAdapter adapter;

        public DragCallback(ChartListAdapter adapter) {
            // DragDirs は上下に動かせるように
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.adapter = adapter;
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {

            int bottom = curY + selected.itemView.getHeight();
            int closestDiff = -1;
            RecyclerView.ViewHolder closest = null;

            int top = selected.itemView.getTop();
            // When dy is 0, neither branch runs and no target is chosen.
            int dy = curY - selected.itemView.getTop();

            int bottomDiff;
            int horizontalCenterDiff = 0;

            for (int i = 0, total = dropTargets.size(); i < total; i++) {
                RecyclerView.ViewHolder target = dropTargets.get(i);

                if (dy < 0) {
                    if (target.itemView.getTop() < top) {
                        bottomDiff = target.itemView.getLeft() - curX;
                        horizontalCenterDiff = target.itemView.getTop() - curY;
                        if (Math.abs(bottomDiff) < selected.itemView.getWidth() / 2 && horizontalCenterDiff > -(selected.itemView.getHeight() / 2)) {
                            int diff = Math.abs(horizontalCenterDiff);
                            if (diff > closestDiff) {
                                closestDiff = diff;
                                closest = target;
                            }
                        }
                    }
                }

                if (dy > 0) {
                    if (target.itemView.getBottom() > selected.itemView.getBottom()) {
                        bottomDiff = target.itemView.getLeft() - curX;
                        horizontalCenterDiff = target.itemView.getBottom() - bottom;
                        if (Math.abs(bottomDiff) < selected.itemView.getWidth() / 2 && horizontalCenterDiff < selected.itemView.getHeight() / 2) {
                            int diff = Math.abs(horizontalCenterDiff);
                            if (diff > closestDiff) {
                                closestDiff = diff;
                                closest = target;
                            }
                        }
                    }
                }

            }

            return closest;
        }

        // 移動した時のアクション
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder source) {
            int fromPos = holder.getAdapterPosition();
            int toPos = source.getAdapterPosition();
            // Adapter positions are passed on so the list change and saved order match what the
            // RecyclerView shows.
            return adapter.onItemMove(fromPos, toPos);
        }

        // スワイプした時のアクション
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // fillAfter keeps the zoomed-in scale after the animation ends, for the whole drag.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                Animation animation = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), R.anim.mp0100_zoom_in);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                viewHolder.itemView.startAnimation(animation);
                zoomed = true;
            }
        }

        /**
         * Set when a drag starts and cleared once the zoom-out has been played, so the zoom-out
         * runs once per drag.
         */
        boolean zoomed = false;

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // isCurrentlyActive turns false once the user lets go, which is when the zoom-out
            // starts.
            if( zoomed && !isCurrentlyActive){
                zoomed = false;
                Animation animation = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), R.anim.mp0100_zoom_out);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                viewHolder.itemView.startAnimation(animation);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    /**
     * Opens the currency chart screen at the pair code given to this chart, using request code
     * 1520; onActivityResult refreshes the currency charts when it returns 9003.
     */
    private class ChartClickListener implements View.OnClickListener {
        private String chartKey;

        private ChartClickListener(String chartKey) {
            this.chartKey = chartKey;
        }

        @Override
        public void onClick(View view) {
            Tl0600.launchWithDefaultPage(Tl0300.this, 1520, chartKey);
        }
    }
}
