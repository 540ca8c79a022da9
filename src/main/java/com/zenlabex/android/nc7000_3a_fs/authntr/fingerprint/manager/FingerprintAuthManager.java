package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager;

import android.content.Context;

/**
 * Starts fingerprint authentication for the user.
 */
public class FingerprintAuthManager {

    /**
     * Receives the outcome of one start call: onSuccess, or an error code with a message.
     */
    public interface AuthResultListener {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Starts fingerprint authentication. <p>
     * This method launches the fingerprint authentication screen.
     * When authentication succeeds or fails, the listener is notified.
     *
     * @param context
     * Activity context
     *
     * @param appId
     * Optional application id shown in the guide message.
     *
     * @param guideMsg
     * Optional guide message.
     *
     * @param listener
     * Listener to receive result
     */
    public static void start(Context context, String appId, String guideMsg, AuthResultListener listener) {
        // A null context is rejected up front. The launcher needs it to build the Intent and read
        // strings.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        new IntentLauncher().launch(context, appId, guideMsg, listener);
    }
}
