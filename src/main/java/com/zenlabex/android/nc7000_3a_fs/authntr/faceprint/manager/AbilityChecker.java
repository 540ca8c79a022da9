/*
 * Selects the ability check that fits the running Android version and returns its result.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;
import android.os.Build;

class AbilityChecker {

    /**
     * 能力チェック ユーティリティクラス<br/>
     * OSのバージョンに応じた能力チェックを実行する。<br/>
     *
     */
    public static boolean checkAbility(Context context) {
        boolean result = false;
        // The camera2 classes exist only from API 21, so older devices take the other check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = CheckAbilityAPI21.checkAbilityAPI21(context);
        } else {
            result = CheckAbilityAPI20.checkAbilityAPI20();
        }
        return result;
    }

}
