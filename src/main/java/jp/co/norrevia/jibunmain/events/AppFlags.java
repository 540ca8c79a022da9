/*
 * Holds one process-wide boolean flag that stays false until setEnabled changes it.
 */
package jp.co.norrevia.jibunmain.events;

public class AppFlags {
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
