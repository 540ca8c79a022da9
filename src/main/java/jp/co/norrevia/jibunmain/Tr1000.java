/*
 * The TR1000 screen mirrors TR0900 with its own ids and actions. It binds its banner views and key
 * TR1000_URL and shows the JPY/CH matched amount in the TR1000_DEPOSITS TextView. On resume it
 * batches request codes through a static list. Code 14 is added when the database handler has no
 * account, and 501 is always added. startBatchComm runs once, and then bannerLocked is cleared.
 * Its buttons open menu pages 153 and 154, the inherited top page, or banking service HTO, each
 * after logging a tap with labels 01 to 04.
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

public class Tr1000 extends WebInfoActivity {
	
	/**
	 * The code list is static and shared by all Tr1000 instances. onCreate creates a fresh list,
	 * and onResume swaps in a new one after each batch.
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
		
		this.setScreenId( "TR1000" );
		this.setContentView( R.layout.tr1000 );
		this.contentContainer = (ViewGroup)this.findViewById( R.id.BANNER_PROGUESS_AREA );
		this.errorBanner = (LinearLayout)this.findViewById( R.id.TR1000_BANNER_LAYOUT );
		this.webView = (WebView)this.findViewById( R.id.BANNER_WEBVIEW );
		this.pageKey = "TR1000_URL";
		
		// These inherited fields and statusView are the inputs to showMatchedAmount below, so they
		// must be assigned before that call.
		category = "JPY";
	    code = "CH";
	    this.statusView = (TextView) this.findViewById(R.id.TR1000_DEPOSITS);		// 対象定期預金残高情報:通貨単位つき
	    
	    pendingCodes = new ArrayList<Integer>();
	    showMatchedAmount(category, code, statusView);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	AnalyticsTracker.showScreen(this, this.getString(R.string.GA_SCREEN_NAME_TR1000));
    	StateStore dbHelper = AppState.getDbHandler();
    	
    	// The block is guarded by bannerLocked and by resultPending being false. Setting
    	// resultPending and clearing bannerLocked inside it keeps the batch from being sent again
    	// on the next resume.
    	if (this.bannerLocked && this.resultPending == false) {
			ScrollView sv = (ScrollView)this.findViewById(R.id.ScrollView01);
			sv.fullScroll(ScrollView.FOCUS_UP);		// スクロールさせる
			
        	// When the handler reports an account, code 14 is skipped and the batch sent is just
        	// [501].
        	if( !dbHelper.hasAccount() ) {
        		pendingCodes.add( 14 );
        	}
        	
	 		this.resultPending = true;
			AppState.setSession((ParamMap)null);
			
			pendingCodes.add(501);
			
			// With bannerLocked still true and 501 just added, this condition holds. The list is
			// handed over, and a new one replaces it so later additions do not touch the list that
			// was sent.
			if (bannerLocked && pendingCodes.size() != 0) {
	    		startBatchComm(pendingCodes, null, true);
	    		pendingCodes = new ArrayList<Integer>();
	    	}
			this.bannerLocked = false;
			
		}
    }
	// ↑このactivityで実装すべきActivity Lifecycle--------------------------------------
	
	public void onClickFixedDepositWithBettingTicketDetail(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1000_01));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1000_01));
		// Menu page 153 opens with the first title; the rate button below uses page 154 and the
		// second title.
		openMenuPage(153, getString(R.string.TR1000_WEBVIEW_TITLE01), true);
	}
	
	public void onClickFixedDepositWithBettingTicketRate(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1000_02));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1000_02));
		openMenuPage(154, getString(R.string.TR1000_WEBVIEW_TITLE02), true);
	}
	
	@Override
	public void onClickInternetBankingTop(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1000_03));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1000_03));
		// Adds the label 03 events, then the superclass handler performs the navigation.
		super.onClickInternetBankingTop(v);
	}
	
	public void onClickCreateFixedDepositWithBettingTicket(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR1000_04));
		AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR1000_04));
		// Opens the banking service with code HTO.
		openBankingService("HTO");
	}
}
