/*
 * Ends the AAID path of OpenSettingsOp by passing the final request's error code and message to
 * notifyCompletion, along with the impl and completion kept in the state.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

final class OpenSettingsRequestCallback extends ResponseCallback {
    private OpenSettingsOp op;
    private OpenSettingsState state;

    OpenSettingsRequestCallback(OpenSettingsOp op, OpenSettingsState state) {
        this.op = op;
        this.state = state;
    }

    @Override
    public final void onResult(StringPairList response, int error, String msg) {
        op.notifyCompletion(state.impl, error, msg, state.completion);
        return;
    }
}
