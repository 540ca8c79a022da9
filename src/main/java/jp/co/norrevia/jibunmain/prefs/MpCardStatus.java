/*
 * Holds card status in two forms: integer statuses persisted in the private "mpcard_status"
 * preference file under caller-chosen keys, and three boolean flags kept only in static fields for
 * the life of the process.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class MpCardStatus {

    /**
     * The flags start as verified false, active true and scanned false, and return to those values
     * whenever the process restarts.
     */
    private static boolean verified;

    private static boolean active = true;

    private static boolean scanned = false;

    public static int getStatusInt(String subKey) {
        int ret = -1;
        try {
            SharedPreferences sp = openPrefs();
            // -1 is returned for a key never set, after clearStatus, or when the AppState context
            // is null.
            ret = sp.getInt(subKey, -1);
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }

    public static void clearStatus(Context context) {
        try {
            SharedPreferences sp =
                    context.getSharedPreferences("mpcard_status", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Removes every persisted status key at once; the static flags keep their values.
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setStatusInt(String subKey, int status) {
        try {
            SharedPreferences.Editor editor = openPrefs().edit();
            editor.putInt(subKey, status);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setVerified(boolean status) {
        MpCardStatus.verified = status;
    }

    public static boolean isVerified() {
        return MpCardStatus.verified;
    }

    public static void setActive(boolean status) {
        MpCardStatus.active = status;
    }

    public static boolean isActive() {
        return MpCardStatus.active;
    }

    public static void setScanned(boolean status) {
        MpCardStatus.scanned = status;
    }

    public static boolean isScanned() {
        return MpCardStatus.scanned;
    }

    private static SharedPreferences openPrefs() {
        Context context = AppState.getAppContext();
        return context.getSharedPreferences("mpcard_status", Context.MODE_PRIVATE);
    }
}
