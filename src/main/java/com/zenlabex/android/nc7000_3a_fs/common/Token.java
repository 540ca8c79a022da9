/*
 * Builds the token once under a lock and returns the cached value; a null result is rebuilt on the
 * next call.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;

public abstract class Token {

	private String token;

	protected abstract String buildToken(Context context);

	public String getToken(Context context) {
		synchronized (this) {
			if ( token == null ) {
				token = buildToken(context);
			}
		}

		return token;
	}

}
