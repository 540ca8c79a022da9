/*
 * Keeps one boolean "read" flag in private SharedPreferences whose file name and key come from
 * string resources, resolved anew on every call through the given context. ensureReadFlag writes
 * false only when the key is missing, so a stored value survives. setReadFlag overwrites it, and
 * getReadFlag reads it with false as the default. The first three methods catch
 * NullPointerException, log it and report failure through their return value.
 */
package jp.co.norrevia.jibunmain.felica;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class ReadFlagStore {

    /**
     * Returns true once the key exists and false only when a NullPointerException was caught.
     */
    public static boolean ensureReadFlag(Context context) {
        DebugLog.logEnter();
        boolean result = false;
        try {
            SharedPreferences preferences = getPreferences(context);
            if (!preferences.contains(getReadFlagKey(context))) {
                setReadFlag(context, false);
            }
            result = true;
        } catch (NullPointerException npe) {
            DebugLog.logError(npe.getMessage());
        }
        return result;
    }

    public static boolean setReadFlag(Context context, boolean value) {
        DebugLog.logEnter();
        boolean result = false;
        try {
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getReadFlagKey(context), value);
            // commit writes the change synchronously before the method returns true.
            editor.commit();
            result = true;
        } catch (NullPointerException npe) {
            DebugLog.logError(npe.getMessage());
        }
        return result;
    }

    private static SharedPreferences getPreferences(Context context) {
        DebugLog.logEnter();
        String preferenceName = getPreferenceName(context);
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private static String getPreferenceName(Context context) {
        DebugLog.logEnter();
        return context.getString(R.string.EMONEYREADER_PREFERENCE_NAME);
    }

    public static boolean getReadFlag(Context context) {
        DebugLog.logEnter();
        boolean result = false;
        try {
            SharedPreferences preferences = getPreferences(context);
            // An absent key, or a caught NullPointerException, yields false.
            result = preferences.getBoolean(getReadFlagKey(context), false);
        } catch (NullPointerException npe) {
            DebugLog.logError(npe.getMessage());
        }
        return result;
    }

    private static String getReadFlagKey(Context context) {
        DebugLog.logEnter();
        return context.getString(R.string.EMONEYREADER_PREFERENCE_KEY_READ_FLAG);
    }

    /**
     * Removes every key in this preference file, the read flag included, and has no
     * NullPointerException guard.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
