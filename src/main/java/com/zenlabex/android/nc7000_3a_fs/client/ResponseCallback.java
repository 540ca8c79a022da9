/*
 * Callback type for adapter replies, which arrive as a StringPairList together with an error code
 * and message.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

public abstract class ResponseCallback {
	public abstract void onResult(StringPairList args, int errorCode, String errorMsg);
}
