/*
 * Delivers an OpenSettings result to the caller's completion when run on the main looper, where
 * OpenSettingsOp.notifyCompletion posts it. Any exception the completion throws is caught and
 * dropped.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSOpenSettingsCompletion;

final class OpenSettingsCompletionRunner implements Runnable {
    private FSOpenSettingsCompletion completion;
    private int errorCode;
    private String errorMsg;

    OpenSettingsCompletionRunner(OpenSettingsOp op, FSOpenSettingsCompletion completion, int error, String msg) {
        this.completion = completion;
        errorCode = error;
        errorMsg = msg;
    }

    @Override
    public final void run() {
        try {
            completion.onCompletion(errorCode, errorMsg);
        } catch (Exception e) {
            ;
        }
    }
}
