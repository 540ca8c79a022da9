/*
 * Handles the reply to the authenticator-info query started after facet verification. A failure is
 * passed straight to UafAuthenticationOp.notifyResult. A reply listing at least one authenticator
 * is stored in the shared AuthenticationState, and a registrations query follows whose answer goes
 * to RegistrationsCallback. An empty list ends the operation with code 1003.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;

import java.util.ArrayList;
import java.util.List;

final class AuthenticationGetInfoCallback extends FSCallback {

    private Context context;

    private AuthenticationState authenticationState;

    private UafAuthenticationOp op;

    AuthenticationGetInfoCallback(UafAuthenticationOp op, Context context, AuthenticationState authenticationState) {
        this.op = op;
        this.context = context;
        this.authenticationState = authenticationState;
    }


    @Override
    public final void onCompletion(String json, int errorCode, String errorMsg) {
        if (errorCode != 0) {
            this.op.notifyResult(this.context, this.authenticationState, null, errorCode, errorMsg);
        } else {
            // If parsing throws, this default-constructed GetInfoOut is kept in place of a parsed
            // one.
            Gson jsonMapper = new Gson();
            GetInfoOut getInfoOut = new GetInfoOut();

            try {
                getInfoOut = jsonMapper.fromJson(json, GetInfoOut.class);
            } catch (JsonSyntaxException ex) {
            }

            List<AuthenticatorInfo> authenticators = getInfoOut.responseData.authenticators;
            if (authenticators != null && !authenticators.isEmpty()) {
                this.authenticationState.info = getInfoOut;
                try {
                    // Registrations are reset to an empty list before the query;
                    // UafAuthenticationOp later flattens this list and matches it by position
                    // against info.responseData.authenticators.
                    this.authenticationState.registrations = new ArrayList<>();
                    this.op.getRegistrationsOp.getRegistrations(this.context, this.authenticationState.parameter, this.authenticationState.info.responseData.authenticators, new RegistrationsCallback(this.op, this.context, this.authenticationState));
                } catch (Exception ex) {
                    // A failure while starting the query ends the operation with code 99 and no
                    // response JSON.
                    this.op.notifyResult(this.context, this.authenticationState, null, 99, ex.getMessage());
                }
            } else {
                // With no authenticators the result is code 1003, with a response built from the
                // request header and whatever policy data the state holds.
                this.op.notifyResult(this.context, this.authenticationState, UafAuthenticationOp.buildResponseJson(this.authenticationState), 1003, this.context.getResources().getString(R.string.FS_EMSG_01208));
            }
        }
    }
}
