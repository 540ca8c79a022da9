/*
 * Concatenates two strings, treating null as empty, and returns null only when both are null.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class StringUtils {
	public static String concat(String first, String second) {
		if (first == null && second == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(first == null ? "" : first);
		sb.append(second == null ? "" : second);

		return sb.toString();
	}
}
