package com.zenlabex.android.nc7000_3a_fs.client;

/**
 * FacetId検証終了時のコールバックJava Interface。
 */
public interface FacetVerificationCallback {

    /** コールバック */
    void onResult(int resultCode, String message);

}
