/*
 * Provides the shared base for the app's screens: navigation helpers, link opening, a
 * session-timeout check and the routing of result codes back up the activity stack. onPause stamps
 * the time, and onResume compares against it to decide whether to return to the home screen or to
 * launch a pending intent. A pending intent is started at once or confirmed through a
 * NoticeDialogFragment with form id 2000. A page-transition value travels in the "PageTran" extra
 * and is applied when a screen starts and finishes. onActivityResult and routeResult pass selected
 * result codes upward, finishing each screen until one whose screen id matches the code's stopping
 * point.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.securestore.StorageException;
import device.binding.BindingException;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.analytics.TapAndPayHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.FeatureFlags;
import jp.co.norrevia.jibunmain.model.FormState;
import jp.co.norrevia.jibunmain.model.MenuPreferences;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.PreferenceStore;
import jp.co.norrevia.jibunmain.model.PushFileStore;
import jp.co.norrevia.jibunmain.model.PushManager;
import jp.co.norrevia.jibunmain.model.SessionTimer;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.felica.ReadFlagStore;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.prefs.OcrCommunicationStore;
import jp.co.norrevia.jibunmain.prefs.QuickMoneyStore;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.storage.SecureStorage;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.chart.ChartIdStore;
import jp.co.norrevia.jibunmain.view.chart.ChartPreferences;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;

public class BaseActivity extends Activity implements NoticeDialogFragment.NoticeDialogListener {

    /**
     * Compared against the screen id to tell whether the current screen is the timeline root.
     */
    static protected final String timelineActivityName = TimelineRootActivity.class.getSimpleName();

    // ダイアログ表示済み
    protected boolean dialogShown = false;

    /**
     * onResume shows this again when dialogShown is set; when it is null, fallbackDialog is shown
     * instead.
     */
    protected AlertDialog alertDialog;

    protected Dialog fallbackDialog;

    /**
     * Read from the "PageTran" extra in onCreate and applied as the exit transition in finish.
     */
    protected int pageTran = 0;

    /**
     * Empty until a subclass calls setScreenId; routeResult and onActivityResult compare it with
     * stopping-point labels.
     */
    private String screenId = "";

    /**
     * Only four category pairs record a screen view and send a notification: (0,0) TL0100, (2,0)
     * MP0100, (3,0) IN0500 and (4,1) ME0200. Any other pair, for example (4,0), records nothing,
     * but the timeline is still launched with both values as extras, using request code 121 and
     * transition 0.
     */
    protected void startTimelineScreen(int initialMainCategory, int initialCategory) {
        Context context = getApplicationContext();
        switch (initialMainCategory) {
            case 0:
                switch (initialCategory) {
                    case 0:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TL0100));
                        NotifyUrlBuilder.sendNotification(context, "TL0100");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (initialCategory) {
                    case 0:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_MP0100));
                        NotifyUrlBuilder.sendNotification(context, "MP0100");
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (initialCategory) {
                    case 0:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_IN0500));
                        NotifyUrlBuilder.sendNotification(context, "IN0500");
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (initialCategory) {
                    case 1:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_ME0200));
                        NotifyUrlBuilder.sendNotification(context, "ME0200");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        Intent intent = new Intent(getApplicationContext(), TimelineRootActivity.class);
        intent.putExtra("INTENT_INITIAL_CATEGORY", initialMainCategory);
        intent.putExtra("INTENT_INITIAL_SUBCATEGORY_INDEX", initialCategory);
        startActivityForResultWithPageTran(intent, 121, 0);
    }

    protected void openTimelineCategory(int initialMainCategory) {
        DebugLog.logEnter();
        // The main category is passed as the interface id, so it also becomes the request code
        // that comes back to onActivityResult.
        startCommActivity(initialMainCategory, null);
    }

    protected void openTimelineRoot() {
        startActivityForResultWithPageTran(
                new Intent(getApplicationContext(), TimelineRootActivity.class), 121, 0);
    }

    /**
     * Clears each local store, preference set, cookie jar and file group in order. If any step
     * throws StorageException or BindingException, the steps after it are skipped and the
     * exception reaches the caller.
     */
    protected void initializeModules() throws StorageException, BindingException {
        DebugLog.logEnter();
        final Context context = getApplicationContext();
        FeatureFlags.reset();
        AppState.getDbHandler().getSecureStore().clear(this);
        AppState.getDbHandler().reset(this);
        AppState.getNoticeAgreementStore().clearPreferences();
        UserConfirmPrefs.clearAll(context);
        MenuPreferences.clearMenuItems(context);
        ReadFlagStore.clearPreferences(context);
        // The read-flag store is cleared and then immediately given its flag again, so this pair
        // must stay in this order.
        ReadFlagStore.ensureReadFlag(context);
        SecureStorage.deleteLegacyFiles(context);
        PushManager.clearPushInfo(context);
        PushFileStore.clearAllFiles(context);
        AppRegistrationStore.clearAll(context);
        TutorialStore.clear(context);
        MenuHistory.clearPreferences(context);
        ChartIdStore.clearPreferences(context);
        AppState.getCookieManager().clearCookies();
        FilterStore.clearAll(context);
        AppState.getDbHandler().getConfig().clear(context);
        QuickMoneyStore.clearAmounts(context);
        ChartPreferences.clearPreferences(context);
        PreferenceStore.clearPreferences();
        MpCardStatus.clearStatus(context);
        TapAndPayHelper.clearAllPreferences(context);
        AccountOpeningStore.clearAppNo();
        AccountOpeningStore.clearMobileEmailAddress();
        AccountOpeningStore.clearSkippedLiveness();
        OcrCommunicationStore.clearOcrUuid();
        AccountOpeningStore.clearIdentificationDocumentType();
    }

    protected void startBatchComm(final List<Integer> ifList, final Bundle extras, final boolean onErrorResume) {
        DebugLog.logEnter();
        //	IF指定情報のnullチェック
        if (null == ifList || 0 >= ifList.size()) {
            return;
        }

        final int requestStatus = RequestStatus.getStatus();
        final int[] ifArray = new int[ifList.size()];
        for (int i = 0; i < ifList.size(); i++) {
            // Each element is unboxed into a plain int array for the intent extra.
            ifArray[i] = ifList.get(i);
        }

        // Status -1 means no communication is running. Any other status drops the request
        // silently, with no queueing and no callback.
        if (-1 == requestStatus) {
            Intent intent = new Intent(getApplicationContext(), BatchCommActivity.class);
            if (null != extras) {
                intent.putExtras(extras);
            }
            intent.putExtra("IF_ID", ifArray);
            intent.putExtra("ON_ERROR_RESUME", onErrorResume);
            // The batch result returns with request code 900.
            startActivityForResult(intent, 900);
        }
    }

    protected void startCommActivity(int ifId, Bundle extras) {
        DebugLog.logEnter();
        // Start immediately only when the communications lock is not set.
        if (-1 == RequestStatus.getStatus()) {
            Intent intent = new Intent(getApplicationContext(), CommActivity.class);
            if (null != extras) {
                intent.putExtras(extras);
            }
            // Set after putExtras, so it replaces any IF_ID already in the extras.
            intent.putExtra("IF_ID", ifId);
            startActivityForResult(intent, ifId);
        }
    }

    protected void openHomeScreen() {
        DebugLog.logEnter();
        Intent intent = new Intent(getApplicationContext(), St0100.class);
        // CLEAR_TOP brings back an existing St0100 and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Result 2 lets a caller that routes results through routeResult finish as well.
        setResult(2);
        finish();
    }

    protected boolean openExternalUrl(String url) {
        DebugLog.logEnter();

        // A null or empty URL is rejected before Uri.parse.
        if (null == url || url.equals("")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the external app open outside this app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // When no app can handle the URL, a toast is shown and false is returned instead of an
            // exception.
            ErrorToast.showError(getApplicationContext());
            return false;
        }
        return true;
    }

    protected void openLink(String url, String title, boolean needsAuth) {

        // URLs that the helper marks for outside handling go to an external app and skip the
        // in-app browser.
        if (AppState.getHelper().opensOutside(url)) {
            openExternalUrl(url);
            return;
        }

        // Request code 10001 sends the browser's result through routeResult.
        Br0100.launch(this, title, url, needsAuth, 10001);
    }

    protected boolean isNetworkConnected() {
        DebugLog.logEnter();
        ConnectivityManager cm;
        NetworkInfo info;
        boolean connected = false;
        cm = (ConnectivityManager) this
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service, no active network, or the active
        // network is not connected.
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * アプリインストール、アプリ有効化状態の検査.
     *
     * @param pm          PackageManager
     * @param packageName アプリのパッケージ名「com.example.hoge」形式
     * @return baseIsEnabled true:インストール済みかつ有効 false:それ以外
     */
    protected boolean isAppEnabled(PackageManager pm, String packageName) {
        DebugLog.logEnter();
        if (null == pm || null == packageName) {
            DebugLog.logError("ERROR : Parameter error.");
            DebugLog.logExit();
            return false;
        }

        boolean baseIsEnabled = false;
        String logMessage = "IllegalArgumentException occured.";
        try {
            // Throws NameNotFoundException when the package is not installed, which leaves the
            // result false.
            pm.getApplicationInfo(packageName, 0);
            int enabledState = pm.getApplicationEnabledSetting(packageName);

            switch (enabledState) {
                // The default and explicitly enabled states count as enabled; any disabled state
                // returns false.
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    baseIsEnabled = true;
                    break;
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException nne) {
            logMessage = "NameNotFoundException occured.";
            DebugLog.logInfo(logMessage);
        } catch (IllegalArgumentException iae) {
            DebugLog.logInfo(logMessage);
        }

        DebugLog.logExit();
        return baseIsEnabled;
    }

    protected boolean openUrlInAnyApp(String url) {
        // Each map is one candidate: its first key is a package name and that key's value is the
        // activity class. Each map must hold at least one entry, and only the first key returned
        // by the iterator is used.
        List<HashMap<String, String>> urlToPackageList = AppState.getHelper().getExtraRecords();
        for (HashMap<String, String> urlToPackageMap : urlToPackageList) {
            Set<String> set = urlToPackageMap.keySet();
            String pkg = set.iterator().next();
            String clazz = urlToPackageMap.get(pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName(pkg, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Candidates are tried in list order; the first one that starts returns true, and
                // a missing activity moves on to the next.
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException anfe) {
            }

        }
        return false;
    }


    protected boolean hasUserCredentials() {
        DebugLog.logEnter();
        boolean hasRegId = false;
        // True only when both the contract id and the PIN are non-empty; a null anywhere in the
        // lookup chain is caught and read as no credentials.
        try {
            String contractId = AppState.getDbHandler().getRegistrationDao().getRegistration().getContractId();
            String pinV2 = AppState.getDbHandler().getRegistrationDao().getRegistration().getPin();
            if (!TextUtils.isEmpty(contractId) && !TextUtils.isEmpty(pinV2)) {
                hasRegId = true;
            }
        } catch (NullPointerException e) {
        }
        DebugLog.logExit();
        return hasRegId;
    }

    protected void startIntentAndFinish(Intent intent) {
        DebugLog.logEnter();
        // The launch state is reset before the pending intent starts; result 2 then lets callers
        // finish in turn.
        St0100.resetLaunchState();
        startActivity(intent);
        setResult(2);
        finish();
    }

    protected String getAppVersionName() {
        DebugLog.logEnter();
        // Returns an empty string if the package cannot be found.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // not found
        }
        return versionName;
    }

    public static int getVersionCode() {
        DebugLog.logEnter();
        // Static, so it uses the application context held in AppState; returns -1 if the package
        // is not found.
        Context context = AppState.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static class SearchKeyBlocker implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            DebugLog.logEnter();
            // Only the search key is consumed; returning false for other keys leaves them to the
            // dialog's normal handling.
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    }

    /** The search-key blocker under the names the dialogs use. */
    public static class BackKeyListener extends SearchKeyBlocker {
    }

    /**
     * Behaves exactly like SearchKeyBlocker.
     */
    public static class DialogKeyListener extends SearchKeyBlocker {
    }

    protected void showErrorDialog(final int statusCode) {
        DebugLog.logEnter();
        String liErrorTitle = getString(R.string.ERROR);
        String liErrorMessage = getString(R.string.Cm0110_ERROR_MSG);
        // Status codes -5, -3, -2 and -1 show the resource loader's subtitle; any other code shows
        // the generic error message.
        switch (statusCode) {
            case -5:
            case -3:
            case -2:
            case -1:
                liErrorMessage = AppState.getResourceLoader().getSubtitle();
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        // Both cancel and OK pass the status code, not a button id, so onErrorDialogClick matches
        // the status against the button constants. With BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and
        // BUTTON_NEUTRAL -3, status -1 finishes with 80, -2 with 9001 and -3 with 9003, while -5
        // only dismisses.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                onErrorDialogClick(dialog, statusCode);
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DebugLog.logEnter();
                onErrorDialogClick(dialog, statusCode);
            }
        });
        builder.setTitle(liErrorTitle);
        builder.setCancelable(true);
        builder.setMessage(liErrorMessage);
        builder.setOnKeyListener(new SearchKeyBlocker());
        builder.show();
    }

    /**
     * Each matched id sets a result code and finishes, passing the code to the caller; any other
     * id only dismisses the dialog.
     */
    protected void onErrorDialogClick(DialogInterface dialog, int id) {
        DebugLog.logEnter();
        dialog.dismiss();
        switch (id) {
            case DialogInterface.BUTTON_NEGATIVE:
                setResult(9001);
                finish();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                setResult(9003);
                finish();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                setResult(80);
                finish();
                break;
            default:
                break;
        }
    }

    public void resumeScreenFlow() {
        FormState fileCache = AppState.getFileCache();
        // The count field of the shared form state holds the pending result code that decides
        // which screen to open next.
        int resultCode = fileCache.getCount();

        if (resultCode == 506) {
            Ta0100top.launchForResultWithType(this, 506, 2);
        } else if (resultCode == 121 || resultCode == 9001) {
            // The timeline is not opened again from the timeline itself; either way the count is
            // reset to 0, which happens only in this branch.
            String currentLabel = getScreenId();
            if (!timelineActivityName.equals(currentLabel)) {
                startActivityForResultWithPageTran(new Intent(
                        getApplicationContext(), TimelineRootActivity.class),
                        121, 0);
            }
            fileCache.setCount(0);
        } else if (resultCode == 501) {
            Ta0100.launchForResult(this, 501);
        }
    }

    /**
     * Starts from 501. If linked, read terms give 506, and otherwise LO0100 or BR0100 gives 511.
     * If not linked, the feature flags are reset, and a different user on LO0100 or BR0100 gives
     * 9001. For example, linked with terms unread on LO0100 gives 511. The stored label must not
     * be null.
     */
    public int resolveNextScreen() throws StorageException, BindingException {
        DebugLog.logEnter();
        FormState fileCache = AppState.getFileCache();
        boolean isseki = FormState.isYes(fileCache.getFlags().getSameUserFlag());
        boolean isLinked = FormState.isYes(fileCache.getFlags().getLinkedFlag());
        boolean isReadTerms = FeatureFlags.isTermsRead();

        String currentLabel = fileCache.getLabel();
        int result = 501;
        if (isLinked) {
            if (isReadTerms) {
                result = 506;
            } else {
                if (currentLabel.equals("LO0100")
                        || currentLabel.equals("BR0100")) {
                    result = 511;
                }
            }
        } else {
            FeatureFlags.reset();
            if (currentLabel.equals("LO0100") || currentLabel.equals("BR0100")) {
                boolean isSameUser = isseki;
                if (!isSameUser) {
                    // Only for a different user on LO0100 when the start screen reports a launch
                    // origin other than 0 is the agreement flag set.
                    if (currentLabel.equals("LO0100")
                            && St0100.getLaunchFrom() != 0) {
                        Lo0110.setAgreed(true);
                    }
                    result = 9001;
                }
            }
        }

        return result;
    }

    protected void setScreenId(String label) {
        this.screenId = label;
    }

    protected String getScreenId() {
        return screenId;
    }

    protected void setPageTran(int pageTran) {
        this.pageTran = pageTran;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTransition.overrideExitTransition(this, pageTran);
    }

    public void startActivityWithPageTran(Intent intent, int pageTran) {
        // The extra lets the started screen read the same transition in onCreate and use it when
        // it finishes.
        intent.putExtra("PageTran", pageTran);
        startActivity(intent);
        ActivityTransition.overrideEnterTransition(this, pageTran);
    }

    public void startActivityForResultWithPageTran(Intent intent, int requestCode, int pageTran) {
        intent.putExtra("PageTran", pageTran);
        startActivityForResult(intent, requestCode);
        ActivityTransition.overrideEnterTransition(this, pageTran);
    }

    /**
     * Identical to startActivityForResultWithPageTran.
     */
    public void startActivityForResultWithType(Intent intent, int requestCode, int pageTran) {
        startActivityForResultWithPageTran(intent, requestCode, pageTran);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Result 9501 is passed up from any request, so every screen on the stack finishes in
        // turn.
        if (resultCode == 9501) {
            setResult(resultCode);
            finish();
            return;
        }

        switch (requestCode) {
            case 121:
                switch (resultCode) {
                    case 80:
                        // Result 80 from the timeline finishes each screen until it reaches
                        // LO0100, which stays open.
                        if (!getScreenId().equals("LO0100")) {
                            setResult(resultCode);
                            finish();
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            case 10001:
                routeResult(resultCode);
                break;
            // Every result from request 10002 is passed up unchanged.
            case 10002:
                setResult(resultCode);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        DebugLog.logExit();
    }

    /**
     * Each result code climbs the stack until it reaches its stopping screen: 80 and 9002 stop at
     * LO0100, 121 and 9001 at the timeline, 9101 at EC0100, and 9401 at the label stored in the
     * form state. Code 2 always finishes, and other codes are ignored.
     */
    private void routeResult(int resultCode) {
        switch (resultCode) {
            case 2:
                setResult(resultCode);
                finish();
                break;
            case 80:
            case 9002:
                if (!getScreenId().equals("LO0100")) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case 121:
            case 9001:
                if (!getScreenId().equals(timelineActivityName)) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case 9101:
                if (!getScreenId().equals("EC0100")) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case 9401:
                String currentLabel = AppState.getFileCache().getLabel();
                // A stored label of TA0100 is treated as the timeline, so a 9401 result stops at
                // the timeline root.
                if (currentLabel.equals("TA0100")) {
                    currentLabel = timelineActivityName;
                }

                if (!getScreenId().equals(currentLabel)) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logEnter();
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The exception reporter is set up in onCreate, so each screen that extends this class
        // gets it.
        AnalyticsTracker.installExceptionReporter(this);

        pageTran = getIntent().getIntExtra("PageTran", 0);
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();

        // When the app state is not ready, the screen goes straight home and the timeout and
        // pending-intent checks are skipped.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        // A dialog that was showing before the pause is shown again.
        if (dialogShown) {
            if (alertDialog != null) {
                alertDialog.show();
            } else {
                fallbackDialog.show();
            }
        }

        SessionTimer timer = AppState.getUiState();
        // The elapsed check must run before reset, because reset restarts the interval measured
        // from the mark made in onPause.
        boolean timedOut = timer.isIntervalElapsed();
        timer.reset();

        Intent intent = AppState.getPendingIntent();
        // With launch flags pending, a timed-out session starts the pending intent at once;
        // otherwise the user is asked through form 2000 with dialog id 113. With no pending
        // launch, a timeout sends the user home.
        if (!St0100.hasNoLaunchFlags(intent)) {
            if (timedOut) {
                startIntentAndFinish(intent);
            } else {
                NoticeDialogFragment fragment;
                fragment = NoticeDialogFragment
                        .newInstance(2000, 113);
                fragment.show(getFragmentManager(), "BASE_ACT");
            }
        } else {
            if (timedOut) {
                openHomeScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.logEnter();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DebugLog.logEnter();
        super.onPause();

        if (AppState.isNotReady()) {
            return;
        }

        // Records the pause time that onResume compares against; skipped when the app state is not
        // ready.
        AppState.getUiState().markNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // The search key is consumed on every screen; other keys go to the platform.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogDestroyed(DialogFragment fragment) {
    }

    @Override
    public void onDialogCancelled(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2000 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }

        // Cancelling the pending-launch dialog drops the pending launch and closes the dialog.
        switch (id_diag) {
            case 113:
                St0100.resetLaunchState();
                fragment.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveClick(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2000 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }

        switch (id_diag) {
            case 113:
                // Confirming starts the pending intent and finishes this screen with result 2.
                startIntentAndFinish(AppState.getPendingIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2000 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }

        switch (id_diag) {
            // Declining is handled the same way as cancelling.
            case 113:
                St0100.resetLaunchState();
                fragment.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        // Null is returned whatever the form id; only the log line differs.
        if (2000 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return null;
        }

        return null;
    }

}
