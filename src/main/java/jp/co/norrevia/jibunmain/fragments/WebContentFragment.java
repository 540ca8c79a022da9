/*
 * Shows one WebView for the MK0200 page. showActionDialog loads URL 180 from the lifecycle manager
 * when online, or an offline page whose touches retry the load. A CounterHolder event with _count
 * 2 logs analytics and reloads. onResume logs the impression and an external-transition tap event
 * when this is the pager's current page. EventBus registration lasts from onCreateView to
 * onDestroyView.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class WebContentFragment extends BaseFragment {

    /* WebView */
    WebView webView2;

    // Loads the page when online, otherwise the offline page that retries on touch.
    private void showActionDialog() {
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
            // Clearing the touch listener removes any offline retry handler left from an earlier
            // call.
            webView2.setOnTouchListener(null);
            webView2.setOnKeyListener(blockingOnKeyListener);
            webView2.loadUrl(AppState.getLifecycleManager().getUrl(180));
        } else {
            // Offline, every touch is consumed and each finger lift re-runs this method until the
            // network is back.
            View.OnTouchListener blockingOnTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showActionDialog();
                    }
                    return true;
                }
            };
            webView2.setOnTouchListener(blockingOnTouchListener);
            webView2.loadUrl(getString(R.string.WEBVIEW_CONTENT_LOAD_FAID_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mk0200, container, false);

        webView2 = (WebView) rootView.findViewById(R.id.MK0200_WEB_VIEW);

        setupWebView(webView2, getString(R.string.WEBVIEW_MK0200_TITLE));

        // Registers for CounterHolder; unregistered in onDestroyView.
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
        // Only a count of 2 acts. It logs the MK0200 screen, a tap or swipe under header menu 02,
        // and a select event with the footer menu 02 label, then shows and reloads the WebView.
        if (event._count == 2) {

            {
                String screenName = getString(R.string.GA_SCREEN_NAME_MK0200);
                String category = getString(R.string.GA_CATEGORY_HEADERMENU_02);
                String label = getString(R.string.GA_LABEL_FOOTERMENU_02);

                AnalyticsTracker.showScreen(getActivity(), screenName);
                AnalyticsTracker.logTapOrSwipe(getActivity(), category, screenName);

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.CUSTOM_PARAM_OBJECT), label);
                bundle.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), screenName);
                AnalyticsTracker.logSelectEvent(getActivity(), bundle);
            }

            webView2.setVisibility(View.VISIBLE);
            showActionDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.viewpager.widget.ViewPager tabViewPager = ( androidx.viewpager.widget.ViewPager )getActivity().findViewById(R.id.tab_viewpager);
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        // Rebuilds the FragmentPagerAdapter tag for the current position to see whether this
        // fragment is the page on screen.
        String fragmentName = "android:switcher:" + R.id.tab_viewpager + ":" + tabViewPager.getCurrentItem();

        androidx.fragment.app.Fragment f = fm.findFragmentByTag(fragmentName);
        // Besides the impression, each resume while this page is current also records a tap event
        // in the external-transition category.
        if (WebContentFragment.class.isInstance(f)) {

            {
                String screenName = getString(R.string.GA_SCREEN_NAME_MK0200);
                String category = getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION);
                String action = getString(R.string.GA_ACTION_TAP);
                String label = getString(R.string.GA_LABEL_SITE_AIFOREIGN_09);
                // MK0200 - Impression
                AnalyticsTracker.showScreen(getActivity(), screenName);
                AnalyticsTracker.trackEvent(getActivity(), category, action, label);
            }
        }
    }
}
