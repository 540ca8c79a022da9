/*
 * Runs fingerprint user verification for the register and sign executors and reports every outcome
 * through AuthCallback.onResult, with 0 meaning success. authenticate applies environment gates
 * first; startFingerprintAuth then checks permission, hardware and enrolment before handing off to
 * FingerprintAuthManager. When no fingerprint is enrolled and showPrompt is true, a dialog lets
 * the user retry the whole chain or give up.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager.FingerprintAuthManager;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

class FingerprintAuthHelper {

    public static void authenticate(final Context context, final String userName, final String title, final boolean showPrompt, final AuthCallback callback) {
        // Any value other than 1 from getVersion() stops here with 3013, and that value is
        // formatted into the message.
        int result = new NeoFaceWrapper().getVersion();
        if (result != 1) {
            String msg = context.getResources().getString(R.string.FS_EMSG_05010, result);
            callback.onResult(3013, msg);
            return;
        }

        // Under unit tests, verification reports success at once, after the version check but
        // before any fingerprint API is touched.
        if (Common.isRunningUT()) {
            callback.onResult(0, null);
            return;
        }

        // Devices below API 23 (M) get 3005 with the same message used for missing fingerprint
        // hardware.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(3005, context.getString(R.string.FS_EMSG_03007));
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startFingerprintAuth(context, userName, title, showPrompt, callback);
        }
    }

    /**
     * Show alert dialog if user hasn't registered FP.
     */
    private static void showNotEnrolledPrompt(final Context context, final String userName, final String title, final boolean showPrompt, final String assistMessage, final AuthCallback callback) {
        // Shows dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Because the dialog is cancelable, dismissing it reaches the cancel listener, which
        // reports the same 97 result as the deny button.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(assistMessage);
        dialogBuilder.setPositiveButton(context.getString(R.string.FS_FP_matcher_alert_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Accept restarts authenticate from the top, so a user who has since enrolled
                // proceeds; without enrolment the dialog is shown again.
                authenticate(context, userName, title, showPrompt, callback);
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.FS_FP_matcher_alert_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                callback.onResult(97, context.getString(R.string.FS_EMSG_03022));
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onResult(97, context.getString(R.string.FS_EMSG_03022));
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private static void startFingerprintAuth(final Context context, final String userName, final String title, final boolean showPrompt, final AuthCallback callback) {
        // The manager is fetched first but only used after the permission check passes.
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // Checks fp permission is allowed.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // A missing USE_FINGERPRINT permission gives 5002.
            callback.onResult(5002, context.getString(R.string.FS_EMSG_03030));
            return;
        }

        // Checks FP hardware.
        if (!fingerprintManager.isHardwareDetected()) {
            callback.onResult(3005, context.getString(R.string.FS_EMSG_03007));
            return;
        }

        // Checks FP registration.
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // Without a prompt (the sign flow passes false), the caller gets 3010 at once instead
            // of a dialog.
            if (!showPrompt) {
                callback.onResult(3010, context.getString(R.string.FS_EMSG_03024));
                return;
            }
            showNotEnrolledPrompt(context, userName, title, showPrompt, context.getString(R.string.FS_FP_matcher_alert_FP_not_reg_message), callback);
            return;
        }

        // The prompt text is formatted with userName, which the register and sign executors fill
        // with the request's app ID. Manager errors are logged and forwarded with their own code
        // and message.
        FingerprintAuthManager.start(
                context, context.getString(R.string.FS_FC_matcher_non_message, userName), title,
                new FingerprintAuthManager.AuthResultListener() {
                    @Override
                    public void onSuccess() {
                        Logger.d("# Authentication@MainActivity success");
                        callback.onResult(0, null);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Logger.d("# Authentication@MainActivity failed");
                        Logger.d("# errCode=" + errCode);
                        Logger.d("# errMsg=" + errMsg);

                        callback.onResult(errCode, errMsg);
                    }
                });
    }


    /**
     * Single result hook: errCode 0 with a null message on success, otherwise a nonzero code with
     * a message.
     */
    public interface AuthCallback {
        void onResult(int errCode, String errMsg);
    }
}
