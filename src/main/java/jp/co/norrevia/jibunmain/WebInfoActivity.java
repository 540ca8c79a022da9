/*
 * Screen that shows a session-provided web page in a WebView, shows an account amount, and starts
 * the menu, banking and notification screens for result. loadPage reconfigures the WebView, shows
 * the error banner and loads the URL stored in the session under the given key. It hides the
 * banner again if the page title reports not found, and it opens every link tapped in the page in
 * Br0100. Returned results go through onActivityResult: request 501 and the 501 extra of request
 * 900 use routeResult, and both pending flags are cleared at the end.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.BrowserClient;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.TextFitter;

/**
 * 「WebInfoActivity」は、インターネットバンキングを起動する部品となります。 <br>
 */
public class WebInfoActivity extends BaseActivity {
	/** バナーが表示すべきものがなく、ロックしている状態 */
	protected boolean bannerLocked = false;
	/** 処理中フラグ */
	protected boolean resultPending = false;
	/** 通知設定画面を起動中か */
	private boolean notificationPending = false;
	/** アカウント科目コード */
	protected String category = null;
	/** アカウントコード */
	protected String code = null;
	/** 金額の表示先View */
	protected TextView statusView = null;
	/** バナーの最上位レイアウト */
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
		// Before API 18 the old content is cleared with clearView; later versions load
		// about:blank. Either way the page loaded next replaces the previous one.
		if (Build.VERSION.SDK_INT < 18) {
			boundWebView.clearView();
		} else {
			boundWebView.loadUrl("about:blank");
		}

		boundWebView.clearCache(true);

		// On every call the UserAgentHelper string is appended, after a space, to the current user
		// agent.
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
	 * 残高情報などの文字列を画面が表現する形式に変形します。<br>
	 *
	 * @param string 変形前文字列
	 * @return 変形済文字列
	 * @see DecimalFormat
	 */
	private String formatAmount(String string) {

		DebugLog.logEnter();

		String formattedString = string;
		// A "*" becomes the AB0100_ACCOUNT_RATE_NG text, and "-" is returned unchanged. Anything
		// else is parsed as a long and grouped by thousands, so "1234567" becomes "1,234,567"
		// under a comma-grouping locale. A string that is not a whole number, or null, makes
		// Long.valueOf throw NumberFormatException.
		if (Character.toString('*').equals(string)) {
			formattedString = getString(R.string.AB0100_ACCOUNT_RATE_NG);
		} else if (Character.toString('-').equals(string) == false) {
			DecimalFormat format = new DecimalFormat("###,###");
			formattedString = format.format(Long.valueOf(string));
		}

		return formattedString;
	}

	/**
	 * サブActivityにおける要求処理結果に応じた処理を実行します。<br>
	 *
	 * @param resultCode サブActivityにおける要求処理結果
	 */
	private void routeResult(int resultCode) {
		// Result 0 reloads the page for pageKey; any other result hides the error banner.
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

	protected void openMenuPage(int id, String title, boolean display) {
		DebugLog.logEnter();

		// Looks up the menu entry by id using index 0, then hands it to openLink.
		openLink(
				AppState.getLifecycleManager().getMenuEntry(id, 0), title, display);
	}

	/**
	 * WebViewへHTMLコンテンツを読み込みします。<br>
	 * 同時に、ユーザセッションがない場合はエラーバナーを消去します。<br>
	 *
	 * @param boundWebView WebViewインスタンス
	 * @param key 要求コンテンツキー
	 */
	protected void loadPage(WebView boundWebView, String key) {
		// configureWebView runs before the session check, so the WebView is blanked even when no
		// session exists. With no session, the banner is hidden only while bannerLocked is false,
		// and onCreate sets it to true.
		final Activity activity = this;

		DebugLog.logEnter();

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
						// Either not-found title hides the banner that was shown before loading.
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
					// Every navigation from the page opens Br0100 with request 10001, and
					// returning true keeps this WebView on its current page.
					Br0100.launch((Activity) activity,
							getString(R.string.TR_WEBVIEW_TITLE_BANNER), url,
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

	/**
	 * アカウント情報から金額を取得して、Viewへ表示します。<br>
	 *
	 * @param category アカウント科目コード
	 * @param code アカウントコード
	 * @param textView 表示先View
	 * @see #formatAmount(String)
	 * @see AccountEntry
	 * @see TextFitter
	 */
	protected void showMatchedAmount(String category, String code, TextView textView) {

		DebugLog.logEnter();

		/* 口座情報から該当項目を検索 */
		ArrayList<AccountEntry> array = null;
		// The search runs only when the DB handler has an account with a positions list. Null
		// entries are logged and skipped. The first entry whose label equals category and whose
		// key matches code, ignoring case, has its separator value formatted and fitted into
		// textView, and then the search stops. With no match, the view is left unchanged.
		if( AppState.getDbHandler().getAccount() != null ){
			array = AppState.getDbHandler().getAccount().getPositions();
		}
		if (array != null) {
			for (AccountEntry entry: array) {
				if (entry == null) {
					DebugLog.logInfoFormat("ERROR : data is null.");
					continue;
				}
				String entryCode = entry.getKey();
				if (category.equals(entry.getLabel())
						&& code.equalsIgnoreCase(entryCode)) {
					String amount = formatAmount(entry.getSeparator());
					TextFitter.fitText(this, textView, amount, 207, 18, 12, false);
					return;
				}
			}
		}
	}


	protected void openBankingService(String transCode) {
		DebugLog.logEnter();

		// The banking screen is started with the given transaction code for request 10005, and its
		// result is handled in onActivityResult.
		Ib0200.startForTxnResult(this,
				transCode, 10005, 2);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		DebugLog.logEnter();

		DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d",
				requestCode, resultCode));
		// Request 134 is handled by BaseActivity as request 10001, unless the result is 5 or 9003.
		// Request 403 passes any result except 5 on as this screen's result and finishes. Request
		// 10005 finishes with 5 on result 5; any other result is handled as request 10001.
		switch (requestCode) {
		case 134:
			if (resultCode != 5 && resultCode != 9003) {
				super.onActivityResult(10001, resultCode, data);
			}
			break;
		case 403:
			if (resultCode != 5) {
				setResult(resultCode);
				finish();
			}
			break;
		case 501:
			routeResult(resultCode);
			break;
		case 900:
			// Request 900 carries its outcomes in extras keyed "14" and "501". A "14" value of 0
			// refreshes the amount in statusView. A missing "14" leaves sessionResult at 0, so no
			// error is shown. A "14" value such as 3 shows an error after the 501 outcome is
			// routed; -4 shows none.
			int sessionResult = 0;
			if (data.hasExtra(String.valueOf(14))) {
				sessionResult = data.getIntExtra(String.valueOf(14), -1);
				if (sessionResult == 0) {
					showMatchedAmount(category, code, statusView);
					sessionResult = 0;
				}
			}

			if (data.hasExtra(String.valueOf(501))) {
				int tranResult = data.getIntExtra(String.valueOf(501), -1);
				routeResult(tranResult);
			}

			if (sessionResult != 0 && sessionResult != -4) {
				showErrorDialog(sessionResult);
			}
			break;
		case 10005:
			if (resultCode != 5) {
				super.onActivityResult(10001, resultCode, data);
			} else {
				setResult(5);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		// Both flags are cleared whatever the request, so the notification button works again
		// after any result.
		resultPending = false;
		notificationPending = false;
	}

	public void onClickAiForeignCurrency(View view) {
		DebugLog.logEnter();

		openMenuPage(180,
				getString(R.string.MENU_AI_FOREIGN_CURRENCY),
				true);
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();

		setResult(9003);
		finish();
	}

	public void onClickInternetBankingTop(View view) {
		DebugLog.logEnter();

		Ib0200.startForTxn(this, null, 10005);
	}

	public void onClickNotificationSettings(View view) {
		DebugLog.logEnter();

		// While notificationPending is set, further presses are ignored until a result arrives.
		if (notificationPending == false) {
			notificationPending = true;
			Pn0300.launch(this, 403);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();

		super.onCreate(savedInstanceState);
		resultPending = false;
		notificationPending = false;

		// Setting bannerLocked stops loadPage from hiding the banner when no session exists.
		bannerLocked = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();

		boolean superResult = true;
		// The back key is handled as onClickBack, which finishes with 9003. The search key is
		// swallowed. Both return true without calling super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onClickBack(null);
				break;
			case KeyEvent.KEYCODE_SEARCH:
				break;
			default:
				superResult = super.onKeyDown(keyCode, event);
				break;
		}

		return superResult;
	}
}
