/*
 * Callback that receives a failure as one text message.
 */
package com.zenlabex.android.kycasm.interfaces;

public interface IVSErrorCallback  {
    void onError(String message);
}
