/*
 * Response type with only a constructor, so it inherits all parsing, checking and field
 * application from ResponseBase.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class PlainRequest extends ResponseBase
{

	public PlainRequest(Activity activity, String url, int flags) {
		super(activity, url, flags);
        DebugLog.logEnter();
	}

}
