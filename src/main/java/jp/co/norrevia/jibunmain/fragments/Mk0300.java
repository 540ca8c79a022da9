/*
 * Shows a single WebView tab whose content loads only when an EventBus CounterHolder event with
 * count 0 arrives. On that event it logs the screen, tap and select events to analytics, makes the
 * WebView visible, and calls showActionDialog. When the network is up, showActionDialog loads the
 * page URL. When it is down, it loads a load-failure page whose touch listener repeats the check
 * on every tap release. onResume sends a screen view only if the ViewPager's current tab is an
 * Mk0300.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Mk0300 extends BaseFragment {
    @BindView(R.id.MK0300_WEB_VIEW)
    WebView mKabuComWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mk0300, container, false);
        // Binding must come before the setupWebView call below and before registering for events,
        // because both that call and onEvent use mKabuComWebView, which is null until ButterKnife
        // assigns it.
        ButterKnife.bind(this, rootView);
        //WebView設定
        setupWebView(mKabuComWebView, getString(R.string.WEBVIEW_MK0300_TITLE), true);
        //EventBus登録
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here balances the registration made in onCreateView, so a recreated view
        // can register again and no event reaches this fragment while its view is gone.
        super.onDestroyView();

        // EventBus登録解除
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers every posted CounterHolder to this method, and events with any count other
     * than 0 are ignored.
     */
    public void onEvent(CounterHolder counter) {
        DebugLog.logEnter();

        if(counter._count == 0) {
            // 画面表示をGAに送信する
            AnalyticsTracker.showScreen(this.getActivity(), this.getString(R.string.GA_SCREEN_NAME_MK0300));

            Activity activity = this.getActivity();
            //GAオリジナルイベント「タップ、スワイプ」
            AnalyticsTracker.logTapOrSwipe(activity
                    , this.getString(R.string.GA_CATEGORY_HEADERMENU_02)
                    , this.getString(R.string.GA_SCREEN_NAME_MK0300));

            //GAオリジナルイベント「セレクト」
            Bundle selectParams = new Bundle();
            selectParams.putString(this.getString(R.string.CUSTOM_PARAM_OBJECT), this.getString(R.string.GA_LABEL_FOOTERMENU_02));
            selectParams.putString(this.getString(R.string.CUSTOM_PARAM_DESTINATION), this.getString(R.string.GA_SCREEN_NAME_MK0300));
            AnalyticsTracker.logSelectEvent(activity, selectParams);

            mKabuComWebView.setVisibility(View.VISIBLE);
            showActionDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 遷移時にGAサーバに送信する
        ViewPager viewPager= (ViewPager) this.getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager fragmentManager = this.getFragmentManager();
        // The tag follows the android:switcher:<pager id>:<position> form that
        // FragmentPagerAdapter gives its pages, so with current item 2 this finds the fragment
        // stored under a tag ending in :2.
        Fragment tab = fragmentManager.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + viewPager.getCurrentItem());
        // isInstance is false for a null tab, so no screen view is sent when no fragment has that
        // tag.
        if(Mk0300.class.isInstance(tab)) {
            AnalyticsTracker.showScreen(this.getActivity(), this.getString(R.string.GA_SCREEN_NAME_MK0300));
        }
    }

    /**
     * ネットワーク接続状態に応じてWEBビューの表示内容を切り替える
     */
    private void showActionDialog(){
        if (DeviceInfoUtil.isNetworkConnected(this.getContext())) {
            // When online, a BACK key press on the WebView calls the base activity's goBack and is
            // consumed. Any retry touch listener left by an earlier offline attempt is cleared, so
            // the page receives touches again.
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            &&(keyCode == KeyEvent.KEYCODE_BACK)) {
                        Mk0300.this.getBaseActivity().goBack();
                        return true;
                    }
                    return false;
                }
            };
            //Viewのタッチリスナーを解除
            mKabuComWebView.setOnTouchListener(null);
            //Viewにキーリスナーを登録
            mKabuComWebView.setOnKeyListener(keyListener);
            mKabuComWebView.loadUrl(AppState.getLifecycleManager().getPageUrl(200));
        } else {

            // Returning true for every event consumes all touches, so the failure page cannot be
            // scrolled or clicked. Each ACTION_UP re-runs this method, which switches to the real
            // page once the network is back.
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent me) {
                    if(me.getAction() == MotionEvent.ACTION_UP){
                        Mk0300.this.showActionDialog();
                    }
                    return true;
                }
            };

            //Viewにタッチリスナーを登録
            mKabuComWebView.setOnTouchListener(listener);
            mKabuComWebView.loadUrl(getString(R.string.WEBVIEW_CONTENT_LOAD_FAID_URL));
        }
    }
}
