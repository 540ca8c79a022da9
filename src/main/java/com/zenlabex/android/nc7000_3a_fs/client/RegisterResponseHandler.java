/*
 * Processes each ASM register response and drives the next request. The first pair's second string
 * is parsed as RegisterOut and the result is stored in the session. On success, completedCount
 * grows and sendRegisterRequest is called again, so each successful response triggers the next
 * request.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

final class RegisterResponseHandler extends ResponseCallback {

    private UafRegistrationOp manager;

    private Context context;

    private ClientSession session;

    RegisterResponseHandler(UafRegistrationOp manager, Context context, ClientSession session) {
        this.manager = manager;
        this.context = context;
        this.session = session;
    }

    @Override
    public final void onResult(StringPairList response, int errorCode, String errorMsg) {
        RegisterOut registerResult = null;
        Gson mapper = new Gson();
        try {
            // The response must hold at least one pair, since get(0) on an empty list throws.
            registerResult = mapper.fromJson((String)response.get(0).second, RegisterOut.class);
        } catch (JsonSyntaxException e) {
            // pass thru
        }
        if (registerResult == null) {
            this.manager.notifyResult(this.context, this.session, null, 99, this.context.getString(R.string.FS_EMSG_01205));
            return;
        }
        // The result is kept even when the checks below report an error.
        this.session.registerResults.add(registerResult);
        if (errorCode != 0) {
            this.manager.notifyResult(this.context, this.session, null, errorCode, errorMsg);
            return;
        }
        // errorCode is checked before the ASM statusCode, so a nonzero errorCode is reported
        // unchanged, and only a zero errorCode reaches the status 1002 report.
        if (registerResult != null && registerResult.statusCode != 0) {
            this.manager.notifyResult(this.context, this.session, null, 1002, this.context.getString(R.string.FS_EMSG_01206, registerResult.statusCode));
            return;
        }

        this.session.completedCount++;

        this.manager.sendRegisterRequest(this.context, this.session);
    }
}
