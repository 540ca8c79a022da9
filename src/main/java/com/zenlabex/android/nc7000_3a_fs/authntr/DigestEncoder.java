package com.zenlabex.android.nc7000_3a_fs.authntr;

import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class for digest functions.
 */
public class DigestEncoder
{
	/**
	 * Calculate SHA256 hash and then base64 encode the result.
	 * @param origin Origin string.
	 * @param tag Arbitrary string to append to the origin string.
	 */
	public static String digestBase64(int maxlen, String origin, String tag)
	{
		// A null tag counts as empty, so origin "ab" with a null tag hashes exactly "ab".
		String part = origin + (tag == null ? "" : tag);
		return Base64.encodeBase64URLSafeNoPaddingString(sha256(part, maxlen));
	}

	/**
	 * Hashes m alone or, when legacy is set, m followed by u, d and t; null fields count as empty.
	 */
	public static String digestFieldsBase64(int maxlen, boolean legacy, String m, String u, String d, String t)
	{
		// The order is fixed as m, u, d, t. Changing it changes every digest, and the result no
		// longer matches stored values.
		StringBuilder sb = new StringBuilder();
		sb.append(m == null ? "" : m);
		if (legacy) {
			sb.append(u == null ? "" : u);
			sb.append(d == null ? "" : d);
			sb.append(t == null ? "" : t);
		}
		String c = sb.toString();
		return Base64.encodeBase64URLSafeNoPaddingString(sha256(c, maxlen));
	}

	/**
	 * The string is hashed as UTF-8 bytes, which gives 32 bytes. Null is returned only when
	 * SHA-256 is unavailable.
	 */
	public static byte[] sha256(String orig, int maxlen) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return md.digest(orig.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
