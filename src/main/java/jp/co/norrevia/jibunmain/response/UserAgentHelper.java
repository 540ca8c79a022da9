/*
 * Builds a User-Agent string of the form jibunmain/<versionCode> Android/<SDK_INT> <MODEL>, and
 * returns null when the context is null or the package lookup throws.
 */
package jp.co.norrevia.jibunmain.response;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class UserAgentHelper {
    public static String buildUserAgent(Context context) {
        DebugLog.logEnter();
        if (context == null) return null;
        String ua = null;
        String pkg = context.getPackageName();
        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
            int versionCode = pInfo.versionCode;
            int osVersion = Build.VERSION.SDK_INT;
            String deviceName = Build.MODEL;
            // For example, version code 12 on API level 33 with model X1 gives "jibunmain/12
            // Android/33 X1".
            ua = "jibunmain/" + String.valueOf(versionCode) +
                    " Android/" + String.valueOf(osVersion) + " " +
                    deviceName;
        } catch (Exception e) {
            // Ignore.
        }
        return ua;
    }
}
