/*
 * Starts a GetInfo request and reports its outcome to an FSCallback as a JSON string. getInfo
 * serializes a version 1.0 GetInfo request and passes it to ASMAdapter with a GetInfoCallback,
 * which later calls notifyCompletion with the merged result. Failures while starting the request
 * go through the same method.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;

import com.google.gson.Gson;

public final class GetInfoSubOp {
    /**
     * Logs the outcome and hands the callback the result serialized back to JSON by Gson. A null
     * result is passed through as it is, so callers see the error code with no data.
     */
    static void notifyCompletion(FSCallback cb, GetInfoOut result, int error, String msg) {
        if (error == 0) {
            Logger.i("GetInfoSubOp end");
        } else {
            Logger.e("GetInfoSubOp end errorCode=" + error + "errorMsg=" + msg);
        }

        try {
            Gson om = new Gson();
            // The callback runs on the calling thread; it is not posted to the main looper as in
            // the other operations here. Anything it throws is caught and dropped.
            cb.onCompletion(om.toJson(result, GetInfoOut.class), error, msg);
        } catch (Exception e) { }
    }

    public final void getInfo(Context ctx, FSParameter param, FSCallback cb) {
        // Default code for failures that are not FSException.
        int errorCode = 99;

        try {
            Logger.i("GetInfoSubOp start");
            BuildConfigUtils.isDebug();

            // JSONを生成

            ASMRequest req = new ASMRequest();
            Gson om = new Gson();
            req.requestType = ASMRequestType.GetInfo.toString();
            req.asmVersion = new Version(1, 0);
            String jsonReq = om.toJson(req, ASMRequest.class);

            // A null package name is passed here, unlike the per-package requests in
            // GetRegistrationsSubOp and OpenSettingsInfoCallback.
            ASMAdapter.startOperationTo(ctx, jsonReq, param, null, new GetInfoCallback(this, cb, ctx));

            return;
        } catch (FSException fse) {
            errorCode = fse.errorCode;
            notifyCompletion(cb, null, errorCode, fse.getMessage());
        } catch (Exception e) {
            notifyCompletion(cb, null, errorCode, e.getMessage());
        }
    }
}
