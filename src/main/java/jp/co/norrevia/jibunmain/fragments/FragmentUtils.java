package jp.co.norrevia.jibunmain.fragments;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;

/**
 * The timeline tab set (assets Tl0100, timeline Tl0200, charts Tl0300). It also keeps the static
 * flags that tell the other screens whether the account data must be fetched again.
 */
public class FragmentUtils extends BaseTabFragment {

    /** Set when the balances and history on the timeline tabs are out of date. */
    private static boolean reloadRequired = false;
    /** Set when the balance (IF 14) must be fetched again by the next screen that shows it. */
    private static boolean refreshNeeded = false;

    private boolean loading = false;
    private boolean requested = false;

    public static boolean needsReload() {
        return reloadRequired;
    }

    public static boolean isReloadRequired() {
        return reloadRequired;
    }

    public static boolean isEnabled() {
        return reloadRequired;
    }

    public static void prepareReload() {
        reloadRequired = true;
    }

    public static void k() {
        prepareReload();
    }

    public static void resetState() {
        reloadRequired = false;
    }

    public static boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public static boolean needsRefresh() {
        return refreshNeeded;
    }

    public static boolean isRefreshPending() {
        return refreshNeeded;
    }

    public static void markRefreshNeeded() {
        refreshNeeded = true;
    }

    public static void setNeedsRefresh(boolean needed) {
        refreshNeeded = needed;
    }

    public static void setRefreshPending(boolean pending) {
        refreshNeeded = pending;
    }

    public static void resetFlags() {
        refreshNeeded = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Fetches the balances (IF 14) and the history (IF 15) again; the pages redraw when the batch
     * returns.
     */
    public void reload(boolean showProgress) {
        List<Integer> requests = new ArrayList<>();
        requests.add(14);
        requests.add(15);
        loading = true;
        startBatchCommActivity(requests, null, false, showProgress, false);
    }

    public void a(boolean showProgress) {
        reload(showProgress);
    }

    /** Asks every timeline page to redraw from the stored data. */
    public void refreshView() {
        de.greenrobot.event.EventBus.getDefault().post(new AppFlags());
    }

    public boolean hasRequested() {
        return requested;
    }

    public void markRequested() {
        requested = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 900) {
            loading = false;
            if (resultCode == 0) {
                reloadRequired = false;
                refreshView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fm) {
        return new TimelineTabPagerAdapter(fm);
    }

    private class TimelineTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
            implements TabTitleProvider {

        public TimelineTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.MENU_TL0100);
                case 1:
                    return getString(R.string.MENU_TL0200);
                case 2:
                    return getString(R.string.MENU_TL0300);
                default:
                    return null;
            }
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tl0100();
                case 1:
                    return new Tl0200();
                case 2:
                    return new Tl0300();
                default:
                    return null;
            }
        }

        @Override
        public String getScreenName(int position) {
            switch (position) {
                case 0:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0100));
                    return "TL0100";
                case 1:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0200));
                    return "TL0200";
                case 2:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0300));
                    return "TL0300";
                default:
                    return null;
            }
        }
    }
}
