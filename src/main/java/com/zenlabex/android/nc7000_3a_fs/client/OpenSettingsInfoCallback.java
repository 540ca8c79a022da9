/*
 * Second step of opening settings by AAID. It receives the GetInfo result as JSON and finds the
 * authenticator whose AAID matches the stored state. It then sends an OpenSettings request to that
 * authenticator's package with an OpenSettingsRequestCallback. An error, an empty authenticator
 * list or an unknown AAID ends the operation through OpenSettingsOp.notifyCompletion, with either
 * the error code from GetInfo or 1003.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

final class OpenSettingsInfoCallback extends FSCallback {
    private OpenSettingsOp op;
    private OpenSettingsState state;
    private Context context;

    OpenSettingsInfoCallback(OpenSettingsOp op, OpenSettingsState state, Context ctx) {
        this.op = op;
        this.state = state;
        this.context = ctx;
    }

    @Override
    public final void onCompletion(String response, int error, String msg) {
        if (error != 0) {
            op.notifyCompletion(state.impl, error, msg, state.completion);
            return;
        }

        Gson om = new Gson();
        // あとの処理で使いまわすのでnullにはできない、またResponse解析で失敗した際と解析結果中のAuthenticatorList異常時は後段の処理で結果を評価する
        GetInfoOut info = new GetInfoOut();

        try {
            // fromJson can still return null, for example for empty input, so the null checks
            // below are needed as well.
            info = om.fromJson(response, GetInfoOut.class);
        } catch (JsonSyntaxException jse) { }

        List<AuthenticatorInfo> authenticators = (info == null || info.responseData == null) ? null : info.responseData.authenticators;

        // A parse failure, a missing responseData and an empty list all end up here as error 1003.
        if (authenticators == null || authenticators.isEmpty()) {
            op.notifyCompletion(state.impl, 1003, context.getResources().getString(R.string.FS_EMSG_01208), state.completion);
            return;
        }

        state.info = info;

        Context ctx = context;

        // A null result means no reported authenticator has this AAID. The error message is
        // formatted with the AAID.
        AuthenticatorInfo info2 = state.info.findByAAID(state.aaid);

        if (info2 == null) {
            String msg2 = ctx.getResources().getString(R.string.FS_EMSG_01526, state.aaid);
            op.notifyCompletion(state.impl, 1003, msg2, state.completion);
            return;
        }

        ASMRequest req = new ASMRequest();
        req.requestType = ASMRequestType.OpenSettings.name();
        req.asmVersion = new Version();
        req.asmVersion.setMajor(1);
        req.asmVersion.setMinor(0);
        // The matched authenticator's index, together with its package below, selects which
        // authenticator the request targets.
        req.authenticatorIndex = info2.authenticatorIndex;

        om = new Gson();
        String json = om.toJson(req, ASMRequest.class);

        try {
            ASMAdapter.startOperationTo(ctx, json, state.parameter, info2._packageName, new OpenSettingsRequestCallback(op, state));
        } catch (FSException e) {
            // Only FSException is caught here; later outcomes come back through
            // OpenSettingsRequestCallback.
            op.notifyCompletion(state.impl, e.errorCode, e.getMessage(), state.completion);
        }
    }
}
