/*
 * Supplies a token of 32 alphanumeric characters from the shared RandomString generator on each
 * buildToken call.
 */
package com.zenlabex.android.nc7000_3a_fs.asm;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.common.Token;

/**
 * This is class to Generate RandomToken
 */
class RandomToken extends Token {

	@Override
	protected String buildToken(Context context) {
		return RandomString.getInstance().genAlphaNum(
				32);
	}

}
