/*
 * Reads and writes two private SharedPreferences files through the application context from
 * AppState: "selected_chart_type" holds ints and "selected_time_period" holds strings, each under
 * a key the caller gives. Every method catches and logs any exception, so the getters return their
 * default and the writers do nothing instead of throwing.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import jp.co.norrevia.jibunmain.session.AppState;

public class PreferenceStore {

	public static int getChartType(String _key) {
    	Context appCont = AppState.getAppContext();
		// -1 comes back both for a missing key and for a failed read, so callers cannot tell the
		// two apart.
		int type = -1;
		try {
			SharedPreferences sp = appCont.getSharedPreferences("selected_chart_type", Activity.MODE_PRIVATE);
			type = sp.getInt(_key, -1);
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
		return type;
	}
	
	public static void clearPreferences() {
    	Context appCont = AppState.getAppContext();
		try {
			// Each file is cleared in its own try, so a failure on the first still clears the
			// second; apply writes in the background, unlike commit in the put methods, which
			// finishes writing before returning.
			SharedPreferences sp = appCont.getSharedPreferences("selected_time_period", Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear();
			editor.apply();
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
		try {
			SharedPreferences sp = appCont.getSharedPreferences("selected_chart_type", Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear();
			editor.apply();
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
	}

	public static void putChartType(String _key, int _value) {
    	Context appCont = AppState.getAppContext();
		try {
			SharedPreferences sp = appCont.getSharedPreferences("selected_chart_type", Activity.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putInt(_key, _value);
			edit.commit();
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
	}

	public static void putTimePeriod(String _key, String _value) {
    	Context appCont = AppState.getAppContext();
		try {
			SharedPreferences sp = appCont.getSharedPreferences("selected_time_period", Activity.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString(_key, _value);
			edit.commit();
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
	}

	public static String getTimePeriod(String _key) {
		// "timeperiod_60" is the fallback both for a missing key and for a failed read.
		String period = "timeperiod_60";
    	Context appCont = AppState.getAppContext();
		try {
			SharedPreferences sp = appCont.getSharedPreferences("selected_time_period", Activity.MODE_PRIVATE);
			period = sp.getString(_key, "timeperiod_60");
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
		return period;
	}
}
