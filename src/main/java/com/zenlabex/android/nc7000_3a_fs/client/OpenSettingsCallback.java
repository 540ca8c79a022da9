/*
 * Completes an OpenSettings request sent by index. The ASM response body is ignored; only the
 * error code and message go to OpenSettingsOp.notifyCompletion, which resets the SDK state and
 * posts the result.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSOpenSettingsCompletion;

final class OpenSettingsCallback extends ResponseCallback {
    private OpenSettingsOp op;
    private FSClientImpl impl;
    private FSOpenSettingsCompletion completion;

    OpenSettingsCallback(OpenSettingsOp op, FSClientImpl impl, FSOpenSettingsCompletion completion) {
        this.op = op;
        this.impl = impl;
        this.completion = completion;
    }

    @Override
    public final void onResult(StringPairList response, int error, String msg) {
        op.notifyCompletion(impl, error, msg, completion);
    }
}
