/*
 * Runs the login PIN screen: digit taps build a PIN of up to four characters, shown as dots, and a
 * fourth digit or a successful fingerprint starts a batch communication through startPinCheck. The
 * outcome comes back to onActivityResult under request 900 and passes through onPinResult and
 * routeResult, which pick the next screen from St0100 launch flags. On Android P or later,
 * BiometricPrompt does the fingerprint check; earlier versions use FingerprintManagerCompat behind
 * dialog 86. The shared fields authState, failCount, dialog and the two cancellation signals link
 * the auth callbacks with onPause and onResume, which cancel a running check and start it again.
 */
package jp.co.norrevia.jibunmain;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import app.securestore.StorageException;
import device.binding.BindingException;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.BiometricPromptHelper;
import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * ログイン画面の入力Activity
 *
 */
public class Lo0100 extends BaseActivity {
    /**
     * mode only picks which analytics screen name onPinResult reports after a status-0 result;
     * onPinResult then sets it back to MODE_PASSWORD.
     */
    private static final int MODE_PASSWORD = 1;
    private static final int MODE_FINGERPRINT = 2;

    //画面{@link NoticeDialogFragment}制御用
    private NoticeDialogFragment dialog = null;

    //指紋照合用
    private androidx.core.os.CancellationSignal cancelSignal;
    /**
     * biometricCancel serves the BiometricPrompt path and cancelSignal serves the
     * FingerprintManagerCompat path; each is created fresh for every attempt because a cancelled
     * signal stays cancelled.
     */
    private CancellationSignal biometricCancel;

    //指紋認証のステータス
    private int authState, mode;
    //指紋認証のエラー回数
    private int failCount;

    //PIN値
    private String pin;

    //Getter&Setter

    private String getPin() {
        DebugLog.logEnter();
        // onCreate calls clearPin early, so pin is an empty string before the first digit tap
        // reaches appendDigit.
        return pin;
    }

    //画面パーツ操作メソッド

    private void clearPin() {
        DebugLog.logEnter();
        // Goes through setPin rather than assigning pin directly so the dot views refresh too.
        setPin("");
    }

    /**
     * Returns the new length (0 to 4) and stores the string; a longer string returns -1 and leaves
     * pin as it was. Example: pin "123" plus "4" stores "1234" and returns 4, then adding "5"
     * gives length 5, returns -1 and keeps "1234". The dots refresh in every case.
     */
    private int setPin(String str) {
        DebugLog.logEnter();
        int position = -1;
        try {
            position = str.length();
            if (position > 4) {
                // The exception only routes control into the catch, which sets -1 and skips the
                // assignment.
                throw new Exception();
            }
            pin = str;
        } catch (Exception e) {
            position = -1;
        }
        refreshPinDots();
        return position;
    }

    private int appendDigit(String digitText) {
        DebugLog.logEnter();
        // The returned length goes to onClickDigit, which starts the PIN check when it equals 4.
        return setPin(getPin() + digitText);
    }

    private void deleteDigit() {
        DebugLog.logEnter();
        String text = getPin();
        // The empty check keeps deleteCharAt from being called with index -1.
        if (!TextUtils.isEmpty(text)) {
            StringBuffer build = new StringBuffer(text);
            build.deleteCharAt(text.length() - 1);
            setPin(build.toString());
        }
    }

    private void refreshPinDots() {
        DebugLog.logEnter();
        int[] ids = { R.id.LO0100_PASSWORD_1_ENTER, R.id.LO0100_PASSWORD_2_ENTER,
                R.id.LO0100_PASSWORD_3_ENTER, R.id.LO0100_PASSWORD_4_ENTER };
        // Every dot starts hidden, so a shorter PIN hides the dots left over from a longer one.
        int[] vis = { View.GONE, View.GONE, View.GONE, View.GONE };
        // Length 0 matches no case and leaves all four dots GONE. Length 2 enters at case 2 and
        // falls through to case 1, so the first two dots show.
        int digits = getPin().length();
        // falls through so that every entered digit is shown
        switch (digits) {
            case 4: vis[3] = View.VISIBLE;
            case 3: vis[2] = View.VISIBLE;
            case 2: vis[1] = View.VISIBLE;
            case 1: vis[0] = View.VISIBLE;
        }
        for (int a = 0; a < 4; a++) {
            int v = vis[a];
            int i = ids[a];
            setDigitVisible(i, v);
        }
    }

    private void setDigitVisible(int id, int state) {
        DebugLog.logEnter();
        View v = findViewById(id);
        // setVisibility is called only when the state actually changes.
        if (v.getVisibility() != state) {
            v.setVisibility(state);
        }
    }

    //Utilityメソッド

    private void onDialogButton(DialogInterface dialog, int id) {
        // Handles positive clicks and cancels of form-80 dialogs. Ids 87 and 88 do nothing and 151
        // clears the PIN. Id 153 clears the PIN when SecureStore has a data file and otherwise
        // falls through to the home screen like 152. Any other id, which from the shown callers is
        // only 155, ends the screen with result 2 and calls restartPackage for this package.
        DebugLog.logEnter();
        switch (id) {
            case 87 :
            case 88 :
                break;
            case 151 :
                clearPin();
                break;
            case 153 :
                if (SecureStore.hasDataFile(this)) {
                    clearPin();
                    break;
                }
                // no data file: falls through to the home screen
            case 152 :
                openHomeScreen();
                break;
            default :
                setResult(2);
                finish();
                ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                manager.restartPackage(getPackageName());
        }
    }

    private void onPinResult(int status, int fails) {
        // Called from the request-900 branch of onActivityResult, with status and fails read from
        // the extras keyed "12" and "2000". A status not listed below does nothing.
        DebugLog.logEnter();
        switch (status) {
            case 0:
                // Status 0 hands the fails value to routeResult as its result code, then logs the
                // screen name chosen by mode.
                routeResult(fails);
                switch (mode) {
                    case MODE_PASSWORD:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0100_02));
                        break;
                    case MODE_FINGERPRINT:
                        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0100_03));
                        break;
                }
                mode = MODE_PASSWORD;
                break;
            case -1:
                // Status -1 reads the lifecycle value at (29, 0). When it is empty, dialog 151
                // appears; otherwise that URL is opened and the PIN cleared.
                String url = AppState.getLifecycleManager().getValue(29, 0);
                if (TextUtils.isEmpty(url)) {
                    dialog = NoticeDialogFragment.newInstance(80, 151);
                    dialog.show(getFragmentManager(), "LO0100");
                    break;
                }
                openExternalUrl(url);
                clearPin();
                break;
            case -2:
                try {
                    // Status -2 shows dialog 152 after initializeModules succeeds and shows dialog
                    // 155 instead when it throws.
                    initializeModules();
                    dialog = NoticeDialogFragment.newInstance(80, 152);
                    dialog.show(getFragmentManager(), "LO0100");
                } catch (StorageException | BindingException e) {
                    dialog = NoticeDialogFragment.newInstance(80, 155);
                    dialog.show(getFragmentManager(), "LO0100");
                }
                break;
            case -3:
                // Status -3 increments the counter kept by the db handler. A load of -1 or a
                // failed save shows dialog 155. The count is then loaded again: for example a
                // stored 2 is saved as 3, reloads as 3 and triggers initializeModules before
                // dialog 153. A stored 0 becomes 1 and only shows dialog 153.
                int count = AppState.getDbHandler().load(this);
                if (count == -1 || !AppState.getDbHandler().save(count + 1, this)) {
                    dialog = NoticeDialogFragment.newInstance(80, 155);
                    dialog.show(getFragmentManager(), "LO0100");
                    break;
                }
                int current = AppState.getDbHandler().load(this);
                switch (current) {
                    case -1:
                        dialog = NoticeDialogFragment.newInstance(80, 155);
                        dialog.show(getFragmentManager(), "LO0100");
                        break;
                    default:
                        if (current >= 3) {
                            try {
                                initializeModules();
                            } catch (StorageException | BindingException e) {
                                dialog = NoticeDialogFragment.newInstance(80, 155);
                                dialog.show(getFragmentManager(), "LO0100");
                            }
                        }
                        dialog = NoticeDialogFragment.newInstance(80, 153);
                        dialog.show(getFragmentManager(), "LO0100");
                }
                break;
            case -4:
                // Status -4 only clears the PIN so the user can type again.
                clearPin();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void checkFingerprintAvailable() {
        // On P or later, BiometricPrompt starts directly when getFingerprintState returns 1 and
        // supplies its own UI. Earlier versions also need enrolled fingerprints and no dialog 86
        // already in the field; then dialog 86 is shown and the fingerprint listener starts.
        DebugLog.logEnter();
        if (AndroidUtil.isAndroidPOrLater()) {
            if (AndroidUtil.getFingerprintState() == 1) {
                startBiometric();
            }
        } else {
            try {
                //Fingerprint Check
                FingerprintManagerCompat mgr = FingerprintManagerCompat.from(getApplicationContext());
                if (mgr.hasEnrolledFingerprints()
                        && (dialog == null || dialog.getDiagId() != 86)
                        && AndroidUtil.getFingerprintState() == 1) {
                    dialog = NoticeDialogFragment.newInstance(80, 86);
                    dialog.show(getFragmentManager(), "LO0100");
                    startFingerprint();
                }
            } catch (NullPointerException npe) {}
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void startBiometric() {
        DebugLog.logEnter();
        final Lo0100 activity = this;
        // A new signal per call, since onPause cancels the previous one and onResume comes back
        // here to restart.
        biometricCancel = new CancellationSignal();
        BiometricPrompt prompt = BiometricPromptHelper.buildBiometricPrompt(this, biometricCancel);
        prompt.authenticate(biometricCancel, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // authState 2 means onPause cancelled the prompt, so no dialog appears. Error code
                // 5 with authState 3, which is set by stopAuthentication(3) after repeated
                // failures, shows dialog 87 and clears the state.
                if (authState != 2) {
                    if (errorCode == 5 && authState == 3) {
                        dialog = NoticeDialogFragment.newInstance(80, 87);
                        dialog.show(getFragmentManager(), "LO0100");
                        authState = 0;
                    }
                }
                // Any error resets failCount to 1, so the next attempt gets the full count.
                failCount = 1;
            }

            @Override
            public void onAuthenticationFailed() {
                // failCount starts at 1 and rises on each failure: 1 goes to 2, then 3, and the
                // third failure cancels with state 3. Help events below count the same way.
                if (failCount >= 3) {
                    stopAuthentication(3);
                } else {
                    failCount++;
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (failCount >= 3) {
                    stopAuthentication(3);
                } else {
                    failCount++;
                }
            }


            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
                // Puts the stored secure data straight into pin, bypassing setPin so the dots stay
                // unchanged, then runs the same check as a typed PIN.
                failCount = 1;
                pin = AppRegistrationStore.loadSecureData();
                startPinCheck();
                AnalyticsTracker.trackEvent(activity,
                        getString(R.string.GA_CATEGORY_FUNCTION),
                        getString(R.string.GA_ACTION_TAP),
                        getString(R.string.GA_LABEL_LO0500_01));
                AnalyticsTracker.logAuthComplete(activity, getString(R.string.GA_LABEL_LO0500_01));
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void stopAuthentication(int state) {
        // The state is stored before cancel so the error callback that the cancel produces sees
        // it.
        authState = state;
        biometricCancel.cancel();
    }

    private void startFingerprint() {
        DebugLog.logEnter();
        final Lo0100 activity = this;
        // Callbacks run on a Handler bound to the calling thread's looper. The crypto object is
        // null and the flags are 0.
        cancelSignal = new androidx.core.os.CancellationSignal();
        FingerprintManagerCompat mgr = FingerprintManagerCompat.from(getApplicationContext());
        mgr.authenticate(null, 0, this.cancelSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int i, CharSequence charSequence) {
                // Unless onPause caused the cancel (state 2), dialog 86 is dismissed first. Error
                // code 5 with state 3 then replaces it with dialog 87.
                if (authState != 2) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (i == 5 && authState == 3) {
                        dialog = NoticeDialogFragment.newInstance(80, 87);
                        dialog.show(getFragmentManager(), "LO0100");
                        authState = 0;
                    }
                }
                failCount = 1;
            }

            @Override
            public void onAuthenticationHelp(int i, CharSequence charSequence) {
                if (failCount >= 3) {
                    // Same count as the BiometricPrompt path: the third help or failure cancels
                    // with authState 3.
                    authState = 3;
                    cancelSignal.cancel();
                } else {
                    failCount++;
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                failCount = 1;
                pin = AppRegistrationStore.loadSecureData();
                // MODE_FINGERPRINT makes onPinResult log the fingerprint screen name for this
                // check.
                mode = MODE_FINGERPRINT;
                startPinCheck();
                // Dialog 86 is dismissed only after the check has started.
                dialog.dismiss();
                dialog = null;
                AnalyticsTracker.trackEvent(activity,
                        getString(R.string.GA_CATEGORY_FUNCTION),
                        getString(R.string.GA_ACTION_TAP),
                        getString(R.string.GA_LABEL_LO0500_01));
                AnalyticsTracker.logAuthComplete(activity, getString(R.string.GA_LABEL_LO0500_01));
            }

            @Override
            public void onAuthenticationFailed() {
                if (failCount >= 3) {
                    authState = 3;
                    cancelSignal.cancel();
                } else {
                    failCount++;
                }
            }
        }, new Handler());
    }

    private void startPinCheck() {
        DebugLog.logEnter();
        // Runs only when RequestStatus reports -1; otherwise the PIN is kept and nothing is sent.
        // The bundle carries the PIN under KEY_PIN, and the request-900 branch reads back extras
        // keyed "12" and "2000", matching the first two batch entries.
        if (RequestStatus.getStatus() == -1) {
            String key = getPin();
            Bundle kick = new Bundle();
            kick.putString("KEY_PIN", key);
            List<Integer> batch = new ArrayList<Integer>();
            batch.add(12);
            batch.add(2000);
            // Entry 1701 is added under the same test routeResult uses in its default branch:
            // launch flags are present or isSecureDevice is false.
            if (!St0100.hasNoLaunchFlags(AppState.getPendingIntent()) || !isSecureDevice(this)) {
                batch.add(1701);
            }
            startBatchComm(batch, kick, false);
        }
    }

    public boolean isSecureDevice(Context ctx) {
        // True when FilterStore reports an index of 0 or more.
        return FilterStore.currentIndex(ctx) >= 0;
    }

    private void routeToContents() {
        // Deletes the db handler data first, which is the counter that status -3 increments. The
        // St0100 flags are then tested in a fixed order and the first true one decides the target;
        // for example, with both outside start and push start set, request 1001 wins.
        AppState.getDbHandler().deleteData(this);
        String url = St0100.getPushDataUrl();
        boolean isKYCRequired = St0100.getNeedsRestart();
        if (isKYCRequired) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 1000);
            return;
        }
        if (St0100.getOutSideStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 1001);
            return;
        }
        if (St0100.getReloadRequested() || St0100.getPushStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 121);
            return;
        }
        if (St0100.getWalletChargeStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 10001);
            return;
        }
        if (St0100.getDirectLoginStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 72);
            return;
        }
        if (St0100.getPlyStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 1100);
            return;
        }
        if (St0100.getIbLockSetStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 1001);
            return;
        }
        if (St0100.getTransactionStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 500);
            return;
        }
        // A pending push URL is checked before the web-view flag; St0100.routeResult gets
        // RESULT_OK before the URL is opened under request 10006.
        if (url != null && !url.isEmpty()) {
            St0100.routeResult(Activity.RESULT_OK);
            ContentsTransitionActivity.startWithData(this, "LO0100", url, 10006);
            return;
        }
        if (St0100.getWebViewStart()) {
            url = St0100.getWebViewStartParameter();
            ContentsTransitionActivity.startWithData(this, "LO0100", url, 10006);
            return;
        }
        if (St0100.getMyPageStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 121);
            return;
        }
        if (St0100.getCiderStart()) {
            ContentsTransitionActivity.startWithName(this, "LO0100", 1922);
            return;
        }
        // When no flag or URL applies, Ta0000 opens under request 500.
        Ta0000.start(this, "LO0100", 500);
    }

    private void routeResult(int resultCode) {
        DebugLog.logEnter();
        // Fragment state, flags and the Lo0110 agreement are reset before any branch, whatever the
        // code.
        FragmentUtils.resetState();
        FragmentUtils.resetFlags();

        Lo0110.setAgreed(false);
        switch (resultCode) {
            case -4:
                AppState.reset();
                clearPin();
                break;
            case 0:
                routeToContents();
                break;
            default:
                // Any code other than -4 or 0 goes to timeline category 1701 when launch flags are
                // present or the device check fails, and otherwise to routeToContents.
                // secureDevice holds the negated isSecureDevice result.
                boolean hasNoFlags = St0100.hasNoLaunchFlags(AppState.getPendingIntent());
                boolean secureDevice = !isSecureDevice(this);
                if (!hasNoFlags || secureDevice) {
                    openTimelineCategory(1701);
                } else {
                    routeToContents();
                }
                break;
        }
    }

    // Override Methods

    @Override
    public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
        NoticeDialogFragment tag = (NoticeDialogFragment) dialog;
        int id_form = tag.getFormId();
        int id_diag = tag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        // Form 80 returns null here; every other form uses the base class builder.
        switch (id_form) {
            case 80 :
                return null;
        }
        return super.buildDialog(dialog, builder);
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        NoticeDialogFragment tag = (NoticeDialogFragment) dialog;
        int id_form = tag.getFormId();
        int id_diag = tag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        // Cancelling a listed form-80 dialog acts like its positive button. Cancelling dialog 86
        // sets authState 1 and stops the fingerprint listener.
        switch (id_form) {
            case 80 : {
                switch (id_diag) {
                    case 151 :
                    case 152 :
                    case 153 :
                    case 87 :
                    case 88 :
                    case 155 :
                        onDialogButton(dialog.getDialog(), id_diag);
                        break;
                    case 86 :
                        // authState 1 keeps the error callback from showing dialog 87 because the
                        // state is not 3, and onResume only resets it to 0 without restarting.
                        authState = 1;
                        cancelSignal.cancel();
                }
                return;
            }
        }
        super.onDialogCancelled(dialog);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        NoticeDialogFragment tag = (NoticeDialogFragment) dialog;
        int id_form = tag.getFormId();
        int id_diag = tag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case 80 : {
                // Pressing negative on dialog 86 stops the listener the same way a cancel does;
                // other form-80 dialogs ignore negative.
                if (id_diag == 86) {
                    authState = 1;
                    cancelSignal.cancel();
                }
                return;
            }
        }
        super.onNegativeClick(dialog);
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        NoticeDialogFragment tag = (NoticeDialogFragment) dialog;
        int id_form = tag.getFormId();
        int id_diag = tag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case 80 : {
                // Only the listed ids reach onDialogButton; other form-80 ids ignore positive.
                switch (id_diag) {
                    case 151 :
                    case 152 :
                    case 153 :
                    case 87 :
                    case 88 :
                    case 155 :
                        onDialogButton(dialog.getDialog(), id_diag);
                }
                return;
            }
        }
        super.onPositiveClick(dialog);
    }

    public void openSetupScreen() {
        DebugLog.logEnter();
        // The setup screen returns under request 85, which clears the PIN and offers the
        // fingerprint again.
        Intent lo0400 = new Intent(this.getApplicationContext(), Lo0400.class);
        startActivityForResult(lo0400, 85);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Branches that return handle the result here. Those that break reach the final setResult
        // and finish, which pass the child's result code up.
        switch (requestCode) {
            case 20:
                break;
            case 72:
                // Request 72 opens the timeline root for codes 5 and 9003. Otherwise state resets,
                // the base class handles it, and the setup screen opens only when SecureStore has
                // a data file.
                if (resultCode == 5 || resultCode == 9003) {
                    openTimelineRoot();
                    return;
                }
                AppState.reset();
                super.onActivityResult(requestCode, resultCode, data);
                if (!SecureStore.hasDataFile(this)) {
                    return;
                }
                openSetupScreen();
                return;
            case 85:
                // Request 85 clears the PIN, logs the first screen name and offers the fingerprint
                // again, whatever the result.
                clearPin();
                AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0100_01));
                checkFingerprintAvailable();
                return;
            case 103:
                AppState.reset();
                // Request 103 returns to entry for codes 3, 5 and 80 and finishes with the code
                // for any other.
                if (resultCode == 3 || resultCode == 5 || resultCode == 80) {
                    clearPin();
                    checkFingerprintAvailable();
                    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0100_01));
                    return;
                }
                break;
            case 121:
                AppState.reset();
                // Request 121 finishes on 9002 or 2, goes back to entry on 9601, and otherwise
                // keeps the code as the result and opens the setup screen.
                if (resultCode == 9002 || resultCode == 2) {
                    break;
                }
                if (resultCode == 9601) {
                    clearPin();
                    checkFingerprintAvailable();
                    return;
                }
                setResult(resultCode);
                openSetupScreen();
                return;
            case 500:
                if (resultCode == 5) {
                    openTimelineRoot();
                    return;
                }
                if (resultCode == 80) {
                    AppState.reset();
                    clearPin();
                    openSetupScreen();
                    return;
                }
                if (resultCode == 121
                        || resultCode == 9001
                        || resultCode == 9003
                        || resultCode == 9501
                        || resultCode == 9401) {
                    openTimelineRoot();
                    return;
                }
                if (resultCode == 9402) {
                    resumeScreenFlow();
                    return;
                }
                // Request 500 codes not matched above go to the base class as request 10001.
                super.onActivityResult(10001, resultCode, data);
                return;
            case 501:
            case 506:
            case 1410:
                if (resultCode == 2) {
                    break;
                }
                if (resultCode == 80) {
                    AppState.reset();
                    clearPin();
                    openSetupScreen();
                    return;
                }
                openTimelineRoot();
                return;
            case 900:
                // Both extras default to -1 when missing; data must be non-null here. Result -4
                // clears state and PIN without calling onPinResult.
                int status = data.getIntExtra(String.valueOf(12), -1);
                int fails = data.getIntExtra(String.valueOf(2000), -1);
                if (resultCode == -4) {
                    AppState.reset();
                    clearPin();
                    return;
                }
                onPinResult(status, fails);
                return;
            case 1000:
                // Request 1000 follows the same pattern as 72 after handling 2, 9003 and 9601.
                if (resultCode == 2) {
                    break;
                }
                if (resultCode == 9003) {
                    openTimelineRoot();
                    return;
                }
                if (resultCode == 9601) {
                    clearPin();
                    checkFingerprintAvailable();
                    return;
                }
                AppState.reset();
                super.onActivityResult(requestCode, resultCode, data);
                if (!SecureStore.hasDataFile(this)) {
                    return;
                }
                openSetupScreen();
                return;
            case 1001:
                if (resultCode == 2) {
                    break;
                }
                if (resultCode == 80) {
                    setResult(resultCode);
                    openSetupScreen();
                    return;
                }
                if (resultCode == 9601) {
                    clearPin();
                    checkFingerprintAvailable();
                    return;
                }
                openTimelineRoot();
                return;
            case 1100:
                // Codes 9502 and 9503 open the timeline screen with the argument pairs (3, 2) and
                // (4, 1); the same mapping is used for request 10006.
                if (resultCode == 80) {
                    setResult(resultCode);
                    openSetupScreen();
                    return;
                }
                if (resultCode == 9502) {
                    startTimelineScreen(3, 2);
                    return;
                }
                if (resultCode == 9503) {
                    startTimelineScreen(4, 1);
                    return;
                }
                openTimelineRoot();
                return;
            case 1701:
                // Request 1701, which startPinCheck or routeResult can add, always continues to
                // routeToContents.
                routeToContents();
                return;
            case 1922:
                openTimelineRoot();
                return;
            case 10006:
                if (resultCode == 80) {
                    AppState.reset();
                    clearPin();
                    openSetupScreen();
                    return;
                }
                if (resultCode == 9402) {
                    resumeScreenFlow();
                    return;
                }
                if (resultCode == 9502) {
                    startTimelineScreen(3, 2);
                    return;
                }
                if (resultCode == 9503) {
                    startTimelineScreen(4, 1);
                    return;
                }
                openTimelineRoot();
                return;
            default:
                // Unlisted request codes reset state, defer to the base class, and reopen setup
                // only when a data file exists.
                AppState.reset();
                super.onActivityResult(requestCode, resultCode, data);
                if (!SecureStore.hasDataFile(this)) {
                    return;
                }
                openSetupScreen();
                return;
        }
        // Only reached by break: request 20, request 103 with an unmatched code, or result 2 or
        // 9002 under the requests that test for them.
        setResult(resultCode);
        finish();
    }

    //Click events

    public void onClickAllClear(View v) {
        DebugLog.logEnter();
        // Request 20 has its own break, so this activity finishes with whatever code Ac0100
        // returns.
        Intent ac0100 = new Intent(this.getApplicationContext(), Ac0100.class);
        startActivityForResult(ac0100, 20);
    }

    public void onClickAplEnd(View v) {
        DebugLog.logEnter();
        // Result 2 is also what the back key and onDialogButton's default case return.
        setResult(2);
        finish();
    }

    public void onClickDelete(View v) {
        DebugLog.logEnter();
        deleteDigit();
    }

    public void onClickDigit(View v) {
        DebugLog.logEnter();
        // The digit comes from the view's tag. Once four digits are stored, the check starts in
        // password mode; a fifth tap returns -1 and is ignored.
        String num = (String) v.getTag();
        int count = appendDigit(num);
        if (count == 4) {
            mode = MODE_PASSWORD;
            startPinCheck();
        }
    }

    public void onClickRegist(View v) {
        DebugLog.logEnter();
        // St0100 launch state is reset before this screen finishes.
        startActivity(new Intent(this.getApplicationContext(), Rg0100.class));
        St0100.resetLaunchState();
        finish();
    }

    //Activity Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When AppState is not ready, the home screen opens and nothing below runs, including
        // setContentView.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }
        setScreenId("LO0100");

        setContentView(R.layout.lo0100);
        mode = MODE_PASSWORD;

        //Show the delete button
        View del = findViewById(R.id.BUTTON_DELETE);
        del.setVisibility(View.VISIBLE);

        //Fingerprint setup
        failCount = 1;
        authState = 0;
        // clearPin must run after setContentView because refreshPinDots looks up the dot views.
        clearPin();

        //Append version name
        final String key = getString(R.string.Lo0100_VERSION) + getAppVersionName();
        final TextView tv = (TextView)findViewById(R.id.textview_version);
        tv.setText(key);

        Intent res = getIntent();
        // Launch extra "id" 103 offers the fingerprint at once. Any other value, including a
        // missing extra (0), opens the setup screen first, and its request-85 return then offers
        // the fingerprint.
        Integer code = res.getIntExtra("id", 0);

        switch (code) {
            case 103:
                checkFingerprintAvailable();
                break;
            default:
                openSetupScreen();
        }
        St0000.loginCancelled = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                // Back acts like the end-app button: result 2, then finish.
                onClickAplEnd(null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        DebugLog.logEnter();
        // While the dialog field holds dialog 86, pausing cancels with authState 2. The error
        // callback then stays silent, and onResume uses that state to restart.
        if (AndroidUtil.isAndroidPOrLater()) {
            if (dialog != null && dialog.getDiagId() == 86) {
                stopAuthentication(2);
            }
        } else {
            if (dialog != null && dialog.getDiagId() == 86) {
                //Login cancel
                authState = 2;
                cancelSignal.cancel();
            }
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();
        // authState 2 restarts the matching fingerprint path and 1 just resets. Any other state
        // returns early and stays as it is.
        if (AndroidUtil.isAndroidPOrLater()) {
            switch (authState) {
                case 1:
                    break;
                case 2:
                    startBiometric();
                    break;
                default :
                    return;
            }
        } else {
            switch (authState) {
                case 1:
                    break;
                case 2:
                    startFingerprint();
                    break;
                default :
                    return;
            }
        }
        //Reset authentication state
        authState = 0;
    }

}
