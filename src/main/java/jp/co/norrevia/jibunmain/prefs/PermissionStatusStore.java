/*
 * Stores one int per permission string in the "permission_status" preferences. The preferences are
 * reached through AppState.getAppContext() instead of a passed Context. getStatus returns -1 for a
 * permission never set, or when a NullPointerException is logged. setStatus writes in the
 * background with apply().
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class PermissionStatusStore {
    public static int getStatus(String permission) {
        int result = -1;
        try {
            SharedPreferences prefs = prefs();
            result = prefs.getInt(permission, -1);
        } catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
        return result;
    }

    private static SharedPreferences prefs() {
        return AppState.getAppContext().getSharedPreferences("permission_status", 0);
    }

    public static void setStatus(String permission, int status) {
        try {
            SharedPreferences prefs = prefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(permission, status);
            editor.apply();
        } catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }
}
