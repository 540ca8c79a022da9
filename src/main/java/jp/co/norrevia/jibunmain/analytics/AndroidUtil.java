package jp.co.norrevia.jibunmain.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;

/**
 * Android共通ユーティリティ.
 */
public class AndroidUtil {
    /* --- Static methods ----------------------------------------------*/

    /**
     * Device check to support fingerprint.
     * For Android 6 (API 23) and later because fingerprinting is supported.
     *
     * @return whether fingerprint is available
     */
    public static boolean hasFingerprintSupport() {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        boolean isSupport = false;
        boolean isAndroid6 = false;
        Context context = AppState.getAppContext();

        // Below API 23 the method always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isAndroid6 = true;
        }

        // サポート端末チェック
        if (isAndroid6) {
            try {
                // From P on the system feature flag is checked; earlier releases query the manager
                // obtained below.
                if (isAndroidPOrLater()) {
                    // Android P以降
                    isSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
                } else {
                    // Android M-O
                    androidx.core.hardware.fingerprint.FingerprintManagerCompat manager = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
                    // A NullPointerException here or above, such as a null context, is swallowed
                    // and reported as unsupported.
                    isSupport = manager.isHardwareDetected();
                }
            } catch (NullPointerException e) {
            }
        }
        return isSupport;
    }

    /**
     * Confirm the fingerprint information registered on the device.
     *
     * @return 1:enable / 2:disable / 0:other
     */
    public static int getFingerprintState() {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        int fingerprintMode = 0;

        // １．使える状態（1）
        // ２．使えない状態（2）
        // ３．そのほか（0）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the stored app flag is consulted; device enrolment is not checked here.
            if (AppRegistrationStore.isBiometricsFlag() == true) {
                // 使える状態
                fingerprintMode = 1;
            } else {
                // 使えない状態
                fingerprintMode = 2;
            }
        } else {
            // そのほか（Android M以前）
            fingerprintMode = 0;
        }

        return fingerprintMode;
    }

    /**
     * Device check to see if it is supported Android P.
     * For Android 9 (API 28) and later because Biometric Prompt is supported.
     *
     * @return whether Android P
     */
    public static boolean isAndroidPOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * 空欄判定
     *
     * @param item アイテム
     * @return true：空欄　false：非空欄
     */
    public static boolean isNoneSetting(int item) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        boolean none = false;
        // Resource lookup of a string; only the exact value "none" counts as blank.
        String settingSt = AppState.getLifecycleManager().getString(item, 0);
        if (settingSt != null && settingSt.equals("none")) {
            none = true;
        }
        return none;
    }

    /**
     * Check permissions.
     *
     * @param permission Permissions to check
     * @return With or without permission
     */
    public static boolean hasPermission(String permission) {
        // Below API 23 permission is always reported as granted, because runtime permissions do
        // not exist there.
        int permissionResult = androidx.core.content.ContextCompat.checkSelfPermission(AppState.getAppContext(), permission);
        return (permissionResult == PackageManager.PERMISSION_GRANTED ||
                !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
    }

    /**
     * Are you a number?
     *
     * @param inputSt Input character string
     * @param keta    Number type (0:long / 1:float / 2:double)
     * @return yes / no
     */
    public static boolean isValidNumber(String inputSt, int keta) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        return NumberUtil.isParsableNumber(inputSt, keta);
    }

    /**
     * Check byte number.
     *
     * @param validStr Input character string
     * @param beforeLen Beginning of range
     * @param afterLen   End of range
     * @return according to positive / negative
     */
    public static boolean isByteLengthInRange(String validStr, int beforeLen, int afterLen) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        int strLen = -1;
        // Null and empty strings both count as length 0, so a range with beforeLen 0 accepts them.
        if (validStr == null || "".equals(validStr)) {
            strLen = 0;
        } else {
            try {
                // バイト取得（Shift-JIS）
                byte[] bytes = validStr.getBytes("SHIFT-JIS");
                // Shift-JIS byte length: a full-width character counts 2, e.g. "あa" is 3.
                strLen = bytes.length;
            } catch (Exception e) {
            }
        }
        // When the two bounds are equal the check is an exact length match.
        if (beforeLen == afterLen) {
            return (strLen == afterLen);
        } else {
            return (beforeLen <= strLen && strLen <= afterLen);
        }
    }

    /**
     * Begins with check.
     *
     * @param validStr Input string
     * @param validKey Keyword
     **/
    public static boolean startsWithPrefix(String validKey, String validStr) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        boolean res = false;

        // A null validKey with non-null validStr throws NullPointerException from startsWith.
        if (validStr != null
                && validStr.startsWith(validKey)) {
            res = true;
        }
        return res;
    }

    /**
     * Check string.
     *
     * @param validKey Keyword
     * @param keys     Keyword list
     * @return according to positive / negative
     */
    public static boolean containsString(String validKey, String[] keys) {
        boolean isExists = false;
        // Elements of keys must be non-null; a null entry throws here.
        for (String key : keys) {
            if (key.equals(validKey)) {
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    /**
     * Date check.
     *
     * @param dateFormat Date Format
     * @param settingSt  Character string
     * @param len        Len
     * @return according to positive / negative
     */
    public static boolean isValidDate(SimpleDateFormat dateFormat, String settingSt, int len) {
        boolean isValid = false;
        // Both settingSt being null and an empty string short-circuit differently: null throws,
        // empty returns false.
        if (settingSt.length() == 0 || !isByteLengthInRange(settingSt, len, len)) {
            return isValid;
        }
        try {
            // parse may accept trailing text or lenient values unless the format is set
            // non-lenient by the caller.
            dateFormat.parse(settingSt);
            isValid = true;
        } catch (ParseException e) {
            // Logger (for development): Start.
            DebugLog.logError("ERROR : ParseException occured.");
            // Logger (for development): Finish.
        }
        return isValid;
    }

    /**
     * All zero check.
     *
     * @param nums Int list
     * @return according to positive / negative
     */
    public static boolean allZero(int[] nums) {
        // An empty array returns false, not true.
        boolean allZero = false;
        for (int num : nums) {
            if (num == 0) {
                allZero = true;
            } else {
                allZero = false;
                break;
            }
        }
        return allZero;
    }

}
