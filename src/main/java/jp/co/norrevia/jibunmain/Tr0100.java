/*
 * Shows the yen time-deposit screen (category "JPY", code "TD"). onCreate checks app readiness,
 * inflates the layout, fills the inherited banner and page fields and displays the matched amount.
 * Each click handler records an internal-transition event and a select-content log under one
 * label, then opens a menu page, the banking service or the superclass handler. onResume reports
 * the screen view and, when bannerLocked is set and no result is pending, sends queued request
 * codes as one batch from the static pendingCodes list that onCreate resets.
 */
package jp.co.norrevia.jibunmain;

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
 * @brief 預金(円建定期預金)を表示する業務
 */
public class Tr0100 extends WebInfoActivity {

	/**
	 * @brief 待ち業務のリスト
	 */
	private static List<Integer> pendingCodes;
	
	
	
	/**
	 * @brief 金利一覧クリックリスナ
	 * 
	 *  金利一覧画面へ遷移
	 * 
	 * @param view    金利一覧ボタン
	 */
	public void onClickInterestYen(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0100_02));
		
		// Uses the same label as the event above, so both analytics calls record the tap before
		// openMenuPage runs with page number 142.
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0100_02));
		
		// メニューページを表示
		openMenuPage( 142,
				getString(R.string.TR0100_BUTTON02), true);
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
								getString(R.string.GA_LABEL_TR0100_03));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0100_03));
		
		super.onClickInternetBankingTop(view);
	}
	
	
	
	/**
	 * @brief 円定期詳細クリックリスナ
	 * 
	 *  円定期詳細画面へ遷移
	 * 
	 * @param view    円定期詳細ボタン
	 */
	public void onClickJPYFixedDepositDetail(View view) {
		
		DebugLog.logEnter();
		
		// Analytics送信
		AnalyticsTracker.trackEvent(this, 
								getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
								getString(R.string.GA_ACTION_TAP),
								getString(R.string.GA_LABEL_TR0100_01));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0100_01));
		
		// メニューページを表示
		openMenuPage( 118, getString(R.string.TR0100_BUTTON01), true);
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
								getString(R.string.GA_LABEL_TR0100_04));
		
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), 
				getString(R.string.GA_LABEL_TR0100_04));
		
		// Both analytics calls finish before control passes to openBankingService, which gets the
		// service code "TDO" for this screen.
		this.openBankingService("TDO");
	}
	

	
    /**
	 * @brief onCreate
	 * 
	 * @param bundle    保存された状態
	 */
	@Override
	public void onCreate(Bundle bundle) {
		DebugLog.logEnter();
		// super.onCreate must run first, as Android requires; on the early return below, the
		// layout and every field set later in this method stay unset.
		super.onCreate(bundle);
		
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		
		setScreenId("TR0100");
		
		// 画面をセット
		setContentView(R.layout.tr0100);
	
		
		// BANNER VARIABLE DEFINITIONS
		contentContainer = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
		errorBanner = (LinearLayout) findViewById(R.id.TR0100_BANNER_LAYOUT);
		webView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
		
		
		// define the account information for this review page
		pageKey = "TR0100_URL";
		category = "JPY";
		code = "TD";
		statusView = (TextView) findViewById(R.id.TR0100_DEPOSITS);
		// pendingCodes is static, so each new instance of this screen drops whatever list an
		// earlier instance left behind.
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
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TR0100));
				
		StateStore dbHelper = AppState.getDbHandler();
		
		// resultPending is set and bannerLocked is cleared inside this block, so later resumes
		// skip it until other code changes those flags.
		if (bannerLocked && !resultPending) {
		
			// Scroll to the top
			((ScrollView) findViewById(R.id.ScrollView01)).fullScroll(View.FOCUS_UP); 
			
			// アカウント情報を取得し直す
			if ( dbHelper.hasAccount() == false) {
				// Code 14 is queued only when the store has no account, and always ahead of 501,
				// so the batch is either [14, 501] or [501].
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
				// A new list is assigned so later additions never go into the list already handed
				// to startBatchComm.
				pendingCodes = new ArrayList<Integer>();
			}
			bannerLocked = false;
		}
	}
}
