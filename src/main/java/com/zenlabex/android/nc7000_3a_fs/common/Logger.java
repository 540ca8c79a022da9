/*
 * Sends messages under one fixed tag to the Android log at four levels.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.util.Log;

import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;

public class Logger {

	private static final String TAG = "3AFS";

	public static void d(String msg) {

		// Debug messages are dropped unless the build is a debug build, while the other three
		// levels are always logged.
		if (BuildConfigUtils.isDebug()) {
			Log.d(TAG, msg);
		}

	}

	public static void i(String msg) {

		Log.i(TAG, msg);
	}

	public static void w(String msg) {

		Log.w(TAG, msg);
	}

	public static void e(String msg) {

		Log.e(TAG, msg);
	}

}
