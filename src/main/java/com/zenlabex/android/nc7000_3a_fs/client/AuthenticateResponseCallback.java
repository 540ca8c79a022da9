/*
 * Handles the adapter's reply to one authentication step. It parses the first pair's second string
 * as AuthenticateOut, records it in the shared AuthenticationState, and then either moves on to
 * the next authenticator or ends the operation through notifyResult. The parse is checked before
 * the error code, so a reply that cannot be parsed ends with code 99 even when errorCode is also
 * nonzero.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

final class AuthenticateResponseCallback extends ResponseCallback {
	private UafAuthenticationOp operation;
	private Context context;
	private AuthenticationState state;

	AuthenticateResponseCallback(UafAuthenticationOp operation,
			Context context, AuthenticationState state) {
		this.operation = operation;
		this.context = context;
		this.state = state;
	}

	@Override
	public final void onResult(StringPairList response, int errorCode,
			String errorMsg) {
		AuthenticateOut authResponse = null;
		Gson mapper = new Gson();
		try {
			// A JSON syntax error is swallowed here, which leaves authResponse null so the check
			// below reports it.
			authResponse = (AuthenticateOut) mapper.fromJson((String) ((Pair) response.get(0)).second, AuthenticateOut.class);
		} catch (JsonSyntaxException e) {
		}
		if (authResponse == null) {
			UafAuthenticationOp op = this.operation;
			Context c = this.context;
			op.notifyResult(c, this.state, null,
					99,
					c.getString(R.string.FS_EMSG_01205));
			return;
		}
		AuthenticateOut asmResponse = (AuthenticateOut) authResponse;
		// The reply is added before errorCode is checked, so the reply to a failed step is still
		// kept in the state.
		this.state.authenticateResponses.add(asmResponse);

		if (errorCode != 0) {
			this.operation.notifyResult(this.context, this.state, null,
					errorCode, errorMsg);
			return;
		}

		// A status of 0 counts the step as done by incrementing counter before asking the
		// operation to run the next authenticator. Any other status ends the operation with code
		// 1002 and puts the status number in the message.
		if (asmResponse == null || asmResponse.statusCode == 0) {
			AuthenticationState s = this.state;
			s.counter = s.counter + 1;
			this.operation.runNextAuthenticator(this.context, this.state);
		} else {
			UafAuthenticationOp op2 = this.operation;
			Context c2 = this.context;
			op2.notifyResult(c2, this.state, null,
					1002,
					c2.getString(R.string.FS_EMSG_01206,
							Integer.valueOf(asmResponse.statusCode)));
		}
	}
}
