/*
 * Shows a web-backed information screen for the banner page under key TR1200_URL, with the matched
 * JPY amount for code CH, and routes three taps: an in-app menu page, a dialog that launches
 * another installed app, and a banking service entry. onCreate sets the inherited view and key
 * fields and must run before onResume. On the first qualifying resume, onResume queues request
 * codes in the shared static targetCodes list and hands them to startBatchComm. LaunchAppDialog
 * resolves the target package at tap time and opens a looked-up URL when no launch intent exists.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class Tr1200 extends WebInfoActivity {

    /**
     * Static, so every instance of this screen shares one queue; onCreate resets it, and onResume
     * swaps it for an empty list once a batch starts.
     */
    private static List<Integer> targetCodes;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        DebugLog.logEnter();
        super.onCreate( savedInstanceState );

        // When the app is not ready, control passes to the home screen and the method returns
        // before the layout or any field below is set.
        if( AppState.isNotReady() ) {
            openHomeScreen();
            return;
        }

        setScreenId( "TR1200" );

        setContentView( R.layout.tr1200 );

        contentContainer = (ViewGroup)findViewById( R.id.BANNER_PROGUESS_AREA );
        errorBanner = (LinearLayout)findViewById( R.id.TR0200_BANNER_LAYOUT );
        webView = (WebView)findViewById( R.id.BANNER_WEBVIEW );

        pageKey = "TR1200_URL";

        category = "JPY";
        code = "CH";
        statusView = (TextView)findViewById( R.id.TR1200_DEPOSITS );

        targetCodes = new ArrayList<Integer>();
        showMatchedAmount( category, code, statusView );
    }


    @Override
    public void onResume() {

        super.onResume();
        AnalyticsTracker.showScreen( this, getString( R.string.GA_SCREEN_NAME_TR1200 ) );

        StateStore db = AppState.getDbHandler();

        // The block runs once per lock: resultPending is set inside and bannerLocked is cleared
        // last, so later resumes skip it until those flags change elsewhere.
        if( bannerLocked && !resultPending ) {
            ScrollView svMainBody = (ScrollView)findViewById( R.id.ScrollView01 );
            svMainBody.fullScroll( ScrollView.FOCUS_UP );

            // Example: with no stored account the batch is [14, 501]; with one it is just [501].
            if( !db.hasAccount() ) {
                targetCodes.add( 14 );
            }

            // Set before the batch starts, so a resume while results are pending cannot queue a
            // second batch.
            resultPending = true;
            AppState.setSession( null );

            targetCodes.add( 501 );

            // Start the queued requests.
            if( bannerLocked && targetCodes.size() != 0 ) {
                startBatchComm( targetCodes, null, true );
                // A fresh list keeps later additions out of the one already passed to
                // startBatchComm.
                targetCodes = new ArrayList<Integer>();
            }

            bannerLocked = false;
        }
    }


    public void onClickBigTotoDetail( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1200_01 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1200_01 ) );

        openMenuPage( 178, getString( R.string.TR1200_WEBVIEW_TITLE01 ), true );
    }


    public void onClickJibunToto( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1200_02 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1200_02 ) );

        // launchApp uses the attached activity for either of these values when it was left null.
        LaunchAppDialog launchApp = new LaunchAppDialog();
        launchApp.setContext( getApplicationContext() );
        launchApp.setHost( this );
        launchApp.show( getFragmentManager() , "" );
    }


    public static class LaunchAppDialog extends DialogFragment {

        private Context context;
        private BaseActivity host;


        private void launchApp() {

            String pkg = AppState.getHelper().getTargetPackageName();
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher entry, and that selects the URL fallback.
            PackageManager manager = ( context != null ? context : getActivity() ).getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage( pkg );
            // Otherwise pkg is reused to hold the URL looked up for code 179, which the host
            // activity opens externally.
            if( intent != null ) {
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity( intent );
            } else {
                // Open the fallback URL if the target application is not installed.
                pkg = lookupText( 179 );
                ( host != null ? host : (BaseActivity)getActivity() ).openExternalUrl( pkg );
            }
        }


        public void setContext( Context context ) {
            this.context = context;
        }


        public void setHost( BaseActivity host ) {
            this.host = host;
        }


        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState ) {

            DebugLog.logEnter();

            Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setTitle( R.string.TR1200_JIBUNTOTO_TITLE );
            builder.setMessage( R.string.TR1200_JIBUNTOTO_MSG );
            // The OK label sits on the negative button and is the only choice that calls
            // launchApp; the Cancel label on the positive button only logs.
            builder.setNegativeButton( R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {

                    DebugLog.logEnter();

                    launchApp();
                }
            } );
            builder.setPositiveButton( R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {

                    DebugLog.logEnter();

                    /* Do nothing. */
                }
            } );
            builder.setCancelable( true );
            Dialog dialog = builder.create();

            return dialog;
        }
    }


    public void onClickStartTrade( View v ) {

        DebugLog.logEnter();

        AnalyticsTracker.trackEvent( this, getString( R.string.GA_CATEGORY_INTERNAL_EXTERNAL_TRANSITION ),
                getString( R.string.GA_ACTION_TAP ),
                getString( R.string.GA_LABEL_TR1200_03 ) );
        AnalyticsTracker.logSelectContent( getString( R.string.CUSTOM_PARAM_EXTERNAL_INTERNAL_LINK ),
                getString( R.string.GA_LABEL_TR1200_03 ) );

        openBankingService( "TO2" );
    }


    /**
     * Static so the static nested dialog can call it without an activity; returns what findUrl
     * gives for the code, with 0 as its second argument.
     */
    private static String lookupText( int code ) {

        DebugLog.logEnter();

        return AppState.getLifecycleManager().findUrl( code, 0 );
    }
}
