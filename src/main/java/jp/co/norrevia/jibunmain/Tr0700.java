/*
 * A WebInfoActivity screen with id TR0700 binds its banner area, error banner and WebView and sets
 * the page key TR0700_URL. It offers three buttons, and each handler sends a tap event and a
 * select-content event to AnalyticsTracker before it navigates. The first opens a menu page, the
 * second defers to the inherited top-page handler, and the third opens a banking service. onResume
 * sends a screen view. While the inherited bannerLocked flag is set and resultPending is clear, it
 * also scrolls to the top, clears the session and calls openTimelineCategory(501).
 */
package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.session.AppState;

public class Tr0700 extends WebInfoActivity {
	
	
	// ↓このactivityで実装すべきActivity Lifecycle--------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		
		super.onCreate(savedInstanceState);
		
		// When the app state is not ready, the screen hands off to the home screen and returns
		// before setContentView, so none of the view fields below are assigned.
		if ( AppState.isNotReady() ) {
			this.openHomeScreen();
			return;
		}
		
		this.setScreenId( "TR0700" );
		this.setContentView( R.layout.tr0700 );
		this.contentContainer = (ViewGroup)this.findViewById( R.id.BANNER_PROGUESS_AREA );
		this.errorBanner = (LinearLayout)this.findViewById( R.id.TR0700_BANNER_LAYOUT );
		this.webView = (WebView)this.findViewById( R.id.BANNER_WEBVIEW );
		this.pageKey = "TR0700_URL";
		
		List<Integer> requestCodes = new ArrayList<Integer>();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	AnalyticsTracker.showScreen(this, this.getString(R.string.GA_SCREEN_NAME_TR0700));
    	
    	// This block runs only while bannerLocked is true and resultPending is false.
    	// resultPending is set before the request and bannerLocked is cleared after it, so later
    	// resumes skip the block.
    	if (this.bannerLocked && this.resultPending == false) {
			ScrollView sv = (ScrollView)this.findViewById(R.id.ScrollView01);
			// The scroll view is reset to its top before the timeline request is made.
			sv.fullScroll(ScrollView.FOCUS_UP);		// スクロールさせる
	 		this.resultPending = true;
			AppState.setSession((ParamMap)null);
			this.openTimelineCategory(501);
			this.bannerLocked = false;
		}
    }
	// ↑このactivityで実装すべきActivity Lifecycle--------------------------------------
	
	
	// ↓スタートページのボタンイベントハンドラ-------------------------------------
	public void onClickAutomaticPaymentDetail( View v ) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0700_01));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0700_01));
		// Opens menu page 130 with this screen's first WebView title and true as the third
		// argument. The label 01 events above are sent first, so the tap is recorded before the
		// screen changes.
		openMenuPage(130, getString(R.string.TR0700_WEBVIEW_TITLE01), true);
	}
	
	@Override
	public void onClickInternetBankingTop(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0700_02));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0700_02));
		// Only the label 02 analytics are specific to this screen; the navigation itself is left
		// to the WebInfoActivity handler.
		super.onClickInternetBankingTop(v);
	}
	// ↑スタートページのボタンイベントハンドラ-------------------------------------
	
	public void onClickStartTrade(View v) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0700_03));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0700_03));
		// Opens the banking service with code ACR after the label 03 events are sent.
		openBankingService("ACR");
	}

}
