/*
 * Shows the foreign-currency structured-deposit screen (category "FCY", code "SD"), which other
 * activities open through static launch helpers. onCreate fills the banner views and inherited
 * page fields and displays the matched amount. onResume may send request codes from the static
 * pendingCodes list as one batch. Tap handlers log an internal-transition event and a
 * select-content entry before opening a menu page, the banking service "CFD" or the money screen.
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
 * @brief 預金(外貨仕組預金)を表示する業務
 */
public class Tr0500 extends WebInfoActivity {

	/**
	 * @brief 待ち業務のリスト
	 */
	private static List<Integer> pendingCodes;
	
	// -------------------------------------------------------
	// 	画面遷移
	// -------------------------------------------------------
	public static void launch(Activity activity, int requestCode) {
		// Uses 2 as the tranCode when the caller supplies none.
		launch(activity, requestCode, 2);
	}
	
	public static void launch(Activity activity, int requestCode, int tranCode) {
		Intent intent = new Intent(activity.getApplicationContext(), Tr0500.class);
		// Activities that are not BaseActivity or BaseCommActivity start this screen without the
		// transition code.
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).startActivityForResultWithPageTran(intent, requestCode, tranCode);
		} else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity)activity).startActivityForResultWithPageTran(intent, requestCode, tranCode);
		} else {
			// The result still reaches the calling activity's onActivityResult under requestCode.
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	
	
	/**
	 * @brief 詳細クリックリスナ
	 * 
	 * @param view  詳細ボタン
	 */
	
	public void onClickFCStructuredDetail(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0500_01));
		
		// One label serves both analytics calls, then openMenuPage receives page number 128 and
		// the detail title.
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0500_01));
		
		// メニューページを表示
		openMenuPage(128, getString(R.string.TR0500_WEBVIEW_TITLE01), true);
	}
	

	
	/**
	 * @brief 金利クリックリスナ
	 * 
	 * @param view  金利ボタン
	 */
	public void onClickFCStructuredInterestRate(View view) {
	
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0500_02));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0500_02));
		
		// メニューページを表示
		openMenuPage(129, getString(R.string.TR0500_WEBVIEW_TITLE02), true);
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
								getString(R.string.GA_LABEL_TR0500_03));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0500_03));
		
		super.onClickInternetBankingTop(view);
	}
	

	/**
	 * @brief Moneyボタンクリックリスナ
	 * 
	 * @param view  クリックされたビュー
	 */
	public void onClickMoney(View view) {
		
		DebugLog.logEnter();
		
		// Sends no analytics. It passes Ab0200 the code "SD", matching the code field set in
		// onCreate, plus the numbers 134 and 524 unchanged.
		Ab0200.launchWithTranSrc(this, "SD", 134,
			524);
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
								getString(R.string.GA_LABEL_TR0500_04));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0500_04));
		
		this.openBankingService("CFD");
	}

	
    /**
	 * @brief onCreate
	 * 
	 * @param bundle    保存された状態
	 */
	@Override
	public void onCreate(Bundle bundle) {
		DebugLog.logEnter();
		// super.onCreate is required first. If AppState is not ready, the method returns before
		// setContentView, and every field below keeps its earlier value.
		super.onCreate(bundle);
		
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		
		setScreenId("TR0500");
		
		// 画面をセット
		setContentView(R.layout.tr0500);
	
		
		// BANNER VARIABLE DEFINITIONS
		contentContainer = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
		// Valid only after setContentView above, since findViewById searches the inflated layout.
		errorBanner = (LinearLayout) findViewById(R.id.TR0500_BANNER_LAYOUT);
		webView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
		
		
		// define the account information for this review page
		pageKey = "TR0500_URL";
		category = "FCY";
		code = "SD";
		statusView = (TextView) findViewById(R.id.TR0500_DEPOSITS);
		// pendingCodes is static, so this empties the list for every Tr0500 instance, not just
		// this one.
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
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TR0500));
				
		StateStore dbHelper = AppState.getDbHandler();
		
		// Needs bannerLocked set and no pending result. Inside, resultPending is set and
		// bannerLocked cleared, so the batch is not resent on later resumes until other code
		// resets them.
		if (bannerLocked && !resultPending) {
		
			// Scroll to the top
			((ScrollView) findViewById(R.id.ScrollView01)).fullScroll(View.FOCUS_UP); 
			
			// アカウント情報を取得し直す
			if ( dbHelper.hasAccount() == false) {
				// With no stored account the batch becomes [14, 501]; otherwise it is [501] alone.
				pendingCodes.add(14);
			}
			
			resultPending = true;
			
			// セッションをクリア
			AppState.setSession(null);

			// バナーを取得
			pendingCodes.add(501);

			// まとめて通信
			if (bannerLocked && pendingCodes.size() != 0) {
				startBatchComm(pendingCodes, null, true);
				// A fresh list is assigned so codes queued later stay out of the list given to
				// startBatchComm.
				pendingCodes = new ArrayList<Integer>();
			}
			bannerLocked = false;
		}
	}
}
