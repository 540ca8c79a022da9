/*
 * Match criteria that RegistrationsCallback fills with the caller's preferred AAID and user
 * verification.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;

final class AuthenticatorPolicy extends MatchCriteria {
	AuthenticatorPolicy(UafAuthenticationOp operation) {
	}
}
