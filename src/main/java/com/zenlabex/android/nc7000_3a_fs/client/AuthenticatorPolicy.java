package com.zenlabex.android.nc7000_3a_fs.client;

/**
 * The policy method filled in from the caller's preferred AAID and user verification.
 */
final class AuthenticatorPolicy extends j.a.a.a.a.b.a.a.a_2 {
	AuthenticatorPolicy(UafAuthenticationOp operation) {
	}
}
