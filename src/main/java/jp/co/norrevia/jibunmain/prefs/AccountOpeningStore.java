/*
 * Persists the in-progress account opening state in the private "account_opening"
 * SharedPreferences file: an application number, the identity document type as its integer code, a
 * liveness-skipped flag and a mobile email address. Setters and getters take the caller's Context,
 * while each clear method gets the application context from AppState itself. Every method logs and
 * swallows its exceptions, so a failed read falls back to a default and a failed write leaves the
 * old value.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Optional;

import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class AccountOpeningStore {

    /**
     * Name of the preference file shared by every method here; the inline calls and openPrefs must
     * all use it so the keys land in one file.
     */
    private static final String STORE_NAME = "account_opening";

    private static final String KEY_APP_NO = "app_no";

    private static final String KEY_IDENT_DOC_TYPE = "identification_document_type";

    private static final String KEY_SKIPPED_LIVENESS = "skipped_liveness";

    private static final String KEY_MOBILE_EMAIL_ADDRESS = "mobile_email_address";

    /**
     * Returns an empty string both when no number was stored and when reading fails, so callers
     * cannot tell the two apart by the result.
     */
    public static String getAppNo(Context context) {
        String ret = "";
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            ret = sp.getString(KEY_APP_NO, "");
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }

    /**
     * Removes only the application number; apply() queues the disk write asynchronously, and a
     * null application context from AppState becomes a NullPointerException that is logged.
     */
    public static void clearAppNo() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.remove(KEY_APP_NO);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setAppNo(Context context, String appNo) {
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_APP_NO, appNo);
            // commit() writes synchronously on the calling thread, so the value is on disk when
            // this method returns, unlike the clear methods which use apply().
            editor.commit();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setIdentificationDocumentType(Context context, CardType cardType) {
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stores the enum's integer code rather than its name, so the getter must map it back
            // through CardType.fromCode; a null cardType throws here and is only logged.
            editor.putInt(KEY_IDENT_DOC_TYPE, cardType.getCode());
            editor.commit();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setSkippedLiveness(Context context, boolean value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SKIPPED_LIVENESS, value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    // retruns identification_document_type
    public static Optional<CardType> getIdentificationDocumentType(Context context) {
        CardType cardType = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            // -1 marks an absent key and is passed to CardType.fromCode like any stored code; the
            // Optional is empty when fromCode returns null or any step throws.
            int cardTypeCode = sp.getInt(KEY_IDENT_DOC_TYPE, -1);
            cardType = CardType.fromCode(cardTypeCode);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return Optional.ofNullable(cardType);
    }

    public static void clearIdentificationDocumentType() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.remove(KEY_IDENT_DOC_TYPE);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setMobileEmailAddress(Context context, String emailAddress) {
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_MOBILE_EMAIL_ADDRESS, emailAddress);
            editor.commit();
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static String getMobileEmailAddress(Context context) {
        String ret = "";
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            ret = sp.getString(KEY_MOBILE_EMAIL_ADDRESS, "");
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }

    public static void clearMobileEmailAddress() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.remove(KEY_MOBILE_EMAIL_ADDRESS);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Used only by the clear methods; the other methods open the same file inline.
     */
    private static SharedPreferences openPrefs(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void clearSkippedLiveness() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.remove(KEY_SKIPPED_LIVENESS);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static boolean isSkippedLiveness(Context context) {
        // Defaults to true both when the flag was never written and when reading fails, so a fresh
        // or cleared store reports liveness as skipped until setSkippedLiveness(false) runs.
        boolean ret = true;
        try {
            SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            ret = sp.getBoolean(KEY_SKIPPED_LIVENESS, true);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }
}
