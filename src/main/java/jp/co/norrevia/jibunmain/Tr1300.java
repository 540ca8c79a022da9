/*
 * Shows a web-backed information screen for the banner page under TR1300_URL, with the matched JPY
 * amount for code SD. Taps lead to two in-app menu pages, the internet banking top and a banking
 * service entry, and each tap logs two analytics events before it navigates. onCreate sets the
 * inherited fields and resets the static targetCodes queue. Once per banner lock, onResume scrolls
 * to the top, queues 14 when no account is stored and then 501, and starts them as one batch.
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

public class Tr1300 extends WebInfoActivity {

    /**
     * Static queue shared by every instance; onCreate resets it, and it is replaced by an empty
     * list after each batch starts.
     */
    private static List<Integer> targetCodes;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        DebugLog.logEnter();
        super.onCreate( savedInstanceState );

        // Returns before setting any field when the app is not ready, and the home screen takes
        // over.
        if( AppState.isNotReady() ) {
            openHomeScreen();
            return;
        }

        setScreenId( "TR1300" );

        setContentView( R.layout.tr1300 );

        contentContainer = (ViewGroup)findViewById( R.id.BANNER_PROGUESS_AREA );
        errorBanner = (LinearLayout)findViewById( R.id.TR1300_BANNER_LAYOUT );
        webView = (WebView)findViewById( R.id.BANNER_WEBVIEW );

        pageKey = "TR1300_URL";

        category = "JPY";
        code = "SD";
        statusView = (TextView)findViewById( R.id.TR1300_DEPOSITS );

        targetCodes = new ArrayList<Integer>();
        showMatchedAmount( category, code, statusView );
    }


    @Override
    public void onResume() {

        super.onResume();
        AnalyticsTracker.showScreen( this, getString( R.string.GA_SCREEN_NAME_TR1300 ) );

        StateStore db = AppState.getDbHandler();

        // Runs once per lock, because resultPending is set inside and bannerLocked is cleared at
        // the end.
        if( bannerLocked && !resultPending ) {
            ScrollView svMainBody = (ScrollView)findViewById( R.id.ScrollView01 );
            svMainBody.fullScroll( ScrollView.FOCUS_UP );

            // Example: with no account the batch is [14, 501]; with an account it is [501].
            if( !db.hasAccount() ) {
                targetCodes.add( 14 );
            }

            // Marked pending before the batch starts, so an overlapping resume cannot queue it
            // again.
            resultPending = true;
            AppState.setSession( null );

            targetCodes.add( 501 );

            // Start the queued requests.
            if( bannerLocked && targetCodes.size() != 0 ) {
                startBatchComm( targetCodes, null, true );
                // Swapping in a new list keeps later codes out of the list already handed to
                // startBatchComm.
                targetCodes = new ArrayList<Integer>();
            }

            bannerLocked = false;
        }
    }

    public void onClickStepUpDepositDetail( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1300_01 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1300_01 ) );

        openMenuPage( 119, getString( R.string.TR1300_WEBVIEW_TITLE01 ), true );
    }


    public void onClickStepUpDepositInterestRate( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1300_02 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1300_02 ) );

        openMenuPage( 120, getString( R.string.TR1300_WEBVIEW_TITLE02 ), true );
    }


    /**
     * Overrides the inherited handler only to add analytics; super still performs the navigation.
     */
    @Override
    public void onClickInternetBankingTop( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1300_03 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1300_03 ) );

        super.onClickInternetBankingTop( v );
    }


    public void onClickStartTrade( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1300_04 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1300_04 ) );

        openBankingService( "CDS" );
    }

}
