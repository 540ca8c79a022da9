/*
 * Fetches registrations for a list of authenticators one at a time and collects them per package.
 * getRegistrations builds a RegistrationsRequestState and calls fetchNextRegistration, which sends
 * a GetRegistrations request for the authenticator at state.index. Its GetRegistrationsCallback
 * stores the reply with addRegistrations, increments the index and calls fetchNextRegistration
 * again. The chain ends when the index reaches the count or at the first error. notifyCompletion
 * then posts the outcome to the main thread, and the callback gets the collected results only on
 * success.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

public final class GetRegistrationsSubOp {
    void fetchNextRegistration(Context ctx, RegistrationsRequestState state, FSParameter param) {
        int errorCode = 99;

        try {
            BuildConfigUtils.isDebug();

            // For example, with two authenticators, requests go out for index 0 and index 1, and
            // the call with index 2 reports success. An empty list reports success at once.
            if (state.count == 0 || state.count <= state.index) {
                notifyCompletion(state, 0, null);
                return;
            }

            String request = null;

            AuthenticatorInfo info = state.authenticators.get((int) state.index);
            if (info != null) {
                int authenticatorIndex = info.authenticatorIndex;

                ASMRequest req = new ASMRequest();

                req.requestType = ASMRequestType.GetRegistrations.toString();
                req.asmVersion = new Version(1, 0);
                req.authenticatorIndex = authenticatorIndex;
                Gson om = new Gson();
                request = om.toJson(req, ASMRequest.class);

            }

            // The reply is routed to the package the authenticator was found in, as stamped by
            // GetInfoCallback.
            GetRegistrationsCallback cb = new GetRegistrationsCallback(this, state, ctx, info._packageName, param);

            ASMAdapter.startOperationTo(ctx, request, param, info._packageName, cb);

            return;
        } catch (FSException fse) {
            // A failure while starting any request ends the whole chain. Results gathered so far
            // are not delivered, because the completion runner passes null on error.
            errorCode = fse.errorCode;
            notifyCompletion(state, errorCode, fse.getMessage());
        } catch (Exception e) {
            notifyCompletion(state, errorCode, e.getMessage());
        }
    }

    // パッケージ名ごとに結果を追加する（パッケージ名のない要素は置き換える）
    static void addRegistrations(ASMResponse response, String packageName, RegistrationsRequestState state) {
        GetRegistrationsOut requestResponse = (GetRegistrationsOut) response;

        // The response is appended to the first entry whose package matches or whose package is
        // null. For example, with [("a",[r1])], a reply for "a" gives [("a",[r1,r2])], and a reply
        // for "b" adds a new entry ("b",[r2]).
        for (int i = 0; i < state.results.size(); i++) {
            if (state.results.get(i).first != null && state.results.get(i).first.equals(packageName)) {
                // A new list is built instead of appending in place, because entries created below
                // hold an immutable singletonList.
                List<GetRegistrationsOut> newList = new ArrayList<GetRegistrationsOut>();
                newList.addAll(state.results.get(i).second);
                newList.add(newList.size(), requestResponse);
                state.results.set(i, new Pair<String, List<GetRegistrationsOut>>(packageName, newList));
                return;
            }
            if (state.results.get(i).first == null) {
                List<GetRegistrationsOut> newList = new ArrayList<GetRegistrationsOut>();
                newList.addAll(state.results.get(i).second);
                newList.add(newList.size(), requestResponse);
                state.results.set(i, new Pair<String, List<GetRegistrationsOut>>(packageName, newList));
                return;
            }
        }
        state.results.add(new Pair<String, List<GetRegistrationsOut>>(packageName, Collections.singletonList(requestResponse)));
    }

    void notifyCompletion(RegistrationsRequestState state, int error, String msg) {
        if (error == 0) {
            Logger.i("GetRegistrationsSubOp end");
        } else {
            Logger.e("GetRegistrationsSubOp end errorCode=" + error + " errorMsg=" + msg);
        }

        // Posting to the main looper means the RegistrationsCompletion always runs on the main
        // thread, after this method has returned.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        RegistrationsCompletionRunner completionRunner = new RegistrationsCompletionRunner(this, state, error, msg);

        mainHandler.post(completionRunner);
    }

    public final void getRegistrations(Context ctx, FSParameter param, List<AuthenticatorInfo> authenticators, RegistrationsCompletion callback) {
        // 状態管理を生成
        RegistrationsRequestState state = new RegistrationsRequestState();
        state.callback = callback;
        state.authenticators = authenticators;
        state.index = 0;
        state.count = state.authenticators.size();
        state.results = new ArrayList<Pair<String, List<GetRegistrationsOut>>>();

        fetchNextRegistration(ctx, state, param);
    }
}
