/*
 * Handles the adapter's reply to one deregistration. On success it parses the reply, appends it to
 * state.responses, advances state.index and calls deregisterNext, so the loop continues one
 * authenticator at a time. An error code or unparsable JSON ends the whole operation through
 * notifyCompletion.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;

final class DeregisterResponseCallback extends ResponseCallback {
	private DeregistrationOp op;
	private DeregistrationState state;
	private Context context;

	DeregisterResponseCallback(DeregistrationOp op, DeregistrationState state,
			Context context) {
		this.op = op;
		this.state = state;
		this.context = context;
	}

	@Override
	public final void onResult(StringPairList response, int errorCode,
			String errorMsg) {
		if (errorCode != 0) {
			this.op.notifyCompletion(this.state, null, errorCode, errorMsg);
			return;
		}

		ASMResponse deregResponse = null;
		Gson mapper = new Gson();
		try {
			// Only the first pair's second string is read. A JSON syntax error ends the operation
			// with code 99 and the parser's message.
			deregResponse = (ASMResponse) mapper.fromJson((String) ((Pair) response.get(0)).second,
					ASMResponse.class);
		} catch (JsonSyntaxException e) {
			this.op.notifyCompletion(this.state,
					null, 99, e.getMessage());
			return;
		}
		// Every parsed reply advances the loop. Its status field is only stored, never checked
		// here.
		this.state.responses.add(deregResponse);
		DeregistrationState s = this.state;
		s.index++;
		this.op.deregisterNext(this.context, this.state);
	}
}
