/*
 * Builds a ResponseBase from an activity, XML text and service number, and logs the constructor
 * entry.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class PageActivityTask extends ResponseBase {


    public PageActivityTask(Activity activity, String xml, int service) {
        super(activity, xml, service);
        DebugLog.logEnter();
    }
}
