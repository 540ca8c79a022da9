/*
 * Compares two user verification bitmasks. Equal values match; otherwise they match only when they
 * share a bit and neither has bit 0x400 set. For example, 0x3 and 0x2 match, while 0x401 and 0x1
 * do not.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

/**
 * Utility class for user verification operation.
 *
 */
public class UserVerificationUtils {

	public static boolean isEqual(long userVerificationMethods1, long userVerificationMethods2) {
		if (userVerificationMethods1 == userVerificationMethods2) {
			return true;

		} else {
			final int ALTERNATIVE_USER_VERIFY_METHODS = 0x400;
			if (((userVerificationMethods1 & ALTERNATIVE_USER_VERIFY_METHODS) != ALTERNATIVE_USER_VERIFY_METHODS) &&
					((userVerificationMethods2 & ALTERNATIVE_USER_VERIFY_METHODS) != ALTERNATIVE_USER_VERIFY_METHODS)) {
				if ((userVerificationMethods1 & userVerificationMethods2) == 0) {
					return false;

				} else {
					return true;
				}
			}
		}

		return false;
	}
}
