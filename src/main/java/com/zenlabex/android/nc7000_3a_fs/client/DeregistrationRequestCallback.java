/*
 * Receives the facet verification result for a deregistration. It dismisses the progress dialog,
 * stores the parsed request in the state and, on success, starts the authenticator-info query. A
 * verification failure ends the operation with code 1001 and the verifier's message.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.DeregistrationRequest;

final class DeregistrationRequestCallback implements FacetVerificationCallback {
	private DeregistrationOp op;
	private ProgressDialog dialog;
	private DeregistrationState state;
	private String clientId;
	private DeregistrationRequest request;
	private Context context;

	DeregistrationRequestCallback(DeregistrationOp op, ProgressDialog dialog,
			DeregistrationState state, String clientId,
			DeregistrationRequest request, Context context) {
		this.op = op;
		this.dialog = dialog;
		this.state = state;
		this.clientId = clientId;
		this.request = request;
		this.context = context;
	}

	@Override
	public final void onResult(int errorCode, String errorMsg) {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		// The request is stored before the error check; beginDeregisterLoop and deregisterNext
		// later read it from the state.
		this.state.request = this.request;

		if (errorCode != 0) {
			this.op.notifyCompletion(
					this.state, null,
					1001,
					errorMsg);
			return;
		}

		this.op.runAsmOperation(this.context, this.state);
	}
}
