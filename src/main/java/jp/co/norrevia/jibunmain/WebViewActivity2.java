/*
 * Shared screen logic for showing pages in a WebView with a progress layout, plus static helpers
 * for money formatting and for reading a charge amount. loadPage resets and configures the
 * WebView, shows progressLayout, and installs a client that reports not-found pages before loading
 * the URL. progressLayout must be assigned before loadPage is called, and subclasses may override
 * onPageNotFound.
 */
package jp.co.norrevia.jibunmain;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.BrowserClient;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

public class WebViewActivity2 extends BaseActivity {

    protected WebView webView = null;
    protected LinearLayout progressLayout = null;
    protected ViewGroup contentContainer;

    /** 金額のフォーマットを行う。 */
    public static String formatMoney(Context context, long money) {
        // A new DecimalFormat is built on each call from the pattern in the string resource.
        DecimalFormat df = new DecimalFormat(context.getString(R.string.SA_MONEY_FORMAT));
        return df.format(money);
    }

    private void configureWebView(WebView webView) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Below API 18, clearView blanks the old page; newer versions load about:blank instead, so
        // the previous page is not left showing.
        if(currentApiVersion < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        // Passing true also drops disk-cached files.
        webView.clearCache(true);
        WebSettings settings = webView.getSettings();

        // ユーザエージェント設定
        String ua = settings.getUserAgentString();
        // The app-specific part is appended after the platform's default agent string.
        String agentAppendix = ua + " " + UserAgentHelper.buildUserAgent(this);
        settings.setUserAgentString(agentAppendix);
        settings.setJavaScriptEnabled(true);

        // ScrollBarを非表示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOnTouchListener(null);
        settings.setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);

        // JSから制御されるWebPageに対応
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Script cannot open windows automatically, and multiple-window support is off.
        settings.setSupportMultipleWindows(false);

        // レイアウトの変化対応
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
    }

    /** JPYの「CH」エントリの金額をアカウントテーブルから取得 */
    public static long getChargeAmount(){
        // Returns the first JPY entry whose key is CH in any case, parsing its separator field as
        // a long, or 0 when none matches. Any exception, such as a non-numeric value or a missing
        // account, also yields 0.
        long makeupAmount = 0;
        try{
            for(AccountEntry entry : AppState.getDbHandler().getAccount().getPositions()){
                if(entry == null) {
                    continue;
                }

                String key = entry.getKey();

                if("JPY".equals(entry.getLabel())) {
                    if("CH".equalsIgnoreCase(key)) {
                        String val = entry.getSeparator();
                        long amount = Long.parseLong(val);
                        return amount;
                    }
                }
            }
        } catch(Exception e) {
        }
        return makeupAmount;
    }

    /** ページの表示を行います */
    protected void loadPage(WebView targetWebView, String targetUrl) {
        DebugLog.logEnter();

        // 画面表示の設定
        configureWebView(targetWebView);
        // Within this method, the layout is hidden again only when a not-found title is seen.
        progressLayout.setVisibility(View.VISIBLE);

        // URLの読み込み
        targetWebView.setWebViewClient(new BrowserClient(this, contentContainer) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // Not-found is detected by an exact English or Japanese page title. Any other
                // title, including null, counts as a normal page.
                if(title != null && (title.equals("404 Not Found") ||
                        title.equals("ページが見つかりませんでした"))) {
                    progressLayout.setVisibility(View.GONE);
                    onPageNotFound();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returning true stops the WebView from navigating to the URL itself. The
                // superclass call still runs, but its return value is ignored.
                return true;
            }

        });

        targetWebView.loadUrl(targetUrl);
    }

    /**
     * Empty hook, run after the progress layout is hidden for a not-found page, that subclasses
     * override to react.
     */
    protected void onPageNotFound() { }


}
