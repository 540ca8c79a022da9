/*
 * A Runnable that passes a request ID, status code and message to the onCompletion method of the
 * session's FSCallback. Any exception thrown there is caught, so it does not propagate to the
 * thread running it.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;

final class CallbackNotifier implements Runnable {

    private ClientSession session;

    private String requestId;

    private int statusCode;

    private String message;

    CallbackNotifier(UafRegistrationOp anUafRegistrationOp, ClientSession aClientSession,
                     String aRequestId, int aStatusCode, String aMessage)
    {
        this.session = aClientSession;
        this.requestId = aRequestId;
        this.statusCode = aStatusCode;
        this.message = aMessage;
    }

    @Override
    public final void run() {
        // A null session or callback also lands in the catch, and the notification is then
        // dropped.
        try {
            FSCallback localFSCallback = this.session.callback;
            localFSCallback.onCompletion(this.requestId, this.statusCode, this.message);
        } catch (Exception e) {
            // pass thru
        }
    }
}
