/*
 * Shows two web-view banners and returns the user's choice to the caller: result 0 for sign-up or
 * 2 for cancel. The banner URLs come from AppState's session ParamMap under the keys AO1110_01_URL
 * and AO1110_02_URL. When no session map exists, onCreate first calls openTimelineCategory(501)
 * and loads the banners only if that returns 0; otherwise both are hidden. Links tapped inside a
 * banner open through openLink instead of navigating the banner, and a banner showing a not-found
 * page title is hidden.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.BrowserClient;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao1110 extends BaseActivity {
    /**
     * Read only in loadBanner's branch for a missing session map.
     */
    protected boolean hideOnFailure = false; // When set, the banner layout stays visible without banner info
    protected LinearLayout banner1Layout = null;
    protected LinearLayout banner2Layout = null;
    protected WebView banner1WebView = null;
    protected WebView banner2WebView = null;
    /**
     * The last banner URL loaded; the second loadBanner call overwrites the first.
     */
    private String currentUrl = null;
    protected ViewGroup progressArea1 = null;
    protected ViewGroup progressArea2 = null;
    private ParamMap bannerInfo = null;
    /**
     * Set true at the end of onCreate and cleared when the 501 result arrives, after which
     * onResume no longer logs the screen.
     */
    private boolean screenLogPending = false;
    /**
     * Cleared by the cancel button here and for under-age applicants in Ao1000.
     */
    public static boolean openSecuritiesAccount;

    /**
     * Loads the banner whose URL is stored under the given key
     * @param layout layout containing the banner
     * @param webView web view showing the banner
     * @param idName key of the banner URL
     * @param progressArea area showing the loading progress
     */
    protected void loadBanner(final LinearLayout layout, final WebView webView, final String idName, final ViewGroup progressArea) {
        DebugLog.logEnter();
        // The session is re-read on each call, so each banner reflects AppState at that moment.
        bannerInfo = AppState.getSession();

        // The view is blanked and reconfigured even when the banner ends up hidden.
        configureWebView(webView);

        if (bannerInfo != null) {
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
            }

            // Adding WebViewClient
            webView.setWebViewClient(new BrowserClient(this, progressArea) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                            getString(R.string.FIREBASE_AO1110_ITEM_ID_01));
                    openLink(url, getString(R.string.AO1110_WEBVIEW_TITLE), true);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Only an exact match with one of the two not-found titles hides the banner; a
                    // null title or any other page keeps it visible.
                    String title = view.getTitle();

                    if (title != null) {
                        if (title.equals("404 Not Found") || title.equals("ページが見つかりませんでした")) { //$NON-NLS-1$ //$NON-NLS-2$

                            if (layout.getVisibility() != View.GONE) {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            currentUrl = (String) bannerInfo.getValues().get(idName);
            webView.loadUrl(currentUrl);
        } else {
            // Hide the banner layout unless it should stay visible
            if (!hideOnFailure) {
                if (layout.getVisibility() != View.GONE) {
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the web view and applies the banner settings
     * @param webView web view to configure
     */
    private void configureWebView(WebView webView) {
        // Below API 18 clearView blanks the old content; newer levels load about:blank instead.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank"); //$NON-NLS-1$
        }

        // Passing true also clears the disk cache, so the banner is fetched again.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        String defaultUserAgent = settings.getUserAgentString();
        // Keeps the default user agent and appends the app's own token after a space.
        settings.setUserAgentString(defaultUserAgent + " " + UserAgentHelper.buildUserAgent(this)); //$NON-NLS-1$
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Together with the next line, this stops banner scripts from opening new windows.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOnTouchListener(null);
        webView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the close animation.
        overridePendingTransition(0, 0); // Disable the default transition
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        switch (requestCode) {
            // Display the timeline
            case 501:
                // A failed timeline load (any non-zero result) hides both banners; result 0 loads
                // them from the session that is now available.
                if (resultCode != 0) {
                    // Hide both banner layouts
                    if (banner1Layout.getVisibility() != View.GONE) {
                        banner1Layout.setVisibility(View.GONE);
                    }

                    if (banner2Layout.getVisibility() != View.GONE) {
                        banner2Layout.setVisibility(View.GONE);
                    }
                } else {
                    loadBanner(banner1Layout, banner1WebView, "AO1110_01_URL", progressArea1);
                    loadBanner(banner2Layout, banner2WebView, "AO1110_02_URL", progressArea2);
                }
                screenLogPending = false;
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancel button
     * Click
     * @param selectedItem View
     */
    public void onClickCancel(View selectedItem) {
        // Result 2 sends Ao1000 on to Ao1100, and the securities account flag is cleared first.
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1110_ITEM_ID_03));
        openSecuritiesAccount = false;
        setResult(2, getIntent());
        finish();
    }

    /**
     * Sign up button
     * Click
     * @param selectedItem View
     */
    public void onClickSignUp(View selectedItem) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1110_ITEM_ID_02));
        // Result 0 makes Ao1000 continue to Ao1200; this button does not change
        // openSecuritiesAccount.
        setResult(0, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setScreenId("Ao1110"); //$NON-NLS-1$
        setContentView(R.layout.ao1110);
        banner1WebView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
        banner2WebView = (WebView) findViewById(R.id.BANNER_WEBVIEW2);
        banner1Layout = (LinearLayout) findViewById(R.id.WEB_VIEW_BANNER_LAYOUT_1);
        banner2Layout = (LinearLayout) findViewById(R.id.WEB_VIEW_BANNER_LAYOUT_2);
        progressArea1 = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
        progressArea2 = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA2);

        // Decides whether the banners can load at once or the timeline must be fetched first.
        bannerInfo = AppState.getSession();

        if (bannerInfo != null) {
            loadBanner(banner1Layout, banner1WebView, "AO1110_01_URL", progressArea1);
            loadBanner(banner2Layout, banner2WebView, "AO1110_02_URL", progressArea2);
        } else {
            // The cast picks the ParamMap overload of setSession.
            AppState.setSession((ParamMap) null);
            openTimelineCategory(501);
        }

        screenLogPending = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is not passed to super and is reported as unhandled; other keys except
                // search go to super.
                ret = false;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (screenLogPending) {
            // GA (screen code: Ao1110)
            AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1110));
        }
    }
}
