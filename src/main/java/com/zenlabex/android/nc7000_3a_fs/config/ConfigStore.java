/*
 * Typed get, set and delete wrappers around one private SharedPreferences file. The setters use
 * apply, so the change is visible to readers at once and is written to disk in the background. The
 * getters return the default when the key is absent. They throw ClassCastException when the key
 * holds a value of another type.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

	/**
	 * A file separate from the demo_config and default preferences that ConfigLoader reads.
	 */
	private static final String CONFIG_STORE_NAME = "configStore";
	
	public static void setBoolValue(Context context, String key, boolean value) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(key, value);
		e.apply();
	}

	public static boolean getBoolValue(Context context, String key, boolean defaultValue) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		boolean result = p.getBoolean(key, defaultValue);
		return result;
	}
	
	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(key, value);
		e.apply();
	}

	public static String getStringValue(Context context, String key, String defaultValue) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		String result = p.getString(key, defaultValue);
		return result;
	}

	public static void setFloatValue(Context context, String key, float value) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putFloat(key, value);
		e.apply();
	}

	public static float getFloatValue(Context context, String key, float defaultValue) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		float result = p.getFloat(key, defaultValue);
		return result;
	}

	public static void setLongValue(Context context, String key, long value) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putLong(key, value);
		e.apply();
	}

	public static long getLongValue(Context context, String key, long defaultValue) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		long result = p.getLong(key, defaultValue);
		return result;
	}

	/**
	 * Removing a key makes later getters return their default again.
	 */
	public static void deleteValue(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences(CONFIG_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.remove(key);
		e.apply();
	}
}
