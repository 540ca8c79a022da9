/*
 * Fixed-term deposit screen built on WebInfoActivity: startForResult opens it, and onCreate
 * inflates the tr1600 layout, labels four links with text looked up by code, clears the shared
 * session and requests banner data with openTimelineCategory(501). Each of the eight tap handlers
 * records a trackEvent and a select-content log under its own label before it navigates.
 * Navigation goes through openMenuPage with the same code that labelled the link, through
 * openBankingService with a three-letter service code, or through the parent's handler. Banner
 * fields and the bannerLocked and resultPending flags are inherited, and unlike the sibling
 * screens this one resets them and reloads the banner in onCreate rather than in onResume.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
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
 * 定期預金の画面クラス.
 */
public class Tr1600 extends WebInfoActivity {
    /**
     * 定期預金の画面を開きます.
     * 
     * @param context
     *            呼び出し元のアクティビティ
     * @param from
     *            リクエストコード
     * @param code
     *            遷移時に渡す値
     */
    public static void startForResult(Activity context, int from, int code) {
        // The Intent is built on the application context rather than the calling activity, and it
        // names only the Tr1600 class with no extras.
        Intent intent = new Intent(context.getApplicationContext(),
                Tr1600.class);

        // BaseActivity and BaseCommActivity callers get the page-transition variant, which also
        // receives code; any other Activity starts plainly and code is dropped.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResultWithPageTran(intent,
                    from, code);
        } else if (context instanceof BaseCommActivity) {
            ((BaseCommActivity) context).startActivityForResultWithPageTran(
                    intent, from, code);
        } else {
            // On this plain path the caller still gets its result under request code from, but the
            // code argument is not used at all.
            context.startActivityForResult(intent, from);
        }
    }

    /**
     * 「金利をみる」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickFCSavingsInterestRate(View view) {
        // Entry trace first, as in every handler here, before any analytics call.
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_02));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_02));

        // Code 124 is also the key bindFixedDepositRates passes to getText for the TR1600_FD_RATE
        // label, so the link text and the page it opens stay paired and must be changed together.
        this.openMenuPage(124,
                getString(R.string.TR1600_WEBVIEW_TITLE02), true);
    }

    /**
     * 「手数料をみる」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickFCSavingsCommission(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_03));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_03));

        // Code 125 pairs with the TR1600_FD_COMMISSION label set in bindFixedDepositRates.
        this.openMenuPage(125,
                getString(R.string.TR1600_WEBVIEW_TITLE03), true);
    }

    /**
     * AI外貨のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    @Override
    public void onClickAiForeignCurrency(View view) {
        // One tap here produces two trackEvent calls: one under the internal-transition category
        // and one under the external-transition category, plus one select-content log.
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_04));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_04));

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_SITE_AIFOREIGN_06));

        // Only analytics are added here, and the navigation itself is left to the parent's
        // handler, which runs after all three records are sent.
        super.onClickAiForeignCurrency(view);
    }

    /**
     * 定期預金の詳細のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickAiFDReserveDetail(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_01));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_01));

        // Code 188 is also the getText key for the TR1600_AI_FD_RESERVE_DETAIL label.
        this.openMenuPage(188,
                getString(R.string.TR1600_WEBVIEW_TITLE01), true);
    }

    /**
     * 結果の画面を開くボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickAiResult(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_06));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_06));

        // Opens a banking service by its service code rather than a page code, so no title is
        // passed; "FAT" is handed on unchanged.
        this.openBankingService("FAT");
    }

    /**
     * 定期預金の月次実績のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickAiFDReserveMonthlyResults(View view) {
        // Like onClickAiForeignCurrency, this handler sends both an internal and an external
        // trackEvent for one tap.
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_05));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_05));

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_SITE_TR1600_01));

        // Code 189 is the same key used for the TR1600_AI_FD_RESERVE_MONTHLY_RESULTS label.
        this.openMenuPage(189,
                getString(R.string.TR1600_WEBVIEW_TITLE04), true);
    }

    /**
     * 外貨預金を開くボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickOpenForeignDeposit(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_07));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_07));

        // Service code "FCM" is passed as is; only openBankingService interprets it.
        this.openBankingService("FCM");
    }

    /**
     * 「インターネットバンキングTOP」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    @Override
    public void onClickInternetBankingTop(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_08));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_08));

        // The parent performs the navigation after the analytics above.
        super.onClickInternetBankingTop(view);
    }

    /**
     * 取引開始のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickStartTrade(View view) {
        DebugLog.logEnter();

        // トラッキングを記録します。
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_TR1600_09));

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1600_09));

        // Service code "FAM" is passed through unchanged, with no title.
        this.openBankingService("FAM");
    }

    /**
     * 各リンクのテキストに遷移アイコンを設定します.
     */
    private void bindFixedDepositRates() {
        // 各リンクのテキストに遷移アイコンを設定します
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR1600_AI_FD_RESERVE_DETAIL),
                AppState.getLifecycleManager().getText(188, 0));

        // Each label is fetched with getText(code, 0) using the same code its click handler later
        // passes to openMenuPage, for example 189 for the monthly results link.
        TransitionIconHelper
                .setTextViewIcon(
                        (TextView) this
                                .findViewById(R.id.TR1600_AI_FD_RESERVE_MONTHLY_RESULTS),
                        AppState.getLifecycleManager().getText(189, 0));

        // Code 124 pairs with onClickFCSavingsInterestRate.
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR1600_FD_RATE),
                AppState.getLifecycleManager().getText(124, 0));

        // Code 125 pairs with onClickFCSavingsCommission.
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR1600_FD_COMMISSION),
                AppState.getLifecycleManager().getText(125, 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        // super.onCreate runs before the readiness check, so openHomeScreen is called on a created
        // activity.
        super.onCreate(savedInstanceState);

        // 初期化ができていなければ終了します。
        if (AppState.isNotReady()) {
            // When AppState is not ready, the screen hands off to the home screen and returns
            // before setContentView, so none of the findViewById calls below run against an absent
            // layout.
            this.openHomeScreen();
            return;
        }

        // スクリーンIDを設定します。
        this.setScreenId("TR1600");

        // コンテンツデータを設定します。
        this.setContentView(R.layout.tr1600);

        // バナーエリアのコンテナ を取得します。
        this.contentContainer = (ViewGroup) this
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        // バナーエリアを取得します。
        this.errorBanner = (LinearLayout) this
                .findViewById(R.id.TR1600_BANNER_LAYOUT);

        // WebViewを取得します。
        this.webView = (WebView) this.findViewById(R.id.BANNER_WEBVIEW);

        // バナーURLの取得先を指定します。
        this.pageKey = "TR1600_URL";

        ScrollView scrollView = (ScrollView) this
                .findViewById(R.id.ScrollView01);
        // Scrolls the content back to the top each time the screen is created.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // フラグを初期化します。
        resultPending = true;
        // Setting resultPending to true and clearing bannerLocked here, before the session is
        // cleared and request 501 is made, puts the inherited flags in the same state the sibling
        // screens reach in onResume. In Tr1900, resultPending is cleared again only when a result
        // for request code 501 is handled.
        bannerLocked = false;

        // 各リンクのテキストに遷移アイコンを設定します
        this.bindFixedDepositRates();

        // セッションをクリアします。
        AppState.setSession((ParamMap) null);

        // バナー情報を要求します。
        this.openTimelineCategory(501);
    }

    @Override
    public void onResume() {
        // The parent's resume runs first, and the screen hit is then sent on every resume,
        // including the first one after onCreate.
        super.onResume();

        // スクリーンヒットを送信します。
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_TR1600));
    }
}
