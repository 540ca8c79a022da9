/*
 * Receives a UAF operation result: an assertion (null on error), an error code and a message.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

public abstract class FSCallback {
    public abstract void onCompletion(String assertion, int errorCode, String errorMessage);
}
