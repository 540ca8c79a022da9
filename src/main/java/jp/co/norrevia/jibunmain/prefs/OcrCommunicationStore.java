/*
 * Stores, reads and removes a single UUID string under "ocr_uuid" in the private
 * "ocr_communication" preference file, logging and swallowing any exception.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class OcrCommunicationStore {

    public static String getOcrUuid(Context context) {
        // Returns an empty string when no UUID is stored or reading fails.
        String ret = "";
        try {
            SharedPreferences sp = context.getSharedPreferences("ocr_communication", Context.MODE_PRIVATE);
            ret = sp.getString("ocr_uuid", "");
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }

    /**
     * Uses the AppState application context, so it can be called without a Context; a null context
     * is caught and logged.
     */
    public static void clearOcrUuid() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences sp =
                    context.getSharedPreferences("ocr_communication", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("ocr_uuid");
            editor.apply();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setOcrUuid(Context context, String uuid) {
        try {
            SharedPreferences sp =
                    context.getSharedPreferences("ocr_communication", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ocr_uuid", uuid);
            // apply() writes asynchronously, but getOcrUuid in the same process sees the new value
            // at once from the in-memory copy.
            editor.apply();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }
}
