/*
 * Shows a web-backed information screen for the banner page under TR1400_URL, with the matched JPY
 * amount for code SD. Taps open two in-app menu pages, the internet banking top or the banking
 * service entry CDC, and each tap logs a tap event and a select-content event first. onCreate
 * fills the inherited view fields and resets the static targetCodes queue before onResume uses it.
 * On the first resume after the banner is locked, onResume scrolls up, queues 14 if no account is
 * stored, always adds 501, and starts the batch.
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

public class Tr1400 extends WebInfoActivity {

    /**
     * Static, so all instances share it; it is emptied in onCreate and replaced after each batch.
     */
    private static List<Integer> targetCodes;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        DebugLog.logEnter();
        super.onCreate( savedInstanceState );

        // The early return leaves every field unset, so the rest of onCreate runs only when the
        // app is ready.
        if( AppState.isNotReady() ) {
            openHomeScreen();
            return;
        }

        setScreenId( "TR1400" );

        setContentView( R.layout.tr1400 );

        contentContainer = (ViewGroup)findViewById( R.id.BANNER_PROGUESS_AREA );
        errorBanner = (LinearLayout)findViewById( R.id.TR1400_BANNER_LAYOUT );
        webView = (WebView)findViewById( R.id.BANNER_WEBVIEW );

        pageKey = "TR1400_URL";
        category = "JPY";
        code = "SD";
        statusView = (TextView)findViewById( R.id.TR1400_DEPOSITS );

        targetCodes = new ArrayList<Integer>();
        showMatchedAmount( category, code, statusView );
    }


    @Override
    public void onResume() {

        super.onResume();
        AnalyticsTracker.showScreen( this, getString( R.string.GA_SCREEN_NAME_TR1400 ) );

        StateStore db = AppState.getDbHandler();

        // resultPending is set and bannerLocked cleared inside, so this block runs once until
        // those flags are reset elsewhere.
        if( bannerLocked && !resultPending ) {
            ScrollView svMainBody = (ScrollView)findViewById( R.id.ScrollView01 );
            svMainBody.fullScroll( ScrollView.FOCUS_UP );

            // Example: no stored account gives [14, 501]; an existing account gives [501].
            if( !db.hasAccount() ) {
                targetCodes.add( 14 );
            }

            // Set before any request starts, so a second resume during the wait does not start
            // another batch.
            resultPending = true;
            AppState.setSession( null );

            targetCodes.add( 501 );

            if( bannerLocked && targetCodes.size() != 0 ) {
                startBatchComm( targetCodes, null, true );
                // A new list means the one given to startBatchComm is not appended to again.
                targetCodes = new ArrayList<Integer>();
            }

            bannerLocked = false;
        }
    }

    public void onClickSwitchDepositDetail( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1400_01 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1400_01 ) );

        openMenuPage( 121, getString( R.string.TR1400_WEBVIEW_TITLE01 ), true );
    }


    public void onClickSwitchDepositInterestRate( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1400_02 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1400_02 ) );

        openMenuPage( 122, getString( R.string.TR1400_WEBVIEW_TITLE02 ), true );
    }


    /**
     * Adds analytics, then leaves the navigation itself to the inherited handler.
     */
    @Override
    public void onClickInternetBankingTop( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1400_03 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1400_03 ) );

        super.onClickInternetBankingTop( v );
    }


    public void onClickStartTrade( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1400_04 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1400_04 ) );

        openBankingService( "CDC" );
    }

}
