/*
 * Base screen that loads a session-provided URL into a WebView and keeps an error banner in step
 * with the page. The banner is shown when a session exists, hidden when the page title reports not
 * found, and hidden when there is no session unless bannerLocked is set. Every link tapped in the
 * page opens in Br0100 rather than in this view. Results of request 501, or the 501 extra of
 * request 900, go through setPageTran: 0 reloads the page, and anything else hides the banner.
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

import jp.co.norrevia.jibunmain.model.BrowserClient;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 「WebViewActivity」は、WebView表示をするときの部品となります。 <br>
 * <p>
 * ・WebViewの初期化・設定とWebViewでのリンク遷移に使用します。<br>
 */
public class WebViewActivity extends ProgressOverlayActivity {
	/** バナーが表示すべきものがなく、ロックしている状態 */
	protected boolean bannerLocked = false;
	/** バナーの最上位 */
	protected LinearLayout errorBanner = null;
	/** 内容レイアウトの最上位 */
	protected ViewGroup contentContainer;
	/** WebView部品 */
	protected WebView webView = null;
	/** 要求コンテンツキー */
	protected String pageKey = null;
	/** 表示コンテンツURL */
	private String currentUrl = null;

	/**
	 * 部品インスタンスを設定します。<br>
	 *
	 * @param boundWebView WebView部品
	 * @see BrowserClient
	 */
	private void configureWebView(WebView boundWebView) {
		// Old content is cleared with clearView below API 18, or with about:blank from then on.
		// The cache is dropped, and the helper's string is appended to the current user agent on
		// each call.
		if (Build.VERSION.SDK_INT < 18) {
			boundWebView.clearView();
		} else {
			boundWebView.loadUrl("about:blank");
		}

		boundWebView.clearCache(true);

		WebSettings settings = boundWebView.getSettings();
		settings.setUserAgentString(
				settings.getUserAgentString() + " " + UserAgentHelper.buildUserAgent(this));
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		boundWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		boundWebView.setOnTouchListener(null);
		boundWebView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * サブActivityの結果に応じて、コンテンツを再読み込みするかバナーを消去します。<br>
	 *
	 * @param resultCode 画面遷移結果状態
	 */
	private void setPageTran(int resultCode) {
		// For example, a 900 result whose 501 extra is 0 reloads the URL under pageKey, while an
		// extra of -1 hides the banner.
		switch (resultCode) {
		case 0:
			loadPage(webView, pageKey);
			break;
		default:
			if (errorBanner.getVisibility() != View.GONE) {
				errorBanner.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * WebViewへHTMLコンテンツを読み込みします。<br>
	 * 同時に、ユーザセッションがない場合はエラーバナーを消去します。<br>
	 *
	 * @param boundWebView WebViewインスタンス
	 * @param key 要求コンテンツキー
	 */
	protected void loadPage(WebView boundWebView, String key) {
		final Activity activity = this;

		DebugLog.logEnter();

		// The WebView is reconfigured and blanked before the session check. Without a session,
		// nothing is loaded and the banner is hidden only while bannerLocked is false.
		ParamMap session = AppState.getSession();
		configureWebView(boundWebView);
		if (session != null) {
			if (errorBanner.getVisibility() != View.VISIBLE) {
				errorBanner.setVisibility(View.VISIBLE);
			}
			boundWebView.setWebViewClient(new BrowserClient(this, contentContainer) {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					String title = view.getTitle();
					if (title != null) {
						// A not-found title hides the banner that was shown before loading.
						if (title.equals("404 Not Found") ||
								title.equals("ページが見つかりませんでした")) {
						if (errorBanner.getVisibility() != View.GONE) {
							errorBanner.setVisibility(View.GONE);
						}
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(
						WebView view, String url) {
					// Each navigation inside the page opens Br0100 with request 10001. Returning
					// true leaves this WebView on its current page.
					Br0100.launch(
							(Activity) activity, getString(R.string.TR_WEBVIEW_TITLE_BANNER), url,
							true, 10001);
					return true;
				}
			});
			// The URL is the session value stored under key, and the cast requires that value to
			// be a String.
			currentUrl = (String) session.getValues().get(key);
			boundWebView.loadUrl(currentUrl);
		} else if (!bannerLocked) {
			if (errorBanner.getVisibility() != View.GONE) {
				errorBanner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();

		DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d",
				requestCode, resultCode));
		// Requests other than 501 and 900 are handled by ProgressOverlayActivity.
		switch (requestCode) {
		case 501:
			setPageTran(resultCode);
			break;
		case 900:
			// 900 carries it in an extra named "501". Without data or without that extra nothing
			// happens.
			if (data != null && data.hasExtra(String.valueOf(501))) {
				int pageResult = data.getIntExtra(String.valueOf(501), -1);
				setPageTran(pageResult);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();

		// Nothing else is set up here, so bannerLocked keeps its initial false.
		super.onCreate(savedInstanceState);
	}
}
