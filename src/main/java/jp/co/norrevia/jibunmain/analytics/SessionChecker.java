/*
 * Reports whether the current card in the app's card store has both an issuer ID and a token ID,
 * logging entry and exit.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.text.TextUtils;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class SessionChecker {

    public static boolean isCardInfoAvailable() {

        DebugLog.logEnter();

        boolean isAvail = false;

        // A null anywhere in the handler, store or card chain lands in the catch below, so the
        // result stays false.
        try {
            String issId =
                    AppState.getDbHandler().getCardStore().getCurrentCard().getIssuerId();
            String tokenId =
                    AppState.getDbHandler().getCardStore().getCurrentCard().getTokenId();

            isAvail = !TextUtils.isEmpty(issId) && !TextUtils.isEmpty(tokenId);

        } catch (NullPointerException e) {
            //何もしない
        }

        DebugLog.logExit();

        return isAvail;
    }

}
