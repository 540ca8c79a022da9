package com.zenlabex.android.nc7000_3a_fs.utils;

public class StringUtils {
	public static String concat(String str1, String str2) {
		// Null only when both inputs are null; a single null is treated as empty.
		if (str1 == null && str2 == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(str1 == null ? "" : str1);
		sb.append(str2 == null ? "" : str2);

		return sb.toString();
	}
}
