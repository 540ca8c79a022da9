/*
 * Shows a web-backed information screen for the banner page under TR1500_URL, without the amount
 * display or request queue that the sibling screens use. On the first resume after the banner is
 * locked, it scrolls to the top and calls openTimelineCategory with 501 directly. The about link
 * opens an in-app menu page, and the register link opens an external URL looked up by code 182.
 * Each of these two handlers logs an internal-external event, a select-content event and an extra
 * external-transition event.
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
import jp.co.norrevia.jibunmain.session.AppState;

public class Tr1500 extends WebInfoActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        DebugLog.logEnter();
        super.onCreate( savedInstanceState );

        // Returns before the layout or any field is set when the app is not ready.
        if( AppState.isNotReady() ) {
            openHomeScreen();
            return;
        }

        setScreenId( "TR1500" );

        setContentView( R.layout.tr1500 );

        contentContainer = (ViewGroup)findViewById( R.id.BANNER_PROGUESS_AREA );
        errorBanner = (LinearLayout)findViewById( R.id.TR1500_BANNER_LAYOUT );
        webView = (WebView)findViewById( R.id.BANNER_WEBVIEW );

        pageKey = "TR1500_URL";
    }


    @Override
    public void onResume() {

        super.onResume();
        AnalyticsTracker.showScreen( this, getString( R.string.GA_SCREEN_NAME_TR1500 ) );

        // The flags let this block run once: resultPending is set inside and bannerLocked is
        // cleared at its end.
        if( bannerLocked && !resultPending ) {
            ScrollView svMainBody = (ScrollView)findViewById( R.id.ScrollView01 );
            svMainBody.fullScroll( ScrollView.FOCUS_UP );

            resultPending = true;
            AppState.setSession( null );

            // Only one code is requested, so it goes straight to openTimelineCategory with no list
            // or batch call.
            openTimelineCategory( 501 );

            bannerLocked = false;
        }
    }


    public void onClickAboutBoatRace( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1500_01 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1500_01 ) );
        // An extra event under the external-transition category, added on top of the shared
        // internal-external pair.
        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_SITE_TR1500_01 ) );

        openMenuPage( 181, getString( R.string.TR1500_WEBVIEW_TITLE01 ), true );
    }


    public void onClickRegist( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1500_02 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1500_02 ) );
        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_SITE_TR1500_02 ) );

        // getUrl is used here, unlike the findUrl lookup in Tr1200, and its result goes straight
        // to openExternalUrl.
        String url = AppState.getLifecycleManager().getUrl( 182 );
        openExternalUrl( url );
    }
}
