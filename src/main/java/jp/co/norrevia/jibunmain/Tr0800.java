/*
 * The TR0800 screen binds the same banner views and page key pattern as its sibling screens and
 * runs the same one-time refresh on resume: scroll to the top, clear the session,
 * openTimelineCategory(501). Its two buttons log their taps under the internal-external transition
 * category. One opens menu page 140 inside the app. The other opens transition 150 through
 * openUrlInAnyApp.
 */
package jp.co.norrevia.jibunmain;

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

public class Tr0800 extends WebInfoActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		
		super.onCreate(savedInstanceState);
		
		// If the app is not ready, the home screen is opened and onCreate returns before any
		// layout or field is set.
		if ( AppState.isNotReady() ) {
			this.openHomeScreen();
			return;
		}
		
		this.setScreenId( "TR0800" );
		this.setContentView( R.layout.tr0800 );
		this.contentContainer = (ViewGroup)this.findViewById( R.id.BANNER_PROGUESS_AREA );
		this.errorBanner = (LinearLayout)this.findViewById( R.id.TR0800_BANNER_LAYOUT );
		this.webView = (WebView)this.findViewById( R.id.BANNER_WEBVIEW );
		this.pageKey = "TR0800_URL";
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	AnalyticsTracker.showScreen(this, this.getString(R.string.GA_SCREEN_NAME_TR0800));
    	
    	// resultPending is set true and bannerLocked is cleared within the block, so it runs once
    	// until bannerLocked is set again.
    	if (this.bannerLocked && this.resultPending == false) {
			ScrollView sv = (ScrollView)this.findViewById(R.id.ScrollView01);
			sv.fullScroll(ScrollView.FOCUS_UP);		// スクロールさせる
	 		this.resultPending = true;
			AppState.setSession((ParamMap)null);
			this.openTimelineCategory(501);
			this.bannerLocked = false;
		}
    }
    
    public void onClickAboutBoatRace(View v) {
    	DebugLog.logEnter();
    	AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0800_01));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0800_01));
    	// Analytics use the internal-external category and link parameter with label 01, then menu
    	// page 140 opens with the first WebView title.
    	this.openMenuPage(140, getString(R.string.TR0800_WEBVIEW_TITLE01), true);
    }
    
    public void onClickRegist(View v) {
    	DebugLog.logEnter();
    	AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION), this.getString(R.string.GA_ACTION_TAP), this.getString(R.string.GA_LABEL_TR0800_02));
    	AnalyticsTracker.logSelectContent(this.getString(R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK), this.getString(R.string.GA_LABEL_TR0800_02));
		// Transition 150 is looked up from the lifecycle manager, and its result goes to
		// openUrlInAnyApp rather than to openMenuPage.
		this.openUrlInAnyApp(AppState.getLifecycleManager().getTransition(150));
    }
}
