/*
 * Handles the reply to one GetRegistrations request in the sequential chain run by
 * GetRegistrationsSubOp. On success it stores the parsed registrations under the package name,
 * advances the shared state's index and asks for the next authenticator. On any failure it ends
 * the whole chain through notifyCompletion.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

final class GetRegistrationsCallback extends ResponseCallback {
    private GetRegistrationsSubOp owner;
    private RegistrationsRequestState state;
    private Context context;
    private String packageName;
    private FSParameter parameter;

    GetRegistrationsCallback(GetRegistrationsSubOp ownerArg, RegistrationsRequestState stateArg, Context ctxArg, String packageArg, FSParameter paramArg) {
        owner = ownerArg;
        state = stateArg;
        context = ctxArg;
        packageName = packageArg;
        parameter = paramArg;
    }

    @Override
    public final void onResult(StringPairList response, int error, String msg) {
        // 結果集約
        if (error != 0) {
            owner.notifyCompletion(state, error, msg);
            return;
        }

        Gson om = new Gson();

        ASMResponse requestResponse;

        try {
            // Only the first pair of the response is read.
            requestResponse = om.fromJson(response.get(0).second, GetRegistrationsOut.class);
        } catch (JsonSyntaxException jse) {
            owner.notifyCompletion(state, 99, jse.getMessage());
            return;
        }

        // Gson returns null for empty input, which fails this test and is reported as error 99.
        if (!(requestResponse instanceof GetRegistrationsOut)) {
            owner.notifyCompletion(state, 99, context.getString(R.string.FS_EMSG_01205));
            return;
        }

        owner.addRegistrations(requestResponse, packageName, state);

        // Incremented only after the results are stored, so fetchNextRegistration moves on to the
        // next authenticator or finishes.
        state.index++;
        owner.fetchNextRegistration(context, state, parameter);
    }
}
