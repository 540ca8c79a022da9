/*
 * Handles a choice of a single authenticator. On success the first authenticator in the list
 * becomes a one-entry selection, counter is reset to 0, and then indexes are assigned. On failure
 * the operation ends with code 97 and the response JSON built from the state.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.List;

final class SingleAuthenticatorCallback extends AuthChooseCallback {
	private UafAuthenticationOp operation;
	private AuthenticationState state;
	private Context context;

	SingleAuthenticatorCallback(UafAuthenticationOp operation,
			AuthenticationState state, Context context) {
		this.operation = operation;
		this.state = state;
		this.context = context;
	}

	@Override
	public final void onChosen(boolean success, int groupIndex,
			List<AuthenticatorInfo> authenticators) {
		if (success) {
			AuthenticatorEntry entry = new AuthenticatorEntry(null, null);
			// Only element 0 is read, so the list must be non-empty when success is true. The null
			// constructor values are replaced here.
			entry.authenticator = authenticators.get(0);
			entry.callback = null;
			// The step counter is reset so the single entry is processed as the first step.
			this.state.counter = 0;
			this.state.selectedAuthenticators = new ArrayList<>();
			this.state.selectedAuthenticators.add(entry);
			this.operation.assignAuthenticatorIndexes(this.context, this.state);
		} else {
			this.operation.notifyResult(
					this.context,
					this.state,
					UafAuthenticationOp
							.buildResponseJson(this.state),
					97, null);
		}
	}
}
