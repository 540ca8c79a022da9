/*
 * Handles the ASM getInfo answer during registration by parsing the JSON body into GetInfoOut. It
 * ends the flow with code 1003 when no authenticator is listed. Otherwise it saves the result in
 * the session and asks the discoverer for the registrations of the listed authenticators. The next
 * step runs in AuthenticatorListCallback, which reads state.getInfoResult.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * callback for getInfo
 */
final class RegistrationGetInfoCallback extends FSCallback {

    private Context context;

    private ClientSession state;

    private UafRegistrationOp op;

    RegistrationGetInfoCallback(UafRegistrationOp op, 
                     Context context,
                     ClientSession state
                     ) {
        super();
        this.op = op;
        this.context = context;
        this.state = state;
    }

    @Override
    public void onCompletion(String body, int result, String errorMsg) {

        // A failed getInfo passes its own result code and message through, with no response JSON.
        if (result != 0) {
            // failure
            this.op.notifyResult(this.context,
                    this.state, null,
                    result, errorMsg);
            return;
        }
        Gson mapper = new Gson();
        GetInfoOut getInfoOut = null;
        try {
            // A body that is not valid JSON leaves getInfoOut null and so falls into the same 1003
            // path as an empty authenticator list.
            getInfoOut = mapper.fromJson(body, GetInfoOut.class);
        } catch (JsonSyntaxException e) {
            // treat as NULL
        }
        if (getInfoOut == null
                || getInfoOut.responseData == null
                || getInfoOut.responseData.authenticators
                == null
                || getInfoOut.responseData.authenticators.size()
                == 0) {
            // authenticator not found
            String message = this.op
                    .buildResponse(this.context, 
                            this.state, 
                            1003);
            this.op.notifyResult(this.context, this.state,
                    message, 1003, 
                    this.context.getString(R.string.FS_EMSG_01208));
            return;
        }

        // Saved before getRegistrations because AuthenticatorListCallback reads it to match
        // authenticators with their registrations.
        this.state.getInfoResult = getInfoOut;

        // read the registrations of the found authenticators
        try {
            // Starts as an empty list; AuthenticatorListCallback replaces it with the body it
            // receives on success.
            this.state.registrations = new ArrayList<>();
            this.op.authenticatorDiscoverer.getRegistrations(this.context, this.state.parameter,
                    this.state.getInfoResult.responseData.authenticators,
                    new AuthenticatorListCallback(this.op, this.context, this.state));
        } catch (Exception e) {
            // Any exception while starting the read ends the flow with code 99 and the exception
            // message.
            this.op.notifyResult(this.context, this.state, null,
                    99, e.getMessage());
        }
    }
}
