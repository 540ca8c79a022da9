/*
 * Callback that receives a successful outcome as one text message.
 */
package com.zenlabex.android.kycasm.interfaces;

public interface IVSSuccessCallback {
    void onSuccess(String message);
}
