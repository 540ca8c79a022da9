/*
 * Mutable record that carries one authentication operation across its asynchronous callbacks. It
 * holds the request, the caller's parameters, the adapter info, the registrations, the candidate
 * and chosen authenticator groups, and the per-step counter and replies. It also counts how many
 * chosen authenticators match one fixed vendor ID.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.FinalChallengeParams;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.common.FIDOUtils;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.AuthenticationRequest;

import java.util.ArrayList;
import java.util.List;

final class AuthenticationState {
	public FSClientImpl client;
	public String appId;
	public String transactionId;
	public FSParameter parameter;
	public FSCallback callback;
	/**
	 * Boxed Integer that the selection callbacks set to 0 and that AuthenticateResponseCallback
	 * increments after each successful step.
	 */
	public Integer counter;
	public AuthenticationRequest request;
	public GetInfoOut info;
	public FinalChallengeParams policyData;
	public List<Pair<String, List<GetRegistrationsOut>>> registrations;
	/**
	 * AuthenticateResponseCallback appends to this list without creating it, so it must be
	 * non-null before the first reply arrives.
	 */
	List<AuthenticateOut> authenticateResponses;
	public List<AuthenticatorEntry> selectedAuthenticators;
	public List<List<AuthenticatorEntry>> candidateGroups;
	public List<List<AuthenticatorEntry>> groups;

	/**
	 * Returns 0 when no selection exists. Otherwise it counts the entries whose authenticator
	 * passes isFidoVendor, so three selected entries with one match give 1.
	 */
	public final int countFidoAuthenticators() {
		if (this.selectedAuthenticators == null) {
			return 0;
		}
		int count = 0;
		for (AuthenticatorEntry a : this.selectedAuthenticators) {
			if (isFidoVendor(a.authenticator)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Takes the vendor part of the AAID from FIDOUtils.getVendorID and returns true only when that
	 * part is non-null and equals the string "0047". The result is boxed as a Boolean.
	 */
	public static Boolean isFidoVendor(AuthenticatorInfo a) {
		String vendorId = FIDOUtils.getVendorID(a.aaid);
		if (vendorId == null) {
			return false;
		}
		if (vendorId.equals("0047")) {
			return true;
		}
		return false;
	}
}
