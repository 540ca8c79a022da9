/*
 * Shows two WebViews, rate and commission, with one visible at a time, switched by two buttons
 * found in the activity's views. selectedTab records the active one. Tab taps and CounterHolder
 * events with _count 2 set visibility from it and call showActionDialog, which loads the matching
 * page or an offline page that retries on touch. onResume logs the ME0300 impression only when the
 * pager's current page is this fragment, then wires the buttons. EventBus registration spans
 * onCreateView to onDestroyView.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class RateCommissionFragment extends BaseFragment {

    private int selectedTab;  // 0: rate, 1: commission

    /* WebView of rate */
    WebView rateWebView;

    /* WebView of commission */
    WebView commissionWebView;


    private void onTabClicked(View tapped) {
        // The buttons are looked up in the activity, not in this fragment's root view, so they
        // must be in the activity's hierarchy when a tap arrives.
        Button rateTapButton = (Button) (getActivity().findViewById(R.id.ME0300_RATE_BUTTON));
        Button commissionTapButton = (Button) (getActivity().findViewById(R.id.ME0300_COMMISSION_BUTTON));
        // Any view other than the rate button is treated as the commission button.
        if (tapped == rateTapButton) {
            rateTapButton.setEnabled(false);  // Gray fixed button
            commissionTapButton.setEnabled(true);
            rateWebView.setVisibility(View.VISIBLE);
            commissionWebView.setVisibility(View.GONE);

            // ME0300 - Rate
            {
                String action = getString(R.string.GA_ACTION_TAP);
                String label = getString(R.string.GA_LABEL_ME0300_01);
                AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_INTERNALMENU), action, label);
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_ME0300_01));
            }

            // Set before showActionDialog, which reads selectedTab to pick both the WebView and
            // the URL.
            selectedTab = 0;
        } else {
            rateTapButton.setEnabled(true);
            commissionTapButton.setEnabled(false);  // Gray fixed button
            rateWebView.setVisibility(View.GONE);
            commissionWebView.setVisibility(View.VISIBLE);

            // ME0300 - Commission
            {
                String category = getString(R.string.GA_CATEGORY_INTERNALMENU);
                String action = getString(R.string.GA_ACTION_TAP);
                String label = getString(R.string.GA_LABEL_ME0300_02);
                AnalyticsTracker.trackEvent(getActivity(), category, action, label);
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_ME0300_02));
            }

            selectedTab = 1;
        }
        showActionDialog();
    }

    // Loads the selected page when online, otherwise the offline page that retries on touch.
    private void showActionDialog() {
        // Online, only the selected WebView loads: URL 115 for rate, 116 for commission.
        if (DeviceInfoUtil.isNetworkConnected(getContext())) {
            View.OnKeyListener blockingOnKeyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Consume the back key and let the activity handle it
                        getBaseActivity().handleBackKey();
                        return true;
                    }
                    // Keys other than a back press return false and stay with the WebView.
                    return false;
                }
            };
            // Clearing the touch listeners removes any offline retry handler, so a page loaded
            // after a retry takes normal touches again.
            rateWebView.setOnTouchListener(null);
            rateWebView.setOnKeyListener(blockingOnKeyListener);
            commissionWebView.setOnTouchListener(null);
            commissionWebView.setOnKeyListener(blockingOnKeyListener);
            (selectedTab == 0 ? rateWebView : commissionWebView).loadUrl((selectedTab == 0 ?
                    AppState.getLifecycleManager().getUrl(115) :
                    AppState.getLifecycleManager().getUrl(116)));
        } else {
            // Offline, every touch on either WebView is consumed, and each finger lift re-runs
            // this method, so the real page loads once the network is back.
            View.OnTouchListener blockingOnTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showActionDialog();
                    }
                    return true;
                }
            };
            // Both views get the retry listener, though only the selected one shows the offline
            // page.
            rateWebView.setOnTouchListener(blockingOnTouchListener);
            commissionWebView.setOnTouchListener(blockingOnTouchListener);
            (selectedTab == 0 ? rateWebView : commissionWebView).loadUrl(getString(R.string.WEBVIEW_CONTENT_LOAD_FAID_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me0300, container, false);

        rateWebView = (WebView) rootView.findViewById(R.id.ME0300_RATE_WEB_VIEW);
        commissionWebView = (WebView) rootView.findViewById(R.id.ME0300_COMMISSION_WEB_VIEW);

        setupWebView(rateWebView, getString(R.string.WEBVIEW_ME0300_RATE_TITLE));
        setupWebView(commissionWebView, getString(R.string.WEBVIEW_ME0300_COMMISSION_TITLE));

        // A newly created view always starts on the rate tab.
        selectedTab = 0;

        // Registers for CounterHolder delivery; paired with the unregister in onDestroyView so a
        // destroyed view gets no events.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CounterHolder event) {
        DebugLog.logEnter();
        // Only a count of 2 acts. It logs the ME0300 screen, a tap or swipe under header menu 05,
        // and a select event with the footer menu 05 label as object and the screen name as
        // destination.
        if (event._count == 2) {

            {
                String screenName = getString(R.string.GA_SCREEN_NAME_ME0300);
                String category = getString(R.string.GA_CATEGORY_HEADERMENU_05);
                String label = getString(R.string.GA_LABEL_FOOTERMENU_05);

                AnalyticsTracker.showScreen(getActivity(), screenName);
                AnalyticsTracker.logTapOrSwipe(getActivity(), category, screenName);

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.CUSTOM_PARAM_OBJECT), label);
                bundle.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), screenName);
                AnalyticsTracker.logSelectEvent(getActivity(), bundle);
            }

            // Visibility is reapplied from selectedTab so the shown view is the one
            // showActionDialog loads.
            if (selectedTab == 0) {
                rateWebView.setVisibility(View.VISIBLE);
                commissionWebView.setVisibility(View.GONE);
            } else {
                rateWebView.setVisibility(View.GONE);
                commissionWebView.setVisibility(View.VISIBLE);
            }
            showActionDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>", to find the fragment at the current page.
        androidx.viewpager.widget.ViewPager tabViewPager = ( androidx.viewpager.widget.ViewPager )getActivity().findViewById(R.id.tab_viewpager);
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        String fragmentName = "android:switcher:" + R.id.tab_viewpager + ":" + tabViewPager.getCurrentItem();

        androidx.fragment.app.Fragment f = fm.findFragmentByTag(fragmentName);
        if (RateCommissionFragment.class.isInstance(f)) {
            // ME0300 - Impression
            String screenName = getString(R.string.GA_SCREEN_NAME_ME0300);
            AnalyticsTracker.showScreen(getActivity(), screenName);
        }

        // Bind tap events to all the tabs
        View rateButton = (View) getActivity().findViewById(R.id.ME0300_RATE_BUTTON);
        View commissionButton = (View) getActivity().findViewById(R.id.ME0300_COMMISSION_BUTTON);
        View.OnClickListener tabClick = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DebugLog.logEnter();
                onTabClicked(view);
            }
        };
        // Listeners are reattached on every resume. setOnClickListener replaces the previous one,
        // so each button keeps a single listener.
        rateButton.setOnClickListener(tabClick);
        commissionButton.setOnClickListener(tabClick);
    }
}
