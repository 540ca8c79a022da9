/*
 * Top screen for electronic payments: onCreate inflates tr2000, puts a transition icon on five
 * link labels whose text is looked up by code, and assigns the inherited banner fields with page
 * key TR2000_URL. Each of the five tap handlers logs a select-content event under the
 * external-link parameter and its own label, then opens a menu page with the same code used for
 * its label. The banner is not requested on creation. onResume clears the session and calls
 * openTimelineCategory(501) only when bannerLocked is set and resultPending is false.
 */
package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 電子決済のトップの画面クラス.
 */
public class Tr2000 extends WebInfoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        // super.onCreate must run before the readiness check, so openHomeScreen acts on a created
        // activity.
        super.onCreate(savedInstanceState);

        // 初期化ができていなければ終了します。
        if (AppState.isNotReady()) {
            // Returns before setContentView, so the labels and banner fields below are never
            // touched on this path.
            this.openHomeScreen();
            return;
        }

        // スクリーンIDを設定します。
        this.setScreenId("TR2000");

        // コンテンツデータを設定します。
        this.setContentView(R.layout.tr2000);

        // 各リンクのテキストに遷移アイコンを設定します.
        this.bindPaymentLabels();

        // バナーエリアのコンテナ を取得します。
        this.contentContainer = (ViewGroup) this
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        // バナーエリアを取得します。
        this.errorBanner = (LinearLayout) this
                .findViewById(R.id.TR2000_BANNER_LAYOUT);

        // WebViewを取得します。
        this.webView = (WebView) this.findViewById(R.id.BANNER_WEBVIEW);

        // バナーURLの取得先を指定します。
        this.pageKey = "TR2000_URL";
    }

    @Override
    public void onResume() {
        // The parent's resume runs first, and the screen hit is then sent on every resume.
        super.onResume();

        // スクリーンヒットを送信します。
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_TR2000));

        // Requests the banner only when the inherited bannerLocked flag is set and no result is
        // pending; bannerLocked is cleared last, so the request is made once per locking.
        if (bannerLocked && !resultPending) {
            ScrollView scrollView = (ScrollView) this
                    .findViewById(R.id.ScrollView01);
            // Returns the content to the top before the banner reloads.
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            // フラグを初期化します。
            resultPending = true;

            // セッションをクリアします。
            AppState.setSession((ParamMap) null);

            // バナー情報を要求します。
            this.openTimelineCategory(501);

            // フラグを初期化します。
            bannerLocked = false;
        }
    }

    /**
     * auPayのWebViewを開きます.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickAuPay(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK),
                getString(R.string.GA_LABEL_TR2000_01));

        // Code 232 is also the getText key for the TR2000_AU_PAY label in bindPaymentLabels, so
        // label and page must change together.
        this.openMenuPage(232,
                getString(R.string.TR2000_TXT02_WEBVIEW), true);
    }

    /**
     * PRINGのWebViewを開きます.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickPring(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK),
                getString(R.string.GA_LABEL_TR2000_02));

        // Code 242 pairs with the TR2000_PRING label.
        this.openMenuPage(242,
                getString(R.string.TR2000_TXT03_WEBVIEW), true);
    }

    /**
     * MERPAYのWebViewを開きます.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickMerPay(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK),
                getString(R.string.GA_LABEL_TR2000_03));

        // Code 243 pairs with the TR2000_MERPAY label.
        this.openMenuPage(243,
                getString(R.string.TR2000_TXT04_WEBVIEW), true);
    }

    /**
     * LINE Payのwebviewを開きます.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickLinePay(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK),
                getString(R.string.GA_LABEL_TR2000_04));

        // Code 244 pairs with the TR2000_LINE_PAY label.
        this.openMenuPage(244,
                getString(R.string.TR2000_TXT05_WEBVIEW), true);
    }

    /**
     * PayPayのWebViewを開きます.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickPayPay(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_LINK),
                getString(R.string.GA_LABEL_TR2000_05));

        // Code 245 pairs with the TR2000_PAY_PAY label.
        this.openMenuPage(245,
                getString(R.string.TR2000_TXT06_WEBVIEW), true);
    }

    /**
     * 各リンクのテキストに遷移アイコンを設定します.
     */
    private void bindPaymentLabels() {

        // 各リンクのテキストに遷移アイコンを設定します
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR2000_AU_PAY),
                AppState.getLifecycleManager().getText(232, 0));

        // Each label's text comes from getText(code, 0) with the code its click handler later
        // opens, for example 242 here for onClickPring.
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR2000_PRING),
                AppState.getLifecycleManager().getText(242, 0));

        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR2000_MERPAY),
                AppState.getLifecycleManager().getText(243, 0));

        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR2000_LINE_PAY),
                AppState.getLifecycleManager().getText(244, 0));

        // The last of the five pairs; a new link needs both a label line here and a handler with
        // the same code.
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR2000_PAY_PAY),
                AppState.getLifecycleManager().getText(245, 0));
    }
}
