/*
 * Opens an authenticator's settings through the ASM layer. openSettingsByIndex sends an
 * OpenSettings request for a known index straight away. openSettings first runs GetInfoSubOp and
 * lets OpenSettingsInfoCallback map the AAID to an index and package before sending. Both paths
 * finish in notifyCompletion, which resets the SDK state on FSClientImpl and posts the result to
 * the main thread.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSOpenSettingsCompletion;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import com.google.gson.Gson;

public final class OpenSettingsOp {
    private GetInfoSubOp getInfoOp;

    public OpenSettingsOp() {
        getInfoOp = new GetInfoSubOp();
    }

    public final void openSettingsByIndex(Context ctx, FSClientImpl impl, FSParameter param, int authenticatorIndex, FSOpenSettingsCompletion completion) {
        Logger.i("OpenSettingsOp start");

        ASMRequest req = new ASMRequest();
        req.requestType = ASMRequestType.OpenSettings.name();
        // Sets version 1.0 through setters, matching the Version(1, 0) used elsewhere.
        req.asmVersion = new Version();
        req.asmVersion.setMajor(1);
        req.asmVersion.setMinor(0);
        req.authenticatorIndex = authenticatorIndex;

        Gson om = new Gson();
        String json = om.toJson(req, ASMRequest.class);

        try {
            // Sent without a package name, unlike the AAID path, which targets the package that
            // reported the authenticator.
            ASMAdapter.startOperation(ctx, json, param, new OpenSettingsCallback(this, impl, completion));
        } catch (FSException e) {
            notifyCompletion(impl, e.errorCode, e.getMessage(), completion);
        }
    }

    public final void openSettings(Context ctx, FSClientImpl impl, FSParameter param, String aaid, FSOpenSettingsCompletion completion) {
        Logger.i("OpenSettingsOp start");
        if (aaid == null) {
            // A null AAID is rejected with error 1 before any request is made. The message is
            // formatted with an empty string.
            notifyCompletion(impl, 1, ctx.getResources().getString(R.string.FS_EMSG_01520, ""), completion);
            return;
        }

        OpenSettingsState state = new OpenSettingsState();
        state.impl = impl;
        state.aaid = aaid;
        state.parameter = param;
        state.completion = completion;

        try {
            // getInfo catches its own exceptions and reports them to OpenSettingsInfoCallback as
            // an error code.
            getInfoOp.getInfo(ctx, state.parameter, new OpenSettingsInfoCallback(this, state, ctx));
        } catch (Exception e) {
            notifyCompletion(state.impl, 99, e.getMessage(), state.completion);
        }
    }

    final void notifyCompletion(FSClientImpl impl, int error, String msg, FSOpenSettingsCompletion completion) {
        // Reset on every outcome, success or error, before the completion is posted.
        impl.setSdkState(0);

        if (error != 0) {
            Logger.e("OpenSettings end errorCode=" + error + " errorMsg=" + msg);
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());

        OpenSettingsCompletionRunner completionRunner = new OpenSettingsCompletionRunner(this, completion, error, msg);

        // The completion therefore runs on the main thread, after this method returns.
        mainHandler.post(completionRunner);
    }
}
