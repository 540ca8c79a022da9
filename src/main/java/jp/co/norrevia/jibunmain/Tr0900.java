/*
 * The TR0900 screen binds its banner views and page key, then fills a deposit TextView through
 * showMatchedAmount with category JPY and code CH. On resume, while bannerLocked is set and
 * resultPending is clear, it scrolls to the top and clears the session. It also gathers request
 * codes in a static list and hands them to startBatchComm in one call: 14 only when no account is
 * stored, then always 501. Four buttons log a tap, then open menu page 151 or 152, defer to the
 * inherited top-page handler, or open banking service TO1.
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
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.session.AppState;

public class Tr0900 extends WebInfoActivity {
	
	/**
	 * Holds the request codes that onResume gathers for a single startBatchComm call. The field is
	 * static, so every Tr0900 instance shares it, and each onCreate replaces it with a new empty
	 * list.
	 */
	private static List<Integer> pendingCodes;
	
	// ↓このactivityで実装すべきActivity Lifecycle--------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		
		super.onCreate(savedInstanceState);
		
		if ( AppState.isNotReady() ) {
			this.openHomeScreen();
			return;
		}
		
		this.setScreenId( "TR0900" );
		this.setContentView( R.layout.tr0900 );
		this.contentContainer = (ViewGroup)this.findViewById( R.id.BANNER_PROGUESS_AREA );
		this.errorBanner = (LinearLayout)this.findViewById( R.id.TR0900_BANNER_LAYOUT );
		this.webView = (WebView)this.findViewById( R.id.BANNER_WEBVIEW );
		this.pageKey = "TR0900_URL";
		
		// category and code are inherited fields that showMatchedAmount reads together with
		// statusView at the end of onCreate. statusView is looked up first so that call has its
		// target TextView.
		category = "JPY";
	    code = "CH";
	    this.statusView = (TextView) this.findViewById(R.id.TR0900_DEPOSITS);		// 対象定期預金残高情報:通貨単位つき
		
		// The list must exist before onResume adds to it. If the not-ready path returned early
		// above, it keeps whatever list an earlier instance left.
		pendingCodes = new ArrayList<Integer>();
		showMatchedAmount(category, code, statusView);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	AnalyticsTracker.showScreen(this, this.getString(R.string.GA_SCREEN_NAME_TR0900));
    	StateStore dbHelper = AppState.getDbHandler();
    	
    	if (this.bannerLocked && this.resultPending == false) {
			ScrollView sv = (ScrollView)this.findViewById(R.id.ScrollView01);
			sv.fullScroll(ScrollView.FOCUS_UP);		// スクロールさせる
			
        	// Code 14 is queued only when the database handler reports no account. The batch is
        	// then [14, 501]; otherwise it is [501].
        	if( !dbHelper.hasAccount() ) {
        		pendingCodes.add( 14 );
        	}
        	
	 		this.resultPending = true;
			AppState.setSession((ParamMap)null);
			
			pendingCodes.add(501);
			
			// bannerLocked is still true here and the list holds at least 501, so the batch
			// starts. The list is then replaced rather than cleared, so the list passed to
			// startBatchComm is not changed by this class afterwards.
			if (bannerLocked && pendingCodes.size() != 0) {
	    		startBatchComm(pendingCodes, null, true);
	    		pendingCodes = new ArrayList<Integer>();
	    	}
			this.bannerLocked = false;
		}
    }
	// ↑このactivityで実装すべきActivity Lifecycle--------------------------------------
	
	public void onClickFixedDepositWithBigDetail(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0900_01));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0900_01));
		// Menu page 151 opens with the first WebView title; pages 151 and 152 differ only in page
		// number, title and label.
		openMenuPage(151, getString(R.string.TR0900_WEBVIEW_TITLE01), true);
	}
	
	public void onClickFixedDepositWithBigRate(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0900_02));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0900_02));
		openMenuPage(152, getString(R.string.TR0900_WEBVIEW_TITLE02), true);
	}
	
	@Override
	public void onClickInternetBankingTop(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0900_03));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0900_03));
		// Only the label 03 analytics are added; navigation is left to the superclass.
		super.onClickInternetBankingTop(v);
	}
	
	public void onClickCreateFixedDepositWithBig(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0900_04));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0900_04));
		// Opens the banking service with code TO1 after the label 04 events are sent.
		openBankingService("TO1");
	}
}
