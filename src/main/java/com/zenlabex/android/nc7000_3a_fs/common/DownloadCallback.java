/*
 * Receives the outcome of a download: a result string plus an error code and message.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

public interface DownloadCallback {
    void onResult(String result, int errorCode, String errorMsg);
}
