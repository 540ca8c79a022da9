package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.ContactRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.SessionTimer;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Base activity with helpers for server communication, dialogs and page transitions.
 */
public class BaseCommActivity extends androidx.fragment.app.FragmentActivity implements NoticeDialogFragment.NoticeDialogListener {

    /**
     * Compared with resumeScreenFlow() to decide whether a timeline result stops here.
     */
    protected static final String timelineClassName = TimelineRootActivity.class.getSimpleName();
    protected boolean resumable = true;
    /**
     * Empty until openExternalUrl() sets it, so every equals() check in setPageTran fails and the
     * activity finishes.
     */
    private String screenId2 = "";

    /* ------ GENERAL INTERFACES ----------------------------------------------------------- */

    /**
     * Handles dismissal of an error dialog.
     * @param dialog the dialog
     * @param ifId interface ID
     * @param result resultCode
     */
    private void onErrorDialogDismissed(final DialogInterface dialog, final int ifId, final int result) {
        DebugLog.logEnter();
        switch (ifId) {
            // Interface 13 is the exit request: any dismissal of its error ends this screen with
            // 9002.
            case 13:
                setResult(9002);
                finish();
                break;
            case 6001:
                // do nothing.
                break;
            case 1867:
                // do nothing.
                break;
            case 1868:
                // do nothing.
                break;
            default:
                // Other interfaces finish with 80 only when the result was -1; -2 and -3 leave the
                // screen open.
                if (result != -1) {
                    break;
                }
                setResult(80);
                finish();
                break;
        }
    }

    /**
     * Finishes with the given result code unless this screen is the one the code returns to.
     */
    private void setPageTran(int resCode) {
        // Result codes travel back through each activity until one whose resumeScreenFlow()
        // matches the target; that one stays open.
        switch (resCode) {
            case 80:
            case 9002:
                if (!resumeScreenFlow().equals("LO0100")) {
                    setResult(resCode);
                    finish();
                }
                break;
            case 121:
            case 9001:
                if (!resumeScreenFlow().equals(timelineClassName)) {
                    setResult(resCode);
                    finish();
                }
                break;
            case 9101:
                if (!resumeScreenFlow().equals("EC0100")) {
                    setResult(resCode);
                    finish();
                }
                break;
            case 9401:
                // The target screen is read from AppState at the time the result arrives, not when
                // the flow started.
                if (!resumeScreenFlow().equals(AppState.getCallbacks().getScreenId())) {
                    setResult(resCode);
                    finish();
                }
                break;
            case 2:
            // Codes 2 and 9501 always finish, with no screen check.
            case 9501:
                setResult(resCode);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog buildDialog(final DialogFragment dialogFragment, final AlertDialog.Builder builder) {
        NoticeDialogFragment d = (NoticeDialogFragment) dialogFragment;
        int formId = d.getFormId();
        int diagId = d.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));
        switch (formId) {
            case 2004:
                break;
            default:
                DebugLog.logEnterFormat(String.format("invalid form id"));
                break;
        }
        // Returning null leaves the NoticeDialogFragment to build its own dialog.
        return null;
    }

    /* ------ Start activities -------------------------------------------------------------- */
    /**
     * Show an error dialog for a communication result.
     * @param ifId Interface ID
     * @param result Result code of communication
     */
    protected void startTimelineScreen(int ifId, int result){
        DebugLog.logEnter();
        final String title = getString(R.string.ERROR);
        final String defaultMessage = getString(R.string.Cm0110_ERROR_MSG);
        String msg = defaultMessage;

        // Results -1 to -3 use the message from the resource loader; any other result shows the
        // default text.
        switch (result) {
            case -3:
            case -2:
            case -1:
                msg = AppState.getResourceLoader().getSubtitle();
                break;
            default:
                // do nothing.
        }

        final AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                onErrorDialogDismissed(dialog, ifId, result);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DebugLog.logEnter();
                onErrorDialogDismissed(dialogInterface, ifId, result);
            }
        });
        // Cancel (back or outside tap) runs the same handler as OK, so both paths always end the
        // same way.
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.BackKeyListener());
        builder.show();
    }

    /**
     * Start asynchronous communication with the server.
     *
     * @param ifId interface ID
     * @param bundle Bundle; its extras are added to the intent.
     */
    protected void startCommActivity(int ifId, Bundle bundle) {
        DebugLog.logEnter();
        startCommActivity(ifId, bundle, false);
    }

    /**
     * Start asynchronous communication with the server.
     * @param ifId interface ID
     * @param bundle Bundle; its extras are added to the intent.
     * @param onAbsoluteError passed as ON_ABSOLUTE_ERROR
     */
    protected void startCommActivity(int ifId, Bundle bundle, boolean onAbsoluteError) {
        DebugLog.logEnter();
        int status = RequestStatus.getStatus();
        // Requests are started only when the status is -1; otherwise the call does nothing and no
        // result arrives.
        if (status == -1) {
            Intent it = new Intent(getApplicationContext(), CommActivity.class);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            it.putExtra("IF_ID", ifId);
            it.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);
            startActivityForResult(it, ifId);
        }
    }

    // DialogListener callback methods.
    @Override
    public void onDialogDestroyed(DialogFragment dialogFragment) {
        // do nothing.
    }

    /**
     * Perform transition between uses of application pages.
     * @param intent of Activity of transition destination
     * @param pageTran page transition
     */
    public void startActivityWithPageTran(final Intent intent, final int pageTran) {
        intent.putExtra("PageTran", pageTran);
        startActivity(intent);
        // Called after startActivity so the transition override applies to the activity just
        // launched.
        ActivityTransition.overrideEnterTransition(this, pageTran);
    }

    /**
     * Perform transition between uses of application pages.
     * @param intent of Activity of transition destination
     * @param reqCode Request Code
     * @param pageTran Page transition
     */
    public void startActivityForResultWithPageTran(final Intent intent, final int reqCode, final int pageTran) {
        intent.putExtra("PageTran", pageTran);
        startActivityForResult(intent, reqCode);
        ActivityTransition.overrideEnterTransition(this, pageTran);
    }

    public void startActivityForResultWithType(final Intent intent, final int reqCode, final int pageTran) {
        startActivityForResultWithPageTran(intent, reqCode, pageTran);
    }

    /** Open URL.
     * @param url URL
     * @param buttonCaption The title of the button.
     * @param showiMode flag passed to the web view. */
    protected void openLink(String url,String buttonCaption,boolean showiMode){
        // External URLs leave the app; others open in the in-app web view and report back as
        // request code 10001.
        if (AppState.getHelper().opensOutside(url)) {
            openUrlInAnyApp(url);
        } else {
            Br0100.launch(this, buttonCaption, url, showiMode, 10001);
        }
    }
    /**
     * Start batch communication with the server.
     * @param ifList list of interfaces to use in the batch request
     * @param bundle Bundle; its extras are added to the intent.
     * @param onErrorResume passed as ON_ERROR_RESUME
     */
    protected void startBatchComm(List<Integer> ifList, Bundle bundle, boolean onErrorResume) {
        startBatchCommActivity(ifList, bundle, onErrorResume, false);
    }

    /**
     * Start batch communication.
     *
     * @param ifList list of interfaces to use in the batch request
     * @param bundle Bundle; its extras are added to the intent.
     * @param onErrorResume passed as ON_ERROR_RESUME
     * @param onAbsoluteError passed as ON_ABSOLUTE_ERROR
     */
    protected void startBatchCommActivity(List<Integer> ifList,
                                          Bundle bundle,
                                          boolean onErrorResume,
                                          boolean onAbsoluteError) {

        DebugLog.logEnter();
        if (null == ifList || ifList.size() <= 0) {
            return;
        }
        final int status = RequestStatus.getStatus();
        final int[] ifIds = new int[ifList.size()];
        for (int i = 0; i < ifList.size(); i++) {
            ifIds[i] = ifList.get(i);
        }
        if (status == -1) {
            Intent it = new Intent(getApplicationContext(), BatchCommActivity.class);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            it.putExtra("IF_ID", ifIds);
            it.putExtra("ON_ERROR_RESUME", onErrorResume);
            it.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);
            startActivityForResult(it, 900);
        }
    }
    /**
     * Start asynchronous communication with the server.
     *
     * @param ifId interface ID
     */
    protected void startCommNoData(int ifId) {
        DebugLog.logEnter();
        startCommActivity(ifId, null);
    }

    /**
     * Callback be notified that the dialog was cancelled.
     * @param dialogFragment Dialog that was processed
     */
    @Override
    public void onDialogCancelled(final DialogFragment dialogFragment) {
        NoticeDialogFragment d = (NoticeDialogFragment) dialogFragment;
        int formId = d.getFormId();
        int diagId = d.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        switch (formId) {
            case 2004:
                switch (diagId) {
                    // Form 2004 dialog 113 is the resume prompt from onResume; cancelling or
                    // declining drops the pending launch.
                    case 113:
                        St0100.resetLaunchState();
                        d.dismiss();
                        break;
                    default:
                        break;
                }
                break;
            default:
                DebugLog.logEnterFormat(String.format("invalid form id"));
                break;
        }
    }
    /**
     * Sets the screen ID returned by resumeScreenFlow().
     * @param screenId screen ID
     */
    protected void openExternalUrl(String screenId) {
        screenId2 = screenId;
    }

    public void setScreenId(String screenId) {
        openExternalUrl(screenId);
    }

    /**
     * Callback be notified after the negative button was clicked.
     * @param dialogFragment Dialog that was processed
     */
    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
        NoticeDialogFragment d = (NoticeDialogFragment) dialogFragment;
        int formId = d.getFormId();
        int diagId = d.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        switch (formId) {
            case 2004:
                switch (diagId) {
                    case 113:
                        St0100.resetLaunchState();
                        d.dismiss();
                        break;
                    default:
                        break;
                }
                break;
            default:
                DebugLog.logEnterFormat(String.format("invalid form id"));
                break;
        }
    }

    /**
     * Launches an intent and finishes the current activity.
     * @param intent the intent
     */
    protected void launchIntentAndFinish(Intent intent) {
        DebugLog.logEnter();
        St0100.resetLaunchState();
        startActivity(intent);
        setResult(2);
        finish();
    }

    /**
     * Open the application URL in any application.
     * @param url application URL which want to show
     */
    public void openUrlInAnyApp(final String url) {
        DebugLog.logEnter();
        if (url != null && !url.equals("")) {
            final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is set so the viewer opens in its own task; if no app can handle the URL,
            // an error toast is shown instead of a crash.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                ErrorToast.showError(getApplicationContext());
            }
        }
    }

    /**
     * Callback be notified after the positive button was clicked.
     * @param dialogFragment Dialog that was processed.
     */
    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
        NoticeDialogFragment d = (NoticeDialogFragment) dialogFragment;
        int formId = d.getFormId();
        int diagId = d.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        switch (formId) {
            case 2004:
                switch (diagId) {
                    case 211:
                        DebugLog.logInfo(String.format("AD0110 ok click"));
                        break;
                    case 113:
                        // Accepting dialog 113 launches the pending intent and finishes this
                        // screen with result 2.
                        launchIntentAndFinish(AppState.getPendingIntent());
                        break;
                    default:
                        break;
                }
                break;
            default:
                DebugLog.logEnterFormat(String.format("invalid form id"));
                break;
        }
    }

    /**
     * Shows the ME0220 error dialog.
     */
    protected void resolveNextScreen() {
        DebugLog.logEnter();
        final String title = getString(R.string.ERROR);
        final String message = getString(R.string.ME0220_ERROR_MSG);
        final AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                onErrorDialogDismissed(dialog, 1867, -1);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DebugLog.logEnter();
                onErrorDialogDismissed(dialogInterface, 1867, -1);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.BackKeyListener());
        builder.show();
    }
    /**
     * Opens the screen for the pending record's code, or starts communication when there is none.
     */
    public void getAppVersionName() {
        ContactRecord record = AppState.getListener();
        if (record != null) {
            // Codes "10"/"20" keep the listener record; the web view and default branches clear it
            // first so it is not handled twice.
            switch (record.getTitle()){
                case "10":
                case "20":
                    Mp0400.startDebitCardScreen(BaseCommActivity.this, 10001);
                    break;
                case "00" :
                    AppState.setListener(null);
                    Br0100.launch(BaseCommActivity.this,
                            getApplicationContext().getString(R.string.WEBVIEW_TITLE_DEBIT_APPLICATION),
                            AppState.getLifecycleManager().getUrl(196, "1"), false, 10001);
                    break;
                case "30" :
                case "31" :
                case "32" :
                    AppState.setListener(null);
                    Br0100.launch(BaseCommActivity.this,
                            getApplicationContext().getString(R.string.WEBVIEW_TITLE_DEBIT_APPLICATION),
                            AppState.getLifecycleManager().getUrl(196, "1"), false, 10001);
                    break;
                case "40":
                case "41" :
                    // "40"/"41" show an error whose dismissal goes to interface 1867, which does
                    // nothing there, so the screen stays.
                    resolveNextScreen();
                    break;
                default:
                    AppState.setListener(null);
                    break;
            }
        } else {
            openTimelineRoot();
        }
    }

    /**
     * Starts communication for interface 1867.
     */
    public void openTimelineRoot() {
        DebugLog.logEnter();
        startCommActivity(1867, null, true);
    }

    /**
     * Starts communication for interface 13; called when exit is confirmed.
     */
    public void openHomeScreen() {
        DebugLog.logEnter();
        startCommNoData(13);
    }

    /**
     * Returns the screen ID set by openExternalUrl().
     * @return the screen ID
     */
    protected String resumeScreenFlow() {
        return screenId2;
    }

    /**
     * Returns the version name of the application.
     * @return The version name, or an empty string if it is not found
     */
    protected String getVersionCode() {
        DebugLog.logEnter();
        // Empty if the package lookup fails.
        String version = "";
        try {
            Context context = AppState.getAppContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Open top page.
     */
    protected void openTopPage() {
        DebugLog.logEnter();
        final Intent it = new Intent(getApplicationContext(), St0100.class);
        // CLEAR_TOP drops every activity above St0100, and result 2 closes this one too.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        setResult(2);
        finish();
    }

    /**
     * Shows the exit confirmation dialog.
     */
    public void showExitDialog() {
        ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
        exitConfirmDialog.setDialogId(84);
        exitConfirmDialog.show(getFragmentManager(), "");
    }

    /**
     * Handles results of communication and web view activities.
     * @param requestCode request code
     * @param resultCode result code
     * @param data The data of the result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        switch (requestCode) {
            case 13:
                switch (resultCode) {
                    case -3:
                    case -2:
                    case -1:
                        startTimelineScreen(requestCode, resultCode);
                        break;
                    case 0:
                        setResult(9002);
                        finish();
                        break;
                    default:
                        break;
                }
                // Results for interface 13 still go to the superclass after the dialog or finish
                // above.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 1867:
                // IF 1867 answered: getAppVersionName, which started it, opens the record's screen.
                if (resultCode == 0) {
                    getAppVersionName();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 10001:
                // 10001 is the web view and debit card screens' request code; their result decides
                // how far the back-stack unwinds.
                setPageTran(resultCode);
                break;
            case 10002:
                setResult(resultCode);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
        DebugLog.logExit();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        DebugLog.logEnter();
        super.onCreate(savedInstance);
        AnalyticsTracker.installExceptionReporter(this);
    }
    @Override
    public void onDestroy() {
        DebugLog.logEnter();
        super.onDestroy();
    }
    /**
     * Consumes the search key; other keys are handled as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        DebugLog.logEnter();
        // Returning true for the search key uses up the event so the system search is not started.
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            return super.onKeyDown(keyCode,event);
        }
        return true;
    }
    /**
     * Handles a back key that a fragment's view consumed, as the activity's own back key.
     */
    public void handleBackKey() {
        onBackPressed();
    }

    public void goBack() {
        handleBackKey();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        DebugLog.logEnter();
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        DebugLog.logEnter();
        super.onPause();
        // Skipped before the app state is ready, because there is no session timer yet.
        if (AppState.isNotReady()) {
            return;
        }
        AppState.getUiState().markNow();
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();
        if (AppState.isNotReady()) {
            // Without app state the user is sent to the top page and nothing else runs.
            openTopPage();
            return;
        }
        final SessionTimer state = AppState.getUiState();
        boolean timedOut = state.isIntervalElapsed();
        // Elapsed is read before reset, so the check uses the time since the last pause.
        state.reset();
        final Intent intent = AppState.getPendingIntent();
        // Without a pending launch, only a timeout matters; with one, a timeout launches it at
        // once and otherwise the user is asked.
        if (St0100.hasNoLaunchFlags(intent)) {
            if (timedOut) {
                openTopPage();
            }
        } else {
            if (timedOut) {
                launchIntentAndFinish(intent);
            } else {
                NoticeDialogFragment.newInstance(2004, 113).
                        show(getFragmentManager(), "BASE_FA");
            }
        }
    }

    /*
    ** CLASSES ********************************************************************************** */

    /**
     * The dialog that asks for confirmation of exit execution.
     */
    public static class ExitConfirmDialog extends DialogFragment {

        private int dialogId;

        public void setDialogId(int id) {
            dialogId = id;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("dialogId", dialogId);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            DebugLog.logEnter();
            if (savedInstance != null) {
                dialogId = savedInstance.getInt("dialogId", dialogId);
            }

            Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            BaseActivity.BackKeyListener keyListener = new BaseActivity.BackKeyListener();
            Dialog dialog;

            switch (dialogId) {
                case 84:
                    builder.setTitle(R.string.CONFIRM);
                    builder.setMessage(R.string.Lo0300_MSG01);
                    final DialogInterface.OnClickListener posCl = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            DebugLog.logEnter();
                            ((BaseCommActivity) activity).openHomeScreen();
                        }
                    };
                    final DialogInterface.OnClickListener negCl = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            DebugLog.logEnter();
                        }
                    };
                    // The labels are swapped: the negative button says OK and confirms exit, while
                    // the positive one says CANCEL and just closes.
                    builder.setPositiveButton(R.string.CANCEL, null);
                    builder.setNegativeButton(R.string.OK, posCl);
                    builder.setCancelable(true);
                    builder.setOnKeyListener(keyListener);
                    dialog = builder.create();
                    break;
                default:
                    // Any ID other than 84 falls back to the default DialogFragment dialog.
                    dialog = super.onCreateDialog(savedInstance);
                    break;
            }
            return dialog;
        }
    }
}
