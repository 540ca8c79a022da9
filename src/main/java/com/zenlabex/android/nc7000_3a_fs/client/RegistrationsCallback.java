/*
 * Decides how authentication continues once registrations are known, after storing them in the
 * state. If the request policy lists any non-empty accepted group, authenticators are filtered by
 * that policy. Otherwise a policy built from the caller's preferred AAID or user verification
 * replaces it and filtering runs; with neither preference set, the operation lets the user select
 * from the registered authenticators.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Policy;
import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import java.util.Collections;
import java.util.List;

final class RegistrationsCallback extends RegistrationsCompletion {
	private UafAuthenticationOp operation;
	private Context context;
	private AuthenticationState state;

	RegistrationsCallback(UafAuthenticationOp operation, Context context,
			AuthenticationState state) {
		this.operation = operation;
		this.context = context;
		this.state = state;
	}

	@Override
	public final void onCompletion(
			List<Pair<String, List<GetRegistrationsOut>>> registrations,
			int errorCode, String errorMsg) {
		if (errorCode != 0) {
			this.operation.notifyResult(this.context, this.state, null,
					errorCode, errorMsg);
			return;
		}
		this.state.registrations = registrations;

		// true when the request policy has no non-empty accepted list
		boolean needChooser = false;
		Policy policy = this.state.request.policy;
		if (policy == null || policy.getAccepted() == null
				|| policy.getAccepted().isEmpty()) {
			needChooser = true;
		} else {
			// The flag starts true and clears at the first non-empty group. A policy whose
			// accepted groups are all empty, such as [[], []], is therefore treated like no
			// policy.
			needChooser = true;
			for (List<MatchCriteria> entry : this.state.request.policy
					.getAccepted()) {
				if (!entry.isEmpty()) {
					needChooser = false;
					break;
				}
			}
		}

		if (needChooser) {
			Policy newPolicy = null;
			UafAuthenticationOp op = this.operation;
			FSParameter param = this.state.parameter;
			// An empty preferredAAID string counts as absent.
			boolean hasPreferredAaid = (param.preferredAAID != null
					&& param.preferredAAID.length() != 0);
			// A preferredUserVerification of 0 counts as unset. A policy is built when either
			// preference is present.
			if (hasPreferredAaid
					|| param.preferredUserVerification != 0L) {
				MatchCriteria method = new AuthenticatorPolicy(op);

				if (hasPreferredAaid) {
					List<String> aaid = Collections
							.singletonList(param.preferredAAID);
					((AuthenticatorPolicy) method).setAaid(aaid);
				}

				((AuthenticatorPolicy) method)
						.setUserVerification(param.preferredUserVerification);
				// User verification is set even when only the AAID was given, in which case it
				// carries 0. The result is one accepted group holding one criterion.
				List<MatchCriteria> method2 = Collections.singletonList(method);
				newPolicy = new Policy();
				newPolicy.setAccepted(Collections.singletonList(method2));
			}

			if (newPolicy != null) {
				// Replaces the request's policy in place, so the filtering step and later steps
				// see the built policy.
				this.state.request.policy = newPolicy;
				this.operation.filterAuthenticators(this.context, this.state);
			} else
				this.operation.selectRegisteredAuthenticator(this.context,
						this.state);
		} else
			this.operation.filterAuthenticators(this.context, this.state);
	}
}
