/*
 * Two-page main tab screen on top of BaseTabFragment, with Mp0100 and Mp0200 as its pages, that
 * listens on the default EventBus from onCreateView until onDestroyView. A CounterHolder whose
 * count is 1 disables the PushManager from AppState.getHttpClient and cancels all notifications.
 * Navigation-bar and EmptyRecordB events keep a circle on tab 1 visible only while that client is
 * enabled. A page requested before the view exists is remembered, so the host can later ask
 * through startAiafTransaction and startFdrTransaction whether the second page was wanted.
 * onActivityResult routes results by request code.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.Ib0200;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.events.EmptyRecordB;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushManager;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.JbnNavigationBar;

public class MainTabFragment extends BaseTabFragment {

    /**
     * Passed as-is to Ib0200.startForTxn when request 82 returns result 0.
     */
    private String message = null;
    /**
     * Set when onCreateView starts; from then on isFeatureEnabled no longer marks
     * secondPageSelected.
     */
    private boolean created = false;
    /**
     * True only when the latest request before the view was first created asked for page 1.
     */
    private boolean secondPageSelected = false;
    private JbnNavigationBar.TabItemView navigationBar;
    /**
     * -1 means none. Only 0 or 1 is applied by applyPendingPage, and onActivityResult resets it to
     * -1 after every result.
     */
    private int pendingPage = -1;
    public boolean requested;

    @Override
    protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fragmentManager) {
        return new TabPagerAdapter(fragmentManager);
    }

    @Override
    public void isFeatureEnabled(int pageNo) {
        super.isFeatureEnabled(pageNo);
        // Recomputed on every call, so a request for page 0 before creation, or any request after
        // it, resets the flag to false. Example: isFeatureEnabled(1) before onCreateView sets it
        // true and stores initialPage 1.
        secondPageSelected = !created && pageNo == 1;
    }

    @Override
    public void onFirstResume(boolean resumeIfStopped) {
        // Replaces the base's empty hook by posting an AppFlags event the first time the fragment
        // resumes with communication allowed.
        EventBus.getDefault().post(new AppFlags());
    }

    private boolean applyPendingPage() {
        // Any other value, including the -1 default, is ignored and gives false.
        if (pendingPage == 0 || pendingPage == 1) {
            isFeatureEnabled(pendingPage);
            return true;
        }
        return false;
    }

    public void setPendingPage(int page) {
        pendingPage = page;
    }

    public boolean startAiafTransaction() {
        return secondPageSelected;
    }

    public boolean startFdrTransaction() {
        // A pending page takes precedence; only without one does a remembered request for page 1
        // make the hosting TimelineRootActivity open tab (0, 1). Returns true when either path
        // acted.
        boolean applied = applyPendingPage();
        if (!applied && secondPageSelected) {
            ((TimelineRootActivity)getActivity()).openTab(0, 1);
            return true;
        }
        return applied;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        try {
            // Request 82: result 0 starts Ib0200 with message and request code 10001, result 5 is
            // ignored, and any other result is passed to the activity, which then finishes.
            if (requestCode == 82) {
                if (resultCode == 0) {
                    Ib0200.startForTxn(getActivity(), message, 10001);
                } else if (resultCode != 5) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                }
            } else if (requestCode == 403) {
                if (resultCode != 5) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                }
            } else if (requestCode == 1701) {
                // When startFdrTransaction acts, return skips the super call; it reads pendingPage
                // first, and the finally block still clears it on the way out.
                if (resultCode == -4) {
                    if (startFdrTransaction()) {
                        return;
                    }
                }
            }
        } finally {
            // 結果を処理したら保留中のページ指定は破棄する
            this.pendingPage = -1;
        }

        // Reached on every path except the consumed 1701 case, including the branches that finish
        // the activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        created = true;

        // Registered before the base builds the pager, so a CounterHolder posted when the base
        // selects the initial page already reaches onEvent; unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(final CounterHolder counter) {
        DebugLog.logEnter();
        // Only a count of 1 acts, turning the client off and cancelling every notification this
        // app has shown.
        if(counter._count == 1) {
            AppState.getHttpClient().setEnabled(false);
            final NotificationManager manager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    public void onEvent(final EmptyRecordB appFlags) {
        updateCircleVisibility();
    }

    public void onEvent(final JbnNavigationBar.TabHolder holder) {
        // Only the holder for tab 1 is kept, and the circle is refreshed as soon as its view
        // arrives.
        if (holder.position == 1) {
            navigationBar = holder.tabView;
            updateCircleVisibility();
        }
    }

    private void updateCircleVisibility() {
        if (navigationBar != null) {
            final PushManager client = AppState.getHttpClient();
            // A null client hides the circle, as does a disabled one.
            boolean visible = client != null && client.isEnabled();
            navigationBar.setIsCircleVisible(visible);
        }
    }

    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements TabTitleProvider {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages; positions other than 0 and 1 give null from each switch below.
            return 2;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Mp0100();
                case 1:
                    return new Mp0200();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.MENU_MP0100);
                case 1:
                    return getString(R.string.MENU_MP0200);
                default:
                    return null;
            }
        }

        @Override
        public String getScreenName(int position) {
            switch (position) {
                case 0:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_MP0100));
                    return "MP0100";
                case 1:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_MP0200));
                    return "MP0200";
                default:
                    return null;
            }
        }
    }
}
