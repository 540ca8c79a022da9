package jp.co.norrevia.jibunmain.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user has confirmed: the smartphone ATM terms of service. Logout clears the
 * acceptance; a reset clears the whole file.
 */
public final class UserConfirmPrefs {
    private static final String STORE_NAME = "user_confirm";
    private static final String KEY_TOS_ACCEPTED = "tos_accepted";

    private UserConfirmPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // All keys live in the private preference file "user_confirm", which clearAll empties.
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isTosAccepted(Context context) {
        // A missing key reads as false, so after clearPermission or clearAll the terms must be
        // accepted again.
        return prefs(context).getBoolean(KEY_TOS_ACCEPTED, false);
    }

    public static void setTosAccepted(Context context, boolean accepted) {
        // apply writes to disk in the background. Later reads in this process see the new value at
        // once.
        prefs(context).edit().putBoolean(KEY_TOS_ACCEPTED, accepted).apply();
    }

    public static void clearPermission(Context context) {
        prefs(context).edit().remove(KEY_TOS_ACCEPTED).apply();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
