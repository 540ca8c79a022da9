/*
 * Merges the GetInfo replies from several packages into one authenticator list and hands it to the
 * owning GetInfoSubOp for delivery. Transport errors end the operation before any parsing. Each
 * parsed authenticator is stamped with the package it came from, so later requests can be sent
 * back to that package.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

final class GetInfoCallback extends ResponseCallback {
    private GetInfoSubOp owner;
    private FSCallback callback;
    private Context context;

    GetInfoCallback(GetInfoSubOp ownerArg, FSCallback cbArg, Context ctxArg) {
        owner = ownerArg;
        callback = cbArg;
        context = ctxArg;
    }

    @Override
    public final void onResult(StringPairList response, int error, String msg) {
        // 結果集約
        if (response == null) {
            // A null response list is reported as error 99 with a resource message, even when
            // error is 0.
            owner.notifyCompletion(callback, null, 99, context.getString(R.string.FS_EMSG_01100));
            return;
        }

        if (error != 0) {
            owner.notifyCompletion(callback, null, error, msg);
            return;
        }

        Gson om = new Gson();

        List<AuthenticatorInfo> authenticators = new ArrayList<>();

        for (Pair<String, String> pair : response) {
            // Each pair holds a package name and that package's raw JSON. A package whose
            // response cannot be parsed or has no authenticators list is skipped.
            try {
                GetInfoOut info = om.fromJson(pair.second, GetInfoOut.class);
                for (AuthenticatorInfo authenticator: info.responseData.authenticators) {
                    // GetRegistrationsSubOp and OpenSettingsInfoCallback read _packageName to send
                    // their follow-up requests to this package.
                    authenticator._packageName = pair.first;
                    authenticators.add(authenticator);
                }
            } catch (RuntimeException e) {
                continue;
            }
        }

        // If every package was skipped, success is still reported, with an empty list.
        GetInfoOut aggregated = new GetInfoOut();

        aggregated.responseData.authenticators = authenticators;

        owner.notifyCompletion(callback, aggregated, 0, null);
    }
}
