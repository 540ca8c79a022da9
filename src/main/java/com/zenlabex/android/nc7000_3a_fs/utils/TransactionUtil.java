/*
 * Hashes the given bytes with SHA-256 and returns the 32-byte digest, or returns null when the
 * platform has no SHA-256 implementation.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Transaction related utility method class.
 *
 */
public class TransactionUtil {

	public static byte[] calcTransactionHash(byte[] tbs, int tbsType) {
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("SHA-256");
			digest.update(tbs);
			return digest.digest();

		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
