/*
 * The TR1100 screen offers a static launcher that starts it for a result. The launcher uses the
 * page-transition start method of BaseActivity or BaseCommActivity when the caller is one of
 * those, and the platform call otherwise. The screen binds its banner views and key TR1100_URL. On
 * resume it runs the same one-time refresh as its siblings: scroll up, clear the session,
 * openTimelineCategory(501). Its buttons log a tap, then open menu pages 155 to 157, open banking
 * service FCM or FRM, or defer to the inherited top-page and AI foreign-currency handlers.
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

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.session.AppState;

public class Tr1100 extends WebInfoActivity {
	
	
	/** 呼び出し元の種類に応じた方法で本画面を起動する。 */
	public static void startForResult(Activity activity, int code, int requestCode) {
		// The intent is built on the application context, not on the calling activity.
		Intent intent = new Intent(activity.getApplicationContext(), Tr1100.class);
		// BaseActivity is checked before BaseCommActivity, so an activity that is an instance of
		// both takes the first path. Both pass code and requestCode together. The fallback passes
		// code as the platform request code and does not use requestCode.
		if(activity instanceof BaseActivity) {
			((BaseActivity) activity).startActivityForResultWithPageTran(intent, code, requestCode);
		} else if(activity instanceof BaseCommActivity) {
			((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, code, requestCode);
		} else {
			// 標準にフォールバック
			activity.startActivityForResult(intent, code);
		}
	}
	
	// ↓このactivityで実装すべきActivity Lifecycle--------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
		DebugLog.logEnter();
		
		super.onCreate(savedInstanceState);
		
		// On the not-ready path the home screen opens and onCreate returns before the layout and
		// inherited view fields are set.
		if ( AppState.isNotReady() ) {
			this.openHomeScreen();
			return;
		}
		
		this.setScreenId( "TR1100" );
		this.setContentView( R.layout.tr1100 );
		this.contentContainer = (ViewGroup)this.findViewById( R.id.BANNER_PROGUESS_AREA );
		this.errorBanner = (LinearLayout)this.findViewById( R.id.TR1100_BANNER_LAYOUT );
		this.webView = (WebView)this.findViewById( R.id.BANNER_WEBVIEW );
		this.pageKey = "TR1100_URL";
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	 AnalyticsTracker.showScreen(this, this.getString(R.string.GA_SCREEN_NAME_TR1100));
    	
    	// This runs once per setting of bannerLocked. resultPending is raised before
    	// openTimelineCategory(501), and bannerLocked is dropped after it, so repeat resumes skip
    	// it.
    	if (this.bannerLocked && this.resultPending == false) {
			final ScrollView sv = (ScrollView)this.findViewById(R.id.ScrollView01);
			sv.fullScroll(ScrollView.FOCUS_UP);		// スクロールさせる
	 		this.resultPending = true;
			AppState.setSession((ParamMap)null);
			this.openTimelineCategory(501);
			this.bannerLocked = false;
		}
    }
	// ↑このactivityで実装すべきActivity Lifecycle--------------------------------------
	
	public void onClickForeignDepositReserveDetail(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_01));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_01));
		// The three detail buttons differ only in page number, title and label: 155 with title 01,
		// 156 with 02 and 157 with 03.
		this.openMenuPage(155, getString(R.string.TR1100_WEBVIEW_TITLE01), true);
	}
	
	public void onClickForeignDepositReserveRate(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_02));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_02));
		this.openMenuPage(156, getString(R.string.TR1100_WEBVIEW_TITLE02), true);
	}
	
	public void onClickForeignDepositReserveCommission(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_03));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_03));
		this.openMenuPage(157, getString(R.string.TR1100_WEBVIEW_TITLE03), true);
	}
	
	public void onClickOpenForeignDeposit(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_05));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_05));
		// Opening a deposit logs label 05 and uses banking service code FCM. The start-trade
		// button below logs label 07 and uses FRM.
		openBankingService("FCM");
	}
	
	@Override
	public void onClickInternetBankingTop(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_06));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_06));
		// Only the label 06 analytics are screen-specific; the superclass handler performs the
		// navigation.
		super.onClickInternetBankingTop(v);
	}
	
	public void onClickStartTrade(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_07));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_07));
		openBankingService("FRM");
	}

	@Override
	public void onClickAiForeignCurrency(final View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1100_04));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1100_04));
    	// This handler sends two tap events: an internal one with label 04, and then one under the
    	// external-transition category with the AI foreign-site label. It then hands off to the
    	// superclass.
    	AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_SITE_AIFOREIGN_05));
		super.onClickAiForeignCurrency(v);
	}
}
