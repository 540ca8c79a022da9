/*
 * Shows the foreign-currency time-deposit screen, using category "FCY" with code "TD". The
 * category tells it apart from the yen screen, which uses the same code with "JPY". Static launch
 * helpers start it from other activities. onCreate wires banner views and inherited page fields
 * before showing the matched amount. onResume may batch request codes held in the static
 * pendingCodes list. Each tap handler logs an internal-transition event and a select-content
 * entry, then opens a numbered menu page, the banking service "FTM", the AI foreign currency link
 * or the money screen.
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
 * @brief 預金(外貨定期預金)を表示する業務
 */
public class Tr0400 extends WebInfoActivity {

	/**
	 * @brief 待ち業務のリスト
	 */
	private static List<Integer> pendingCodes;
	
	// -------------------------------------------------------
	// 	画面遷移
	// -------------------------------------------------------
	public static void launch(Activity activity, int requestCode) {
		// Delegates to the three-argument overload with a tranCode of 2.
		launch(activity, requestCode, 2);
	}
	
	public static void launch(Activity activity, int requestCode, int tranCode) {
		// The target class is named explicitly and the application context is used to build the
		// Intent. The caller's requestCode comes back with the result whichever start method is
		// chosen.
		Intent intent = new Intent(activity.getApplicationContext(), Tr0400.class);
		// Only BaseActivity and BaseCommActivity can apply the page transition code. Other activities
		// fall back to startActivityForResult, and tranCode is ignored.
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
								getString(R.string.GA_LABEL_TR0400_04));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_04));
		
		// A separate external-transition event with its own label follows the internal pair, so
		// three analytics calls happen before the superclass handler.
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_SITE_AIFOREIGN_04));
				
		super.onClickAiForeignCurrency(view);
		
	}
	
	
	/**
	 * @brief 手数料クリックリスナ
	 * 
	 * @param view　手数料ボタン
	 */
	public void onClickFCTimeCommission(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0400_03));
		
		// trackEvent and logSelectContent share one label per handler, then openMenuPage receives
		// page number 127 and this handler's title.
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_03));
		
		// メニューページを表示
		openMenuPage(127, getString(R.string.TR0400_WEBVIEW_TITLE03), true);
			
	}
	
	
	
	/**
	 * @brief 定期詳細クリックリスナ
	 * 
	 * @param view　定期詳細ボタン
	 */
	public void onClickFCTimeDetail(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0400_01));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_01));
		
		// メニューページを表示
		openMenuPage(126, getString(R.string.TR0400_WEBVIEW_TITLE01), true);
	}
	

	/**
	 * @brief 金利クリックリスナ
	 * 
	 * @param view　金利ボタン
	 */
	public void onClickFCTimeInterestRate(View view) {
	
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0400_02));
		
		// The interest-rate page is number 143, not in sequence with 126 and 127 used by the other
		// two menu handlers here.
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_02));
		
		// メニューページを表示
		openMenuPage(143, getString(R.string.TR0400_WEBVIEW_TITLE02), true);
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
								getString(R.string.GA_LABEL_TR0400_05));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_05));
		
		super.onClickInternetBankingTop(view);
	}
	
	
	/**
	 * @brief Moneyボタンクリックリスナ
	 * 
	 * @param view　クリックされたビュー
	 */
	public void onClickMoney(View view) {
		
		DebugLog.logEnter();
		
		// No analytics are sent here. The code "TD" passed to Ab0200 matches the code field set in
		// onCreate, and 134 and 523 are passed through unchanged.
		Ab0200.launchWithTranSrc(this, "TD", 134,
			523);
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
								getString(R.string.GA_LABEL_TR0400_06));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0400_06));
		
		this.openBankingService("FTM");
	}
	

	
    /**
	 * @brief onCreate
	 * 
	 * @param bundle    保存された状態
	 */
	@Override
	public void onCreate(Bundle bundle) {
		DebugLog.logEnter();
		// Android requires super.onCreate before anything else. If the app is not ready, the
		// method returns before the layout is set or any field is assigned.
		super.onCreate(bundle);
		
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		
		setScreenId("TR0400");
		
		// 画面をセット
		setContentView(R.layout.tr0400);
	
		
		// BANNER VARIABLE DEFINITIONS
		contentContainer = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
		// setContentView has to precede these findViewById calls; otherwise each would return
		// null.
		errorBanner = (LinearLayout) findViewById(R.id.TR0400_BANNER_LAYOUT);
		webView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
		
		
		// define the account information for this review page
		pageKey = "TR0400_URL";
		category = "FCY";
		code = "TD";
		statusView = (TextView) findViewById(R.id.TR0400_DEPOSITS);
		// The static list is shared across all Tr0400 instances and is emptied whenever an
		// instance is created.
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
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TR0400));
		
		StateStore dbHelper = AppState.getDbHandler();
		
		// The block needs bannerLocked set and resultPending clear. It reverses both flags itself,
		// so repeated resumes do not resend the batch until other code resets them.
		if (bannerLocked && !resultPending) {
		
			// Scroll to the top
			((ScrollView) findViewById(R.id.ScrollView01)).fullScroll(View.FOCUS_UP); 
			
			// アカウント情報を取得し直す
			if ( dbHelper.hasAccount() == false) {
				// When the store has no account, code 14 goes in before 501, making the batch [14,
				// 501]; otherwise it is just [501].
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
				// Assigning a new list keeps later additions out of the list that startBatchComm
				// received.
				pendingCodes = new ArrayList<Integer>();
			}
			bannerLocked = false;
		}
	}
}
