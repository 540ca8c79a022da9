/*
 * Continues registration once facet verification reports back. It closes the progress dialog
 * opened in UafRegistrationOp.start, records the facet ID and parsed request in the session, and
 * on success asks the ASM for authenticator info. A failed verification ends the flow with code
 * 1001 and the verifier's message; an exception while calling getInfo ends it with 99.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegistrationRequest;

/**
 * Facet Verify Callback
 */
final class RegistrationStartCallback implements FacetVerificationCallback {

    private ProgressDialog dialog;

    private ClientSession state;

    private String appId;

    private RegistrationRequest request;

    private Context context;

    private UafRegistrationOp op;

    RegistrationStartCallback(UafRegistrationOp op,
                              ProgressDialog dialog,
                              ClientSession state,
                              String appId,
                              RegistrationRequest request,
                              Context context
                              ) {
        this.op = op;
        this.dialog = dialog;
        this.state = state;
        this.appId = appId;
        this.request = request;
        this.context = context;
    }

    @Override
    public void onResult(int result, String message) {
        // Dismissed first so the dialog closes on the success, failure and exception paths alike.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }

        // The appId argument is the facet ID computed in start; sendRegisterRequest later uses
        // state.username as the final challenge's facet ID, so both fields must be set before
        // getInfo runs.
        this.state.username = appId;
        this.state.registrationRequest = this.request;
        String errorMsg;
        int errorCode;

        if (result == 0) {
            // get the authenticator info from the ASM; on success the registrations are read next
            try {
                // On success the flow continues in RegistrationGetInfoCallback, so this method returns
                // without notifying.
                this.op.asmClient.getInfo(this.context, this.state.parameter,
                        new RegistrationGetInfoCallback(this.op, this.context, this.state));
                return;
            } catch (Exception e) {
                errorCode = 99;
                errorMsg = e.getMessage();
            }
        } else {
            errorCode = 1001;
            errorMsg = message;
        }
        String response = null;
        this.op.notifyResult(this.context,
                this.state, response,
                errorCode, errorMsg);
    }
}
