/*
 * Continues an authentication once facet verification reports back. It closes the connecting
 * progress dialog and records the verified facet and the parsed request in the shared
 * AuthenticationState. On success it starts the authenticator-info query, whose answer goes to
 * AuthenticationGetInfoCallback; any failure ends the operation through notifyResult.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.AuthenticationRequest;

final class ConnectCallback implements FacetVerificationCallback {

    private ProgressDialog progressDialog;

    private AuthenticationState authenticationState;

    private String facetId;

    private AuthenticationRequest request;

    private Context context;

    private UafAuthenticationOp op;

    ConnectCallback(UafAuthenticationOp uafAuthenticationOp, ProgressDialog progressDialog, AuthenticationState authenticationState, String facetId, AuthenticationRequest authenticationRequest, Context context) {
        this.op = uafAuthenticationOp;
        this.progressDialog = progressDialog;
        this.authenticationState = authenticationState;
        this.facetId = facetId;
        this.request = authenticationRequest;
        this.context = context;
    }


    @Override
    public final void onResult(int errCode, String errMsg) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Stored before the error check so the state is filled on every path; buildResponseJson
        // later reads request.header, and runNextAuthenticator uses appId as the facet ID.
        this.authenticationState.appId = this.facetId;
        this.authenticationState.request = this.request;
        if (errCode == 0) {
            try {
                this.op.getInfoOp.getInfo(this.context, this.authenticationState.parameter, new AuthenticationGetInfoCallback(this.op, this.context, this.authenticationState));
                // Returning here leaves completion to AuthenticationGetInfoCallback.
                return;
            } catch (Exception ex) {
                errCode = 99;
                errMsg = ex.getMessage();
            }
        } else {
            // Any verification failure is reported as 1001, keeping the verifier's message.
            errCode = 1001;
        }
        this.op.notifyResult(this.context, this.authenticationState, null, errCode, errMsg);
    }

}
