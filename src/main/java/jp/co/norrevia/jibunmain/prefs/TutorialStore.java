/*
 * Records which tutorials have been shown as boolean flags under caller-chosen keys in the private
 * "tutorial_preferences" file. isShown reads false for any key not yet marked, or when a
 * NullPointerException is logged. markShown sets a key to true, and clear removes every flag so
 * all keys read false again.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class TutorialStore {
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("tutorial_preferences",
                                        Context.MODE_PRIVATE);
  }

  public static boolean isShown(Context context, String key) {
    boolean result = false;
    try {
      SharedPreferences prefs = prefs(context);
      result = prefs.getBoolean(key, false);
    } catch (NullPointerException ex) {
      DebugLog.logError(ex.getMessage());
    }

    return result;
  }

  public static void markShown(Context context, String key) {
    try {
      SharedPreferences prefs = prefs(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, true);
      // apply() updates memory immediately, so isShown returns true right after this call, before
      // the disk write finishes.
      editor.apply();
    } catch (NullPointerException ex) {
      DebugLog.logError(ex.getMessage());
    }
  }

  public static void clear(Context context) {
    try {
      SharedPreferences prefs = prefs(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.clear();
      editor.apply();
    } catch (NullPointerException ex) {
      DebugLog.logError(ex.getMessage());
    }
  }
}
