/*
 * Receives the registrations reply during deregistration. On success it starts the
 * per-authenticator deregister loop; otherwise it ends the operation with the reported code and
 * message.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;

import java.util.List;

final class RegistrationCheckCallback extends RegistrationsCompletion {
	private DeregistrationOp op;
	private DeregistrationState state;
	private Context context;

	RegistrationCheckCallback(DeregistrationOp op, DeregistrationState state,
			Context context) {
		this.op = op;
		this.state = state;
		this.context = context;
	}

	@Override
	public final void onCompletion(
			List<Pair<String, List<GetRegistrationsOut>>> result,
			int errorCode, String errorMsg) {
		if (errorCode != 0) {
			this.op.notifyCompletion(state, null, errorCode, errorMsg);
			return;
		}
		// The registrations list is not stored; the loop matches request entries only against
		// state.info by AAID.
		this.op.beginDeregisterLoop(this.context, this.state);
	}
}
