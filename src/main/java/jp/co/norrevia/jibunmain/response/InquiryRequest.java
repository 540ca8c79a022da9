/*
 * Adds nothing to ResultParser except logging on construction, so all parsing and checking
 * behaviour is inherited.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class InquiryRequest extends ResultParser {

    public InquiryRequest(Activity activity, String param, int charMode) {
        super(activity, param, charMode);
        DebugLog.logEnter();
    }
}
