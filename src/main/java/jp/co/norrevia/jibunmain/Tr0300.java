/*
 * Shows the foreign-currency savings screen (category "FCY", code "CH") and lets other activities
 * open it through two static launch helpers. onCreate sets up the banner views and inherited page
 * fields, then displays the matched amount. On a locked resume, onResume clears the session and
 * sends queued request codes as one batch from the static pendingCodes list. Click handlers record
 * an internal-transition event and a select-content log before opening a numbered menu page, the
 * banking service "FCM", the AI foreign currency link or the money screen.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * @brief 預金(外貨普通預金)を表示する業務
 */
public class Tr0300 extends WebInfoActivity {

	/**
	 * @brief 待ち業務のリスト
	 */
	private static List<Integer> pendingCodes;
	
	// -------------------------------------------------------
	// 	画面遷移
	// -------------------------------------------------------
	public static void launch(Activity activity, int requestCode) {
		// Passes a fixed tranCode of 2 to the three-argument overload.
		launch(activity, requestCode, 2);
	}
	
	public static void launch(Activity activity, int requestCode, int tranCode) {
		// The Intent names this class explicitly and is built from the application context. On
		// every branch below, the result still returns to the calling activity under requestCode.
		Intent intent = new Intent(activity.getApplicationContext(), Tr0300.class);
		// Only BaseActivity and BaseCommActivity can apply the page transition code. Any other
		// activity starts this screen with a plain startActivityForResult and ignores tranCode.
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).startActivityForResultWithPageTran(intent, requestCode, tranCode);
		} else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity)activity).startActivityForResultWithPageTran(intent, requestCode, tranCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	
	/**
	 * @brief AI外貨リンククリックリスナ
	 * 
	 * @param view    クリックされたビュー
	 */
	@Override
	public void onClickAiForeignCurrency(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_04));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_04));
		
		// Besides the internal-transition pair, a third event is sent under the
		// external-transition category with its own label, all before the superclass handler runs.
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_SITE_AIFOREIGN_03));
				
		super.onClickAiForeignCurrency(view);
		
	}
	
	
	
	/**
	 * @brief 手数料クリックリスナ
	 * 
	 * @param view  手数料ボタン
	 */
	public void onClickFCSavingsCommission(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_03));
		
		// Each handler pairs trackEvent and logSelectContent with one label. Only that label, the
		// menu page number (125 here) and the title string differ between handlers.
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_03));
		
		// メニューページを表示
		openMenuPage(125, getString(R.string.TR0300_WEBVIEW_TITLE03), true);
			
	}
	
	
	
	
	/**
	 * @brief 金利クリックリスナ
	 * 
	 * @param view  金利ボタン
	 */
	public void onClickFCSavingsInterestRate(View view) {
	
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_02));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_02));
		
		// メニューページを表示
		openMenuPage(124, getString(R.string.TR0300_WEBVIEW_TITLE02), true);
	}
	
	
	/**
	 * @brief 詳細クリックリスナ
	 * 
	 * @param view  詳細ボタン
	 */
	public void onClickFCSavingsDetail(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_01));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_01));
		
		
		// メニューページを表示
		openMenuPage(123, getString(R.string.TR0300_WEBVIEW_TITLE01), true);
	}
	
	
	
	
	/**
	 * @brief インターネットバンキングリンククリックリスナ
	 * 
	 * @param view    クリックされたビュー
	 */
	@Override
	public void onClickInternetBankingTop(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_05));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_05));
		
		super.onClickInternetBankingTop(view);
	}
	
	
	
	/**
	 * @brief Moneyボタンクリックリスナ
	 * 
	 * @param view  クリックされたビュー
	 */
	public void onClickMoney(View view) {
		
		DebugLog.logEnter();
		
		// Unlike the other handlers, this one sends no analytics. It passes Ab0200 the same code
		// "CH" that onCreate stores in code, along with the numbers 134 and 522 unchanged.
		Ab0200.launchWithTranSrc(this, "CH", 134,
			522);
	}
	

	

	/**
	 * @brief 取引開始リンククリックリスナ
	 * 
	 * @param view    クリックされたビュー
	 */
	public void onClickStartTrade(View view) {
	
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0300_06));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0300_06));
		
		this.openBankingService("FCM");
	}
	

	
    /**
	 * @brief onCreate
	 * 
	 * @param bundle    保存された状態
	 */
	@Override
	public void onCreate(Bundle bundle) {
		DebugLog.logEnter();
		// super.onCreate comes first, as Android requires; after the early return below, no layout
		// or field in this method is set.
		super.onCreate(bundle);
		
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		
		setScreenId("TR0300");
		
		// 画面をセット
		setContentView(R.layout.tr0300);
	
		
		// BANNER VARIABLE DEFINITIONS
		contentContainer = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
		// These lookups depend on setContentView having run just above, because before it
		// findViewById would return null.
		errorBanner = (LinearLayout) findViewById(R.id.TR0300_BANNER_LAYOUT);
		webView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
		
		
		// define the account information for this review page
		pageKey = "TR0300_URL";
		category = "FCY";
		code = "CH";
		statusView = (TextView) findViewById(R.id.TR0300_DEPOSITS);
		// pendingCodes is static and shared by every Tr0300 instance, and each onCreate replaces
		// it with an empty list.
		pendingCodes = new ArrayList<Integer>();
		
		// 預金情報を表示
		showMatchedAmount(category, code, statusView);
	}
	
	
	
	
	/**
	 * @brief onResume
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Analytics送信
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TR0300));
		
		StateStore dbHelper = AppState.getDbHandler();
		
		// Runs only when bannerLocked is true and no result is pending. Because it sets
		// resultPending and clears bannerLocked, a later resume skips it until other code changes
		// those flags.
		if (bannerLocked && !resultPending) {
		
			// Scroll to the top
			((ScrollView) findViewById(R.id.ScrollView01)).fullScroll(View.FOCUS_UP); 
			
			// アカウント情報を取得し直す
			if ( dbHelper.hasAccount() == false) {
				// Code 14 is added only when the store holds no account, so it always precedes
				// 501: the batch is [14, 501] or just [501].
				pendingCodes.add(14);
			}
			
			// The flag is set before the session is cleared and the batch starts, so it is already
			// true when startBatchComm is called.
			resultPending = true;
			
			// セッションをクリア
			AppState.setSession(null);

			// バナーを取得
			pendingCodes.add(501);

			// まとめて通信
			if (bannerLocked && pendingCodes.size() != 0) {
				startBatchComm(pendingCodes, null, true);
				// A fresh list replaces the one passed to startBatchComm, so codes queued
				// afterwards never reach that list.
				pendingCodes = new ArrayList<Integer>();
			}
			bannerLocked = false;
		}
	}
}
