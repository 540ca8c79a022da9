/*
 * Runs on the main looper to hand the collected registrations to the caller. The results list is
 * passed only when the error code is 0, otherwise null. Exceptions from the callback are dropped.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

final class RegistrationsCompletionRunner implements Runnable {
    private RegistrationsRequestState state;
    private int errorCode;
    private String errorMsg;

    RegistrationsCompletionRunner(GetRegistrationsSubOp op, RegistrationsRequestState state, int error, String msg) {
        this.state = state;
        errorCode = error;
        errorMsg = msg;
    }

    @Override
    public final void run() {
        try {
            state.callback.onCompletion((errorCode == 0) ? state.results : null, errorCode, errorMsg);
        } catch (Exception e) {
            ;       // nop
        }
    }
}
