/*
 * Runs a screen in the application flow that offers two ways forward. The first button goes
 * through an external login (request 1875), and the second opens Ao0300 directly (request 1902).
 * onActivityResult dispatches on request code: a 1875 result either opens a static page or shows
 * an error. A 10001 result starts the communication request (1876) only when requestId2 is
 * non-empty, and a successful 1876 result chains on to Ao0300. The public static requestId2 and
 * attrInfoHash outlive any single instance. Nothing here sets them to a non-empty value, and
 * resetState, which Ao0300 also calls, clears them.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao0200 extends ApplicationFlowActivity {

    /**
     * Class-wide value, not per instance, so it survives this activity being recreated; case 10001
     * of onActivityResult treats the empty string as having no pending request.
     */
    public static String requestId2 = "";
    public static String pendingKey = "";
    public static String attrInfoHash = "";

    private void showErrorDialog(String message) {
        // The listener is empty, so OK only dismisses the dialog and the user stays on this
        // screen.
        new AlertDialog.Builder(this).setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE).setMessage(message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Clears the two values sent in the 1876 request bundle; pendingKey is left as it is.
     */
    public static void resetState() {
        requestId2 = "";
        attrInfoHash = "";
    }

    private void initScreen() {
        setScreenId("AO0200");
        setContentView(R.layout.ao0200);
        requestId = 0;
    }

    private void goBack() {
        resetState();
        // Result 1901 tells the caller the user backed out of this screen.
        setResult(1901);
        finish();
        // Called after finish(), matching openNextScreen, which applies its enter transition after
        // startActivityForResult.
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private void showStaticPage() {
        // Opens the URL the lifecycle manager returns for number 207, with an empty title and
        // false as the last flag.
        openLink(AppState.getLifecycleManager().getUrl(207), "", false);
    }

    private void openNextScreen() {
        startActivityForResult(new Intent(getApplicationContext(), Ao0300.class), 1902);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    private void launchRequestFlow() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQUEST_ID", requestId2);
        bundle.putString("attr_info_hash", attrInfoHash);
        // Request code 1876 routes the result back into the second case of onActivityResult, where
        // 0 continues to Ao0300.
        startCommActivity(1876, bundle);
    }

    private void startAuIdLogin() {
        openTimelineCategory(1875);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        String errorMessage;
        // Each inner switch either returns, or breaks with errorMessage set so control reaches the
        // shared showErrorDialog call after it.
        switch (requestCode) {
            case 1875:
                switch (resultCode) {
                    case -4:
                        setResult(5);
                        return;
                    case 0:
                        // With result 0, a data source value of "0" opens the static page instead
                        // of showing an error; any other value gives the common error message.
                        if (AppState.getDataSource().getValue().equals("0")) {
                            showStaticPage();
                            return;
                        } else {
                            errorMessage = getString(R.string.Cm0110_ERROR_MSG);
                            break;
                        }
                    default:
                        errorMessage = AppState.getResourceLoader().getSubtitle();
                        break;
                }
                showErrorDialog(errorMessage);
                return;
            case 1876:
                switch (resultCode) {
                    case -4:
                        setResult(5);
                        return;
                    case 0:
                        openNextScreen();
                        return;
                    default:
                        errorMessage = AppState.getResourceLoader().getSubtitle();
                        break;
                }
                showErrorDialog(errorMessage);
                return;
            case 10001:
                // An empty requestId2 makes this case return without looking at resultCode.
                if (!requestId2.equals("")) {
                    switch (resultCode) {
                        case 0:
                            launchRequestFlow();
                            return;
                        default:
                            errorMessage = getString(R.string.Cm0110_ERROR_MSG);
                            break;
                    }
                    showErrorDialog(errorMessage);
                    return;
                }
                return;
            default:
                // Request codes this screen does not launch, including 1902 from Ao0300, are left
                // to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    public void onClickAuIdLogin(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0200_ITEM_ID_01));
        startAuIdLogin();
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0200_ITEM_ID_03));
        goBack();
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0200_ITEM_ID_04));
        showCancelDialog();
    }

    public void onClickNonAuIdLogin(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0200_ITEM_ID_02));
        openNextScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        initScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // Key code 4 (back) is routed through onClickBack with a null view, so it logs the
            // same analytics event and returns 1901; key 84 (search) is consumed and ignored.
            case 4:
                onClickBack(null);
                return true;
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0200));
    }
}
