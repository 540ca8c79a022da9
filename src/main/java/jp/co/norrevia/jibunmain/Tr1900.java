/*
 * Securities account overview screen that manages two banner areas itself instead of the single
 * inherited banner. onCreate inflates tr1900, labels the detail link, and looks up each area's
 * layout, progress group and WebView, along with the session keys TR1900_01_URL and TR1900_02_URL.
 * When bannerLocked is set and no result is pending, onResume clears the session and requests
 * banner data with code 501. onActivityResult for 501 passes the result code to routeResult, which
 * loads both banners on 0 and hides both otherwise. loadBanner resets the WebView, reads the URL
 * stored under its key in the session, and hides the area again if the loaded page's title marks a
 * not-found page.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.BrowserClient;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 証券総合口座の概要の画面クラス.
 */
public class Tr1900 extends WebInfoActivity {

    /** バナーURLのキー１. */
    private String bannerUrl01 = null;
    /** バナーURLのキー２. */
    private String bannerUrl02 = null;

    /** バナーエリア１. */
    private LinearLayout bannerLayout01 = null;

    /** バナーエリア２. */
    private LinearLayout bannerLayout02 = null;

    /** バナーエリア１のWebView. */
    private WebView bannerWebView01 = null;

    /** バナーエリア２のWebView. */
    private WebView bannerWebView02 = null;

    /** バナーエリア１の進捗ステータス. */
    private ViewGroup progressArea01;

    /** バナーエリア２の進捗ステータス. */
    private ViewGroup progressArea02;

    /**
     * バナーのWebViewを初期化します.
     * 
     * @param webView
     *            WebView
     */
    private void configureWebView(WebView webView) {
        // Android 4.3未満の場合はWebViewをクリアします。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 the old content is wiped with clearView; newer releases load
            // about:blank instead, so the previous banner is blanked before the new one loads.
            webView.clearView();
        } else {
            // 空白ページを読み込みます。
            webView.loadUrl("about:blank");
        }

        // true also removes cached disk files, so each loadBanner call fetches the banner afresh.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        // The app's own agent text is appended, after a space, to the WebView's current user agent
        // string.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
                + UserAgentHelper.buildUserAgent(this));
        // JavaScript is enabled, while zoom controls, automatic window opening, multiple windows,
        // wide viewport and overview mode are all turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);

        // WebViewのスクロールバーの変更
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // WebViewのタッチ操作の変更
        webView.setOnTouchListener(null);
        // WebViewの縦のスクロールバーを非表示
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * 結果に応じてバナーを表示または非表示にします.
     * 
     * @param result
     *            結果コード
     */
    private void routeResult(final int result) {

        // Result code 0 loads both banners; any other value hides both areas.
        switch (result) {
        case 0:
            // バナーを表示してWebViewを制御します。
            this.loadBanner(bannerLayout01, progressArea01, bannerWebView01,
                    bannerUrl01);
            // Each area is loaded from the same session under its own key and gets its own client,
            // so one area can be hidden by its title check while the other stays visible.
            this.loadBanner(bannerLayout02, progressArea02, bannerWebView02,
                    bannerUrl02);
            break;
        default:
            // The visibility checks skip redundant setVisibility calls; GONE also removes the area
            // from the layout.
            if (bannerLayout01.getVisibility() != View.GONE) {
                bannerLayout01.setVisibility(View.GONE);
            }
            if (bannerLayout02.getVisibility() != View.GONE) {
                bannerLayout02.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 「証券総合口座の詳細」のラベル制御.
     */
    private void bindSecuritiesLabel() {

        // リンクのテキストに遷移アイコンを設定します
        TransitionIconHelper.setTextViewIcon(
                (TextView) this.findViewById(R.id.TR1900_SECURITIES_DETAIL),
                AppState.getLifecycleManager().getText(240, 0));
    }

    /**
     * バナーを取得します.
     * 
     * @param layout
     *            バナー領域のView
     * @param container
     *            進捗ステータスを保持するView
     * @param bannerWebView
     *            バナーのWebView
     * @param key
     *            バナーURLのキー
     */
    protected void loadBanner(final LinearLayout layout,
            final ViewGroup container, final WebView bannerWebView,
            final String key) {
        DebugLog.logEnter();

        // セッションを取得します。
        ParamMap session = AppState.getSession();

        // セッションがクリアされている場合はバナーを表示しません。
        if (session == null) {
            // フラグが立っておらずバナーが非表示でない場合は、バナーを非表示にします。
            if (!bannerLocked && layout.getVisibility() != View.GONE) {
                // With no session, the area is hidden unless bannerLocked is set, in which case
                // its current visibility is left unchanged.
                layout.setVisibility(View.GONE);
            }
            // Returns before configureWebView, so the WebView keeps whatever it last showed.
            return;
        }

        // WebViewを初期化します。
        this.configureWebView(bannerWebView);

        // バナーエリアのコンテナを表示します。
        if (layout.getVisibility() != View.VISIBLE) {
            // The area is made visible before the load starts and can be hidden again later by
            // onPageFinished.
            layout.setVisibility(View.VISIBLE);
        }

        // current holds this activity for the anonymous client, which casts it to Activity when
        // calling Br0100.launch.
        final Tr1900 current = this;
        // WebViewを制御します。
        bannerWebView.setWebViewClient(new BrowserClient(this,
                container) {

            // Every link the banner tries to follow is opened through Br0100.launch, with the
            // banner title and request code 10001, rather than inside the banner WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // バナーのリンク先を開きます。
                Br0100.launch((Activity) current,
                        Tr1900.this.getString(R.string.TR_WEBVIEW_TITLE_BANNER), url,
                        true, 10001);
                // Returning true tells the WebView the load is handled, so the banner page itself
                // does not navigate.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The parent handler runs first, and only then is the error check made.
                super.onPageFinished(view, url);

                String title = view.getTitle();
                // A null title counts as success; only an exact match of one of the two error
                // titles hides the area, so a page titled "404 Not Found" hides it but one titled
                // "404" does not.
                if (title != null) {
                    // タイトルからエラーかどうかを判定します。
                    if (title.equals("404 Not Found")
                            || title.equals("ページが見つかりませんでした")) {

                        // バナー領域を非表示にします。
                        if (layout.getVisibility() != View.GONE) {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // バナーを表示します。
        bannerWebView.loadUrl(session.getValues().get(key));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // Only request code 501, the code openTimelineCategory is called with in onResume, is
        // handled here; every other code goes to the parent.
        switch (requestCode) {
        case 501:
            // 結果に応じてバナーを制御します。
            this.routeResult(resultCode);
            // Clearing resultPending after routeResult lets the next onResume with bannerLocked
            // set request banners again.
            resultPending = false;
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * 「証券総合口座の詳細」ボタンの押下イベント.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickSecuritiesDetail(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1900_01));

        // 証券総合口座の詳細の画面を開きます。
        this.openMenuPage(240,
                getString(R.string.TR1900_TXT02_WEBVIEW), true);
    }

    /**
     * 「口座開設」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickOpenKabucomAccount(View view) {
        // Opens a fixed address in an external browser instead of a menu page.
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1900_02));

        // 外部ブラウザを開きます。
        openExternalUrl("https://www.bank.example/products/securities/app/account/index.html");
    }

    /**
     * 「ログイン」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickLoginKabucom(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1900_03));

        // Menu page code 241; the detail link above uses 240, the same key bindSecuritiesLabel
        // passes to getText.
        this.openMenuPage(241,
                getString(R.string.TR1900_TXT04_WEBVIEW), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // 初期化ができていなければ終了します。
        if (AppState.isNotReady()) {
            this.openHomeScreen();
            return;
        }

        // スクリーンIDを設定します。
        this.setScreenId("TR1900");

        // コンテンツデータを設定します。
        this.setContentView(R.layout.tr1900);

        // 「証券総合口座の詳細」のラベル制御.
        this.bindSecuritiesLabel();

        // バナーエリアを取得します。
        bannerLayout01 = (LinearLayout) this
                .findViewById(R.id.TR1900_BANNER_LAYOUT01);
        // Both areas contain children with the same ids, so the progress group and WebView are
        // looked up inside each area's layout; a window-wide findViewById would find only one of
        // the pair.
        progressArea01 = (ViewGroup) bannerLayout01
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        bannerWebView01 = (WebView) bannerLayout01
                .findViewById(R.id.BANNER_WEBVIEW);

        // バナーエリアを取得します。
        bannerLayout02 = (LinearLayout) this
                .findViewById(R.id.TR1900_BANNER_LAYOUT02);
        progressArea02 = (ViewGroup) bannerLayout02
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        bannerWebView02 = (WebView) bannerLayout02
                .findViewById(R.id.BANNER_WEBVIEW);

        // バナーURLの取得先を指定します。
        this.bannerUrl01 = "TR1900_01_URL";
        // These are session keys, not addresses: loadBanner reads the actual URL from the session
        // values stored under them.
        this.bannerUrl02 = "TR1900_02_URL";
    }

    @Override
    public void onResume() {
        super.onResume();

        // スクリーンヒットを送信します。
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_TR1900));

        // Same refresh guard as the sibling screens; here the banners load later, when request 501
        // returns through onActivityResult.
        if (bannerLocked && !resultPending) {

            ScrollView scrollView = (ScrollView) this
                    .findViewById(R.id.ScrollView01);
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
}
