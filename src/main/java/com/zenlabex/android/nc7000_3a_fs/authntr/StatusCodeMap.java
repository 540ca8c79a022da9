/*
 * Maps incoming codes to status values with a fixed table; unlisted codes give 1, so 3002 maps to
 * 2 and 500 maps to 1.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import java.util.HashMap;
import java.util.Map;

public class StatusCodeMap {
	private static final int STATUS_DEFAULT = 1;
	private static final Map<Integer, Integer> map = new HashMap<Integer, Integer>() {{
		put(97, 5);
		put(3002, 2);
		put(3003, 2);
		put(3007, 2);
		put(3001, 7);
	}};

	public static int mapCode(int code) {
		Integer r = map.get(code);
		return r != null ? r : STATUS_DEFAULT;
	}
}
