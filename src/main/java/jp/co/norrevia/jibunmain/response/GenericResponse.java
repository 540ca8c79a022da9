/*
 * Adds nothing to ResponseBase except an entry log call in its constructor.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class GenericResponse extends ResponseBase {

    public GenericResponse(Activity activity, String data, int mode) {
        super(activity, data, mode);
        DebugLog.logEnter();
    }
}
