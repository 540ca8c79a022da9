/*
 * Hosts the fingerprint dialog in its own activity and relays the dialog's outcome to a listener
 * that was registered beforehand under a string id. The id arrives in the launching intent, and
 * the static map resolves it when the dialog reports success, failure or cancellation. The entry
 * is removed before the listener is called, and then the activity finishes.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager.FingerprintAuthManager.AuthResultListener;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FingerRecognitionActivity extends Activity implements FingerprintDialogFragment.DialogListener {

    /**
     * Static and shared by every instance, so a listener registered before the activity starts can
     * still be found by its id.
     */
    private static final Map<String, AuthResultListener> callbacks = new HashMap<>();
    private String callbackId = null;

    /**
     * Returns false only when the id already has a listener, and a null listener removes the id's
     * entry. Example: registering id A twice returns true and then false, and passing null for A
     * afterwards frees the id again.
     */
    public static synchronized boolean registerCallback(String id, AuthResultListener listener) {
        if (id == null) {
            // always success if null passed
            return true;
        }
        if (listener == null) {
            // unregister
            callbacks.remove(id);
            return true;
        }
        // do not allow to override callback
        if (callbacks.get(id) == null) {
            callbacks.put(id, listener);
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess() {
        finishWithResult(0, "");
    }

    @Override
    public void onFailure() {
        // Failure and cancellation map to codes 3002 and 97, each with a localized message.
        finishWithResult(3002, getString(R.string.FS_EMSG_03008));
    }

    @Override
    public void onCancelled() {
        finishWithResult(97, getString(R.string.FS_EMSG_03022));
    }

    /*package*/ void finishWithResult(int errorCode, String errorMsg) {
        Logger.d(String.format(Locale.getDefault(), "errorCode=%d errorMsg=%s", errorCode, errorMsg));
        if (callbackId != null && callbacks != null) {
            AuthResultListener listener = callbacks.get(callbackId);
            // there will be only one call
            registerCallback(callbackId, null);
            // Code 0 goes to the listener's onSuccess, and any other code goes to onError.
            if (errorCode == 0) {
                listener.onSuccess();
            } else {
                listener.onError(errorCode, errorMsg);
            }
        }
        finish();
    }

    /*package*/ void readCallbackId(Intent intent) {
        callbackId = intent.getStringExtra("fs_callback_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_fpmanager_recognition);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        readCallbackId(getIntent());
        // The app id and guide message extras become the dialog's first and second guide-message
        // arguments.
        FingerprintDialogFragment dialog = FingerprintDialogFragment.newInstance(getIntent().getStringExtra("fs_appid"), getIntent().getStringExtra("fs_guideMsg"));
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
