/*
 * Receives the authenticator-info reply during deregistration and parses it as GetInfoOut. When at
 * least one authenticator is listed, it stores the reply in the state and moves on to fetching
 * registrations. An error code ends the operation with that code, and a missing or empty
 * authenticator list ends it with code 1003.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;

import java.util.List;

final class DeregistrationGetInfoCallback extends FSCallback {
	private DeregistrationOp op;
	private DeregistrationState state;
	private Context context;

	DeregistrationGetInfoCallback(DeregistrationOp op, DeregistrationState state,
			Context context) {
		this.op = op;
		this.state = state;
		this.context = context;
	}

	@Override
	public final void onCompletion(String response, int errorCode,
			String errorMsg) {
		if (errorCode != 0) {
			this.op.notifyCompletion(this.state, null, errorCode, errorMsg);
			return;
		}

		GetInfoOut getInfoResponse = new GetInfoOut();
		Gson mapper = new Gson();
		try {
			// A syntax error is ignored here, which leaves the default GetInfoOut in place for the
			// check below.
			getInfoResponse = mapper.fromJson(
					response, GetInfoOut.class);
		} catch (JsonSyntaxException e) {
		}
		List<AuthenticatorInfo> availableAuthenticators = getInfoResponse.responseData.authenticators;
		if (availableAuthenticators == null || availableAuthenticators.isEmpty()) {
			this.op.notifyCompletion(this.state,
					null, 1003,
					this.context.getResources().getString(R.string.FS_EMSG_01208));
			return;
		}
		// info must be set before calling fetchAuthenticators, which reads state.info.
		// deregisterNext later looks up each request entry's AAID in it.
		this.state.info = getInfoResponse;
		this.op.fetchAuthenticators(this.context, this.state);
	}
}
