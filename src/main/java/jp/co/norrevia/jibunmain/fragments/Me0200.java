/*
 * Shows a scrolling menu screen: after the view is created, it builds an ordered list of section
 * titles and menu entries and hands it to a RecyclerView adapter. The adapter inflates header or
 * item rows and, on tap, opens the entry and sends analytics. Some entries are included only when
 * the lifecycle manager's value for a numeric key is not "none" (for one entry, not null). An
 * anonymous MenuHost built in onViewCreated gives each entry the host activity, the current
 * MenuHistory and this fragment; onResume replaces that MenuHistory each time and starts a
 * communication batch. A nested dialog fragment shows one of three dialogs by numeric type, then
 * launches an installed app or falls back to opening a URL.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.CommActivity;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.menu.BaseMenuItem;
import jp.co.norrevia.jibunmain.view.menu.MenuItems;
import jp.co.norrevia.jibunmain.view.menu.SpacerMenuItem;
import jp.co.norrevia.jibunmain.view.menu.TitleMenuItem;

public class Me0200 extends BaseFragment {
    /**
     * Holds the list reference passed in, not a copy, and serves header and item rows from it by
     * position.
     */
    class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder> {
        private List<BaseMenuItem> items;

        public MenuItemAdapter(List<BaseMenuItem> newList) {
            this.items = newList;
        }

        /**
         * The fields are nullable because one holder class serves both the header and item
         * layouts, and views a layout lacks stay null after binding.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @Nullable
            @BindView(R.id.ME0200_MENU_HEADER_TEXT)
            TextView mHeaderTextView;
            @Nullable
            @BindView(R.id.ME0200_MENU_ITEM_TEXT)
            TextView mMenuTextView;
            @Nullable
            @BindView(R.id.ME0200_MENU_ITEM_COMMENT)
            TextView mMenuCommentTextView;
            @Nullable
            @BindView(R.id.ME0200_MENU_ITEM_IMAGE)
            ImageView mMenuImageView;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        /**
         * Ids come from each item's hashCode, so two items with equal hash codes share an id.
         */
        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        /**
         * The item's own type is passed to onCreateViewHolder, where 0 and 99 choose the header
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The branch depends on which optional views the inflated layout contained: a header
            // row fills only its title, and an item row fills title, icon and subtitle.
            final BaseMenuItem item = items.get(position);
            if (holder.mHeaderTextView != null) {
                // An empty title hides the header view rather than showing a blank line.
                if (item.getTitle().isEmpty()) {
                    holder.mHeaderTextView.setVisibility(View.GONE);
                } else {
                    holder.mHeaderTextView.setText(item.getTitle());
                }
            } else if (holder.mMenuTextView != null) {
                holder.mMenuTextView.setText(item.getTitle());
                // Icon and subtitle are set on every bind because holders are reused for different
                // items of the same type.
                holder.mMenuImageView.setImageResource(item.getIconResId());
                holder.mMenuCommentTextView.setText(item.getSubtitle());
            }
            // A new listener is attached on each bind, so a tap always refers to the item now
            // bound at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item handles its own navigation first; the rest of the listener only
                    // records analytics.
                    item.open();

                    // Analytics runs in two tiers. WALLET and AI_FOREIGN_CURRENCY get an
                    // external-transition event. Only if neither matched are ACCOUNT_TRANSFER,
                    // TEL_NO_TRANSFER and WEALTHNAVI checked, and a match there logs both an
                    // internal/external-transition event and a select-content record.
                    String label = null;
                    int wealthNaviId = R.string.GA_LABEL_WEALTH_NAVI;
                    if ("WALLET".equals(item.getKey())) {
                        label = getString(R.string.GA_LABEL_SITE_WALLETPOINT_01);
                    } else if ("AI_FOREIGN_CURRENCY".equals(item.getKey())) {
                        label = getString(R.string.GA_LABEL_SITE_AIFOREIGN_01);
                    }
                    if (label != null) {
                        AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), label);
                    } else {
                        if ("ACCOUNT_TRANSFER".equals(item.getKey())) {
                            label = getString(R.string.GA_LABEL_ACCOUNT_TRANSFER_START_TRADE);
                        }
                        else if ("TEL_NO_TRANSFER".equals(item.getKey())) {
                            label = getString(R.string.GA_LABEL_TEL_NO_TRANSFER_START_TRADE);
                        } else if ("WEALTHNAVI".equals(item.getKey())) {
                            label = getString(wealthNaviId);
                        }
                        if (label != null) {
                            AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), label);
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK), label);
                        }
                    }
                    // The string switch below would throw NullPointerException on a null key, so
                    // such items stop here after opening.
                    if (item.getKey() == null) {
                        return;
                    }
                    // Each listed key logs one select-content record with a fixed label, and other
                    // keys log nothing further. For WEALTHNAVI this is a second select-content
                    // record after the one logged above.
                    switch (item.getKey()) {
                        case "WEALTHNAVI":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK), getString(wealthNaviId));
                            break;
                        case "AU_PAY":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_01));
                            break;
                        case "JIBUN_SETTLEMENT":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_02));
                            break;
                        case "EM_CHARGE":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_03));
                            break;
                        case "PAY_B":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_04));
                            break;
                        case "JIBUN_PMI":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_05));
                            break;
                        case "PONTA":
                            // label is reused here and overwrites anything set above; this value
                            // is used only on the next line.
                            label = getString(R.string.GA_LABEL_ME0200_06);
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK), label);
                            break;
                        case "CONTRIBUTION":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_07));
                            break;
                        case "INFORMATION":
                            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK), getString(R.string.GA_LABEL_ME0200_08));
                            break;
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Types 0 and 99 get the header layout and every other type the item layout;
            // ViewHolder then binds whichever views that layout has.
            if (viewType == 0 || viewType == 99) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.me0200_menu_header, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.me0200_menu_item, parent, false);
            }
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Callers must call setDialogType and setMenuContext before the dialog is shown, because
     * onCreateDialog reads dialogType and the launch helpers call through menuContext.
     */
    public static class MenuDialogFragment extends DialogFragment {

        /**
         * Selects the dialog content: 600, 601 or 602. Any other value, including the default 0,
         * yields the base DialogFragment dialog.
         */
        private int dialogType;
        private MenuHost menuContext;

        public void setDialogType(int type) {
            dialogType = type;
        }

        public void setMenuContext(MenuHost context) { menuContext = context; }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DebugLog.logEnter();

            final Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            switch (dialogType) {
                // OK is wired as the negative button, and only it opens the site through
                // openSiteUrl; the CANCEL button just closes the dialog.
                case 600: {
                    // FX
                    builder.setTitle(R.string.ME0200_FX_TITLE);
                    builder.setMessage(R.string.ME0200_FX_MSG);
                    builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                            openSiteUrl();
                        }
                    });
                    builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    });
                    builder.setCancelable(true);
                }
                break;
                // Error message with a single dismiss button and no follow-up action.
                case 602: {
                    // エラーダイアログ起動
                    builder.setTitle(R.string.ERROR);
                    builder.setMessage(R.string.ME0220_ERROR_MSG);
                    builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    });
                }
                break;
                // OK launches the app named by the helper's scheduler value, with
                // launchExternalApp's URL fallback when it is not installed.
                case 601: {
                    // Suicaチャージ
                    builder.setTitle(R.string.ME0200_SUICA_CHARGE_TITLE);
                    builder.setMessage(R.string.ME0200_SUICA_CHARGE_MSG);
                    builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                            launchExternalApp();
                        }
                    });
                    builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    });
                    builder.setCancelable(true);
                }
                break;

                // Unknown types skip the builder and return the plain dialog from DialogFragment.
                default:
                    return super.onCreateDialog(savedInstanceState);
            }

            return builder.create();
        }

        /**
         * Tries each package name in list order and launches the first one that has a launch
         * intent. If none does, or the list is null or empty, the fallback URL is opened instead.
         * Example: for [a, b] with only b installed, a yields null, b yields an intent, and b is
         * started in a new task.
         */
        protected void launchFirstAvailableApp(ArrayList<String> packageNames, String fallbackUrl) {
            PackageManager pm = getActivity().getPackageManager();

            Intent intent = null;
            if ((packageNames != null) && !packageNames.isEmpty()) {
                for (int i = 0; i < packageNames.size(); i++) {
                    intent = pm.getLaunchIntentForPackage(packageNames.get(i));
                    if (intent != null)
                        break;
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the activity through the fragment held by menuContext, not through
                    // this dialog.
                    menuContext.getFragment().startActivity(intent);
                } else {
                    menuContext.getActivity().openUrlInAnyApp(fallbackUrl);
                }
            } else {
                menuContext.getActivity().openUrlInAnyApp(fallbackUrl);
            }
        }

        private void openSiteUrl() {
            // The candidate packages come from the helper's tags, and the fallback URL from config
            // key 59.
            launchFirstAvailableApp(AppState.getHelper().getTags(), Me0200.getConfigValue(59));
        }

        /**
         * Unlike launchFirstAvailableApp, this checks a single package and starts it from this
         * dialog itself. Only the fallback path records an analytics event, and then it opens the
         * URL for config key 37.
         */
        private void launchExternalApp() {
            String packageName = AppState.getHelper().getScheduler();
            PackageManager pm = getActivity().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),getString(R.string.GA_ACTION_TAP),getString(R.string.GA_LABEL_SITE_EX0100_01));
                String url = Me0200.getConfigValue(37);
                menuContext.getActivity().openUrlInAnyApp(url);
            }

        }
    }

    /**
     * Returns false only when the value for menuType is exactly "none"; null or any other value
     * counts as enabled. Example: "none" gives false, null gives true, "1" gives true.
     */
    private static boolean isMenuEnabled(int menuType) {
        DebugLog.logEnter();
        String result = AppState.getLifecycleManager().getValue(menuType, 0);
        return !(result != null && result.equals("none"));
    }

    /**
     * Makes the same lookup as isMenuEnabled, with 0 as the second argument; callers treat null as
     * absent.
     */
    private static String getConfigValue(int configKey) {
        DebugLog.logEnter();
        return AppState.getLifecycleManager().getValue(configKey, 0);
    }

    /**
     * Replaced with a new instance on every onResume. menuContext reads this field at call time,
     * so entries see the latest one, or null before the first onResume.
     */
    private MenuHistory dialogHelper;
    /**
     * Built in onViewCreated and passed to every menu entry; null until then.
     */
    private MenuHost menuContext;
    private TimelineRootActivity timelineActivity;

    /**
     * Bound by ButterKnife in onViewCreated, so startAiafTransaction must run after that bind.
     */
    @BindView(R.id.ME0200_RECYCLER)
    RecyclerView menuView;

    /**
     * Builds the whole menu in display order: TitleMenuItem rows start sections and a
     * SpacerMenuItem ends the list. Entries guarded by isMenuEnabled appear unless their key's
     * value is "none". Requires menuContext to be set, since every created entry receives it.
     */
    private List<BaseMenuItem> showActionDialog() {
        List<BaseMenuItem> list = new ArrayList<>();

        // The first section has no title row, so these four entries sit above the first header.
        list.add(MenuItems.createMenuItem(menuContext,"ACCOUNT_TRANSFER"));
        list.add(MenuItems.createMenuItem(menuContext,"TEL_NO_TRANSFER"));
        list.add(MenuItems.createMenuItem(menuContext,"SA0100"));
        list.add(MenuItems.createMenuItem(menuContext,"TR0700"));

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_02)));
        list.add(MenuItems.createMenuItem(menuContext,"TR0100"));
        list.add(MenuItems.createMenuItem(menuContext,"TR1400"));
        if (isMenuEnabled(223)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1800"));
        }
        list.add(MenuItems.createMenuItem(menuContext,"TR1300"));
        if (isMenuEnabled(153)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1000"));
        }
        if (isMenuEnabled(151)) {
            list.add(MenuItems.createMenuItem(menuContext,"KEIHIN"));
        }

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_03)));
        list.add(MenuItems.createMenuItem(menuContext,"TR0300"));
        list.add(MenuItems.createMenuItem(menuContext,"TR0400"));
        if (isMenuEnabled(155)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1100"));
        }
        if (isMenuEnabled(188)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1600"));
        }
        list.add(MenuItems.createMenuItem(menuContext,"TR0500"));

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_04)));
        list.add(MenuItems.createMenuItem(menuContext,"TR1900"));
        list.add(MenuItems.createMenuItem(menuContext,"FX"));

        if (isMenuEnabled(199)) {
            list.add(MenuItems.createMenuItem(menuContext,"WEALTHNAVI"));
        }

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_05)));
        if (isMenuEnabled(198)) {
            list.add(MenuItems.createMenuItem(menuContext,"MP0400"));
        }
        list.add(MenuItems.createMenuItem(menuContext,"AU_PAY"));
        list.add(MenuItems.createMenuItem(menuContext,"TR2000"));
        list.add(MenuItems.createMenuItem(menuContext,"JIBUN_SETTLEMENT"));
        list.add(MenuItems.createMenuItem(menuContext,"EM_CHARGE"));
        list.add(MenuItems.createMenuItem(menuContext,"EDY_CHARGE"));
        list.add(MenuItems.createMenuItem(menuContext,"PAY_B"));

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_06)));
        if (isMenuEnabled(178)) {
            list.add(MenuItems.createMenuItem(menuContext,"BIG_TOTO"));
        }
        if (isMenuEnabled(193)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1700"));
        }
        if (isMenuEnabled(140)) {
            list.add(MenuItems.createMenuItem(menuContext,"BOAT_RACE"));
        }
        if (isMenuEnabled(181)) {
            list.add(MenuItems.createMenuItem(menuContext,"TR1500"));
        }
        // This is a different test from isMenuEnabled: here the value "none" still adds the entry,
        // and only null leaves it out.
        if (getConfigValue(50) != null) {
            list.add(MenuItems.createMenuItem(menuContext,"AU_TOTO"));
        }

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_07)));
        list.add(MenuItems.createMenuItem(menuContext,"CARD_LOAN"));
        list.add(MenuItems.createMenuItem(menuContext,"HOUSING_LOAN"));

        list.add(new TitleMenuItem(getString(R.string.ME0200_HEADER_08)));
        list.add(MenuItems.createMenuItem(menuContext,"AI_FOREIGN_CURRENCY"));
        list.add(MenuItems.createMenuItem(menuContext,"JIBUN_PMI"));
        list.add(MenuItems.createMenuItem(menuContext,"JIBUN_PLUS"));
        list.add(MenuItems.createMenuItem(menuContext,"MM0100"));
        if (isMenuEnabled(141)) {
            list.add(MenuItems.createMenuItem(menuContext,"WALLET"));
        }
        if (isMenuEnabled(237)) {
            list.add(MenuItems.createMenuItem(menuContext,"PONTA"));
        }
        list.add(MenuItems.createMenuItem(menuContext,"AS0100"));
        list.add(MenuItems.createMenuItem(menuContext,"ER0200"));
        list.add(MenuItems.createMenuItem(menuContext,"CONTRIBUTION"));
        list.add(MenuItems.createMenuItem(menuContext,"INFORMATION"));

        // Closing spacer row after the last entry.
        list.add(new SpacerMenuItem());

        return list;
    }

    /**
     * Gives menuView a vertical LinearLayoutManager with fixed size and nested scrolling off, then
     * sets a new adapter over a freshly built list. Calling it again rebuilds every entry and
     * replaces the adapter.
     */
    private void startAiafTransaction() {
        Context pm = getContext();
        // Fixed size lets RecyclerView skip re-measuring itself when its item contents change.
        menuView.setHasFixedSize(true);
        // With nested scrolling off, the list does not share its scroll with an enclosing
        // scrolling parent.
        menuView.setNestedScrollingEnabled(false);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(pm);
        menuView.setLayoutManager(layoutManager);

        List<BaseMenuItem> list = showActionDialog();

        MenuItemAdapter itemAdapter = new MenuItemAdapter(list);
        menuView.setAdapter(itemAdapter);
    }

    /**
     * フラグメント構造を初期化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; binding, EventBus registration and menu setup happen in
        // onViewCreated.
        View view = inflater.inflate(R.layout.me0200, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so the destroyed view stops receiving
        // CounterHolder events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers CounterHolder posts here while the fragment is registered. Only a count of
     * exactly 1 records the tap/swipe and select events; any other count is ignored.
     */
    public void onEvent(CounterHolder counterHolder) {
        DebugLog.logEnter();
        if(counterHolder._count == 1) {
            AnalyticsTracker.logTapOrSwipe(getActivity(),getString(R.string.GA_CATEGORY_HEADERMENU_05),getString(R.string.GA_SCREEN_NAME_ME0200));
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.CUSTOM_PARAM_OBJECT),getString(R.string.GA_LABEL_FOOTERMENU_05));
            bundle.putString(getString(R.string.CUSTOM_PARAM_DESTINATION),getString(R.string.GA_SCREEN_NAME_ME0200));
            AnalyticsTracker.logSelectEvent(getActivity(),bundle);
        }

    }
    /**
     * 再表示時に呼ばれる
     * Google Analytics用のイベント送信
     */
    @Override
    public void onResume() {
        super.onResume();
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager manager = this.getFragmentManager();
        // The tag matches the format FragmentPagerAdapter gives its pages, so f is the fragment on
        // the pager's current page. The screen view is sent only when that page is a Me0200.
        Fragment f = manager.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + viewPager.getCurrentItem());
        if (Me0200.class.isInstance(f)) {
            //GA計測
            AnalyticsTracker.showScreen(getActivity(),getString(R.string.GA_SCREEN_NAME_ME0200));
        }

        // A new MenuHistory on each resume; menuContext returns it on its next call.
        dialogHelper = new MenuHistory(getContext());

        List<Integer> pollingList = new ArrayList<>();

        // Request 1701 is added only when CommActivity reports no communication running; otherwise
        // an empty list is passed.
        if (!CommActivity.commRunning) {
            pollingList.add(1701);
        }
        // Runs on every resume, whether or not the list is empty.
        startBatchCommActivity(pollingList, null, true, true, true);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Registered here and undone in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        // Binding must happen before startAiafTransaction, which uses menuView.
        ButterKnife.bind(this,view);
        // The host must be a TimelineRootActivity, or this cast throws ClassCastException.
        timelineActivity = (TimelineRootActivity)getActivity();

        // The anonymous host reads the fields at call time, so getMenuHistory reflects the
        // instance made by the most recent onResume. It also keeps a reference to this fragment
        // for launching activities.
        menuContext = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return timelineActivity;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return dialogHelper;
            }

            @Override
            public Fragment getFragment() {
                return Me0200.this;
            }
        };

        // Runs last because it needs menuView bound and menuContext set.
        startAiafTransaction();
    }
}
