/*
 * Generates random strings from fixed lowercase alphabets using one shared SecureRandom held by an
 * eagerly created single instance. Callers may mix extra seed material into that generator.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.annotation.TargetApi;
import android.os.Build;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Singleton class.
 */
public class RandomString {

	private static final RandomString instance = new RandomString();

	private final SecureRandom rnd = new SecureRandom();

	private RandomString() {
	}

	public static RandomString getInstance() {
		return instance;
	}

	/**
	 * Returns null for a null alphabet or a negative length and an empty string for length 0; an
	 * empty alphabet makes nextInt throw.
	 */
	private String genString(String characters, int length) {
		if (characters == null || length < 0 ) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < length; ++i ) {
			sb.append(characters.charAt(rnd.nextInt(characters.length())));
		}

		return sb.toString();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void addRandom(String configKeydata) {
		if ( configKeydata == null ) {
			return;
		}

		byte[] data = configKeydata.getBytes(Charset.forName("UTF-8"));
		// SecureRandom.setSeed supplements the existing seed rather than replacing it.
		rnd.setSeed(data);
	}

	public String genAlpha(int length) {
		return genString("abcdefghijklmnopqrstuvwxyz", length);
	}

    public String genAlphaNum(int length) {
        return genString("abcdefghijklmnopqrstuvwxyz0123456789", length);
    }

}
