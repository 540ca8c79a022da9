/*
 * Handles the user's answer before registration. On confirmation it resets the session's register
 * results and calls sendRegisterRequest; otherwise it notifies the result built for status 97,
 * with no message.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import java.util.ArrayList;

final class RegisterCallback extends ConfirmCallback {

    private UafRegistrationOp manager;

    private ClientSession session;

    private Context context;

    RegisterCallback(UafRegistrationOp anUafRegistrationOp, ClientSession aClientSession, Context aContext) {
        this.manager = anUafRegistrationOp;
        this.session = aClientSession;
        this.context = aContext;
    }

    @Override
    public final void onConfirmed(boolean anIsConfirmed) {
        if (anIsConfirmed) {
            // The list must exist before sending, because RegisterResponseHandler appends each
            // result to it.
            this.session.registerResults = new ArrayList<>();
            this.manager.sendRegisterRequest(this.context, this.session);
        } else {
            this.manager.notifyResult(this.context, this.session, manager.buildResponse(this.context, this.session, 97), 97, null);
        }
    }
}
