package jp.co.norrevia.jibunmain.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.google.android.gms.security.ProviderInstaller;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * 端末情報ユーティリティ (その2).
 */
public class DeviceInfoUtil {
    /* --- Static fields ----------------------------------------------*/

    /** Device ID */
    public static String deviceId;
    // The instance token the start (LaunchActivity) got from Firebase.
    public static String storedValue;
    /**
     * Static fields are shared process-wide; androidId is never assigned in this class.
     */
    public static String androidId;

    /* --- Static methods ----------------------------------------------*/

    /**
     * Investigate whether there is a network connection.
     *
     * @param context Context
     * @return Network connection
     */
    public static boolean isNetworkConnected(Context context) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        boolean isConnect = false;
        // Uses the deprecated NetworkInfo API; a null manager or no active network returns false.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isConnect = true;
            }
        }

        return isConnect;
    }

    /**
     * Get device ID.
     * Acquired only below Android 10; otherwise the last value is returned.
     *
     * @param activity Activity
     * @return Device ID
     */
    public static String getDeviceId3(Activity activity) {
        // From Android 10 on the static value is returned unchanged, possibly null if never set
        // earlier.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            // Requires the phone-state permission; without it this throws SecurityException.
            deviceId = tManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Get device ID.
     * Acquired only below Android 10; otherwise the last value is returned.
     *
     * @param context Context
     * @return Device ID
     */
    public static String getDeviceId2(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Display size.
     *
     * @param context Context
     * @return Display size
     */
    public static Point getDisplaySize(Context context) {
        Point disp = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Size excludes system decorations on many devices, so it may be smaller than the physical
        // screen.
        wm.getDefaultDisplay().getSize(disp);
        return disp;
    }

    /**
     * Convert dp to px.
     *
     * @param contextPx Context
     * @param dp        Value of dp
     * @return Value of px
     */
    public static float dpToPx(Context contextPx, int dp) {
        float scale = contextPx.getResources().getDisplayMetrics().density;
        // e.g. 16dp at density 2.0 gives 32.0px.
        return dp * scale;
    }

    /**
     * Install security provider.
     *
     * @param context Context
     */
    public static void installSecurityProvider(Context context) {
        // Only runs below API 21; failures are swallowed.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (Exception e) {
            }
        }

    }

}
