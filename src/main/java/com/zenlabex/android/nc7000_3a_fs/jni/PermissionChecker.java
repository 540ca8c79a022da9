/*
 * Reports whether authentication or registration is allowed for the given Context. Each check
 * delegates to its own native method and returns that boolean unchanged.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

import android.content.Context;

public class PermissionChecker {

	public static boolean checkAuthable(Context context) {
		return JNIcheckAuthable(context);
	}

	public static boolean checkRegistable(Context context) {
		return JNIcheckRegistable(context);
	}

	public static native boolean JNIcheckAuthable(Context context);
	public static native boolean JNIcheckRegistable(Context context);
}
