/*
 * Subclass of ResponseBase whose constructor only forwards the activity, URL and intent id to the
 * base and logs entry.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class AssetSummaryLoader extends ResponseBase {
    public AssetSummaryLoader(Activity activity, String url, int intentId) {
        super(activity, url,intentId);
        DebugLog.logEnter();
    }
}
