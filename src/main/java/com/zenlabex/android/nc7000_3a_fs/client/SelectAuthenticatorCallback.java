/*
 * Receives the user's choice among authenticator groups. On success the chosen group from
 * state.groups becomes the selection and authenticator indexes are assigned. On failure the
 * operation ends with code 97 and the response JSON built from the state.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;

import java.util.List;

final class SelectAuthenticatorCallback extends AuthChooseCallback {
	private UafAuthenticationOp operation;
	private AuthenticationState state;
	private Context context;

	SelectAuthenticatorCallback(UafAuthenticationOp operation,
			AuthenticationState state, Context context) {
		this.operation = operation;
		this.state = state;
		this.context = context;
	}

	@Override
	public final void onChosen(boolean success, int groupIndex,
			List<AuthenticatorInfo> authenticators) {
		if (success) {
			// groupIndex indexes state.groups; the authenticators argument is not read.
			this.state.selectedAuthenticators = this.state.groups
					.get(groupIndex);
			this.operation.assignAuthenticatorIndexes(this.context, this.state);
		} else
			this.operation.notifyResult(
					this.context,
					this.state,
					UafAuthenticationOp
							.buildResponseJson(this.state),
					97, null);
	}
}
