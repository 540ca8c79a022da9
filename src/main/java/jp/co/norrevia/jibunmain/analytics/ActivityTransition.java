/*
 * Maps a transition kind onto a pair of Activity animation resources through
 * overridePendingTransition, so these calls take effect only when made around startActivity or
 * finish. The exit and enter helpers translate caller kinds 1 and 2 into internal codes and ignore
 * every other kind. applyTransition then picks the incoming and outgoing animations for the code.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.app.Activity;

import jp.co.norrevia.jibunmain.R;

/**
 * AnimationUtility
 */
public class ActivityTransition {

    public static void overrideExitTransition(Activity activity, int transKind) {
        // Example: exit kind 2 becomes code 3, which plays push_down_out on the closing screen,
        // while kind 1 keeps code 1.
        switch (transKind) {
            case 1:
                transKind = 1;
                break;

            case 2:
                transKind = 3;
                break;

            default:
                return;
        }
        applyTransition(activity, transKind);
    }

    public static void overrideEnterTransition(Activity activity, int transKind) {
        // Enter kind 1 becomes code 0 and kind 2 becomes code 2, both of which pair an incoming
        // animation with push_default.
        switch (transKind) {
            case 1:
                transKind = 0;
                break;

            case 2:
                transKind = 2;
                break;

            default:
                return;
        }
        applyTransition(activity, transKind);
    }

    public static void applyTransition(Activity activity, int transKind) {
        // Codes 10 and 11 are reached only by calling this method directly, codes 1 and 11 play
        // the same animation, and unknown codes change nothing. A resource id of 0 means no
        // animation on that side.
        switch (transKind) {
            case 0:
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_default);
                break;

            case 1:
                activity.overridePendingTransition(0, R.anim.push_right_out);
                break;

            case 2:
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_default);
                break;

            case 10:
                activity.overridePendingTransition(0, R.anim.push_left_out);
                break;

            case 3:
                activity.overridePendingTransition(0, R.anim.push_down_out);
                break;

            case 11:
                activity.overridePendingTransition(0, R.anim.push_right_out);
                break;

            default:
                break;
        }
    }
}
