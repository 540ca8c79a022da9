/*
 * Answers a GetRegistrations request by listing the stored app registrations of one authenticator
 * for the calling app. After validation it runs an inner GetInfoHandler in single mode for the
 * requested authenticator index to learn whether that authenticator is roaming. For a non-roaming
 * authenticator it loads the stored registrations and keeps those matching the index and the
 * caller's signature token; for a roaming one it returns an empty list. The result is converted to
 * one AppRegistration per stored entry and sent to the callback as JSON.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.CallerSignatureToken;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AppRegistration;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ASMStorage;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ASMStorageContents;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.RegistrationInfo;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;

import com.google.gson.JsonSyntaxException;


import java.util.ArrayList;
import java.util.List;

/**
 * Request(GetRegistrations)の処理を担うハンドラ
 */
public class GetRegistrationsHandler extends RequestValidator {

    public GetRegistrationsHandler(ASMRequest request, ASMCallBack mCallback) {
        super(request, mCallback);
    }

    /**
     * The no-argument form has no request or callback, so only methods that use neither, such as
     * filterRegistrations and buildResponse, work on it.
     */
    public GetRegistrationsHandler() {
        super(null, null);
    }

    /**
     * Unlike GetInfoHandler, exceptions from the callback are not caught here and propagate to the
     * caller.
     */
    private void complete(ASMResponse response, int errorCode, String errorMessage) {
        Gson mapper = new Gson();
        if (errorCode == 0) {
            Logger.i("GetRegistrationsHandler end response=" + response);
        } else {
            Logger.e("GetRegistrationsHandler end errorCode=" + errorCode + " errorMsg=" + errorMessage);
        }
        callback.onCompletion(
                mapper.toJson(response), errorCode, errorMessage);
    }

    /**
     * GetInfoリクエストを送り、認証器情報に応じて登録情報を取得する
     *
     * @param context
     *            コンテキスト
     * @throws FSException
     *             API例外
     */
    private void sendGetInfo(final Context context) throws FSException {

        // getInfoリクエストを構築
        ASMRequest getInfoRequest = new ASMRequest();
        // The inner request carries only the type, version 1.0 and the index extension; it has to
        // pass GetInfoHandler's own validation.
        getInfoRequest.requestType = ASMRequestType.GetInfo.name();
        getInfoRequest.asmVersion = new Version();
        getInfoRequest.asmVersion.setMajor(1);
        getInfoRequest.asmVersion.setMinor(0);
        Extension authntrIndexExt = new Extension();
        authntrIndexExt.setId("com.zenlabex.fs.asm_authntrindex");
        // The authenticator index is encoded with TLVUtils here and decoded by
        // GetInfoHandler.initState with convBase642Int, so both sides must keep matching
        // encodings.
        authntrIndexExt.setData(new String(TLVUtils.convInt2Ext(request.authenticatorIndex)));
        authntrIndexExt.setFailIfUnknown(false);
        List<Extension> exts = new ArrayList<Extension>();
        exts.add(authntrIndexExt);
        getInfoRequest.exts = exts;
        GetInfoHandler getInfoHandler = new GetInfoHandler(getInfoRequest, new ASMCallBack() {

            @Override
            public void onCompletion(String result, int errorCode,
                    String errorMessage) {
                List<RegistrationInfo> contents = new ArrayList<RegistrationInfo>();
                // An inner GetInfo failure ends this request with the same code and an empty
                // registration list.
                if (errorCode != 0) {
                    GetRegistrationsOut response = buildResponse(contents, errorCode);
                    complete(response, errorCode, errorMessage);
                    return;
                }
                ASMResponse response = null;
                Gson mapper = new Gson();
                new GetInfoOut();
                try {
                    // The inner handler's JSON is parsed back into GetInfoOut; a malformed string
                    // ends the request with code 99 and a null response.
                    response = mapper.fromJson(result, GetInfoOut.class);
                } catch (JsonSyntaxException e) {
                    complete(null, 99, e.getMessage());
                    return;
                }
                // Only the first authenticator is checked, since single mode returns at most one
                // entry.
                if (!((GetInfoOut) response).responseData.authenticators.get(0).isRoamingAuthenticator) {
                    // ファイルからのロード
                    ASMStorage storage = new ASMStorage();
                    // Registrations are read from the storage named "3a_fs_asmdb" on each call;
                    // nothing is cached between requests.
                    storage.load(context, "3a_fs_asmdb");

                    // The filter keeps entries with the requested index and the caller's token;
                    // passing null for the app id keeps every app.
                    contents = filterRegistrations(storage.contents,
                            request.authenticatorIndex,
                            null,   // フィルタしない
                            new CallerSignatureToken().getToken(context));
                }

                // For a roaming authenticator contents is still the empty list created above, so
                // the reply has no registrations.
                GetRegistrationsOut responsein = buildResponse(contents, errorCode);
                complete(responsein, errorCode, errorMessage);
            }
        });
        // Single mode is set before complete so that initState reads the index extension rather
        // than visiting all authenticators.
        getInfoHandler.mode = RequestValidator.InfoMode.GetInfoModeSingle;
        getInfoHandler.complete(context);

    }

    /**
     * レスポンスフレームを構築する
     *
     * @param contents
     *            検索条件にマッチしたregInfoエントリ条件
     * @return GetRegistrationsレスポンスフレーム
     */
    public GetRegistrationsOut buildResponse(
            List<RegistrationInfo> contents, int errorCode) {
        GetRegistrationsOut response = new GetRegistrationsOut();
        // レスポンスのstatusCodeを変換する
        response.statusCode = mapApiCodeToStatus(errorCode);
        // appRegs is never null in the reply; on error or null contents it stays an empty list.
        response.responseData.appRegs = new ArrayList<AppRegistration>();
        if (errorCode == 0 && contents != null) {
            List<AppRegistration> appRegs = new ArrayList<AppRegistration>();
            // Each stored entry becomes its own AppRegistration with one keyID; two keys of the
            // same app give two entries with the same appID.
            for (int i = 0; i < contents.size(); i++) {
                RegistrationInfo info = contents.get(i);
                AppRegistration reg = new AppRegistration();
                reg.appID = info.appID;
                List<String> keyIDs = new ArrayList<String>();
                keyIDs.add(info.keyID);
                reg.keyIDs = keyIDs;
                appRegs.add(reg);
            }
            response.responseData.appRegs = appRegs;
        }
        return response;
    }

    /**
     * 指定された条件で登録情報をフィルタリングする
     *
     * @param contents
     *            ASMStorageエントリ
     * @param filterAuthntrIndex
     *            認証器インデックス(負の値を指定した場合は無視する)
     * @param filterAppID
     *            AppID(nullに指定した場合は無視する)
     * @param filterCallerID
     *            CallerID(nullに指定した場合は無視する)
     * @return 条件にマッチした登録情報
     */
    public List<RegistrationInfo> filterRegistrations(
            ASMStorageContents contents, int filterAuthntrIndex,
            String filterAppID, String filterCallerID) {

        // Each filter is skipped when disabled: a negative index, or a null app or caller id.
        // Example: index 2 with both ids null keeps every entry whose authenticatorIndex is 2.
        List<RegistrationInfo> regInfos = new ArrayList<RegistrationInfo>();
        // Iteration order follows the storage map's keySet, so the result order is whatever that
        // map gives.
        for (String keyID : contents.regInfos.keySet()) {
            RegistrationInfo info = contents.regInfos.get(keyID);

            if (filterAuthntrIndex >= 0 && filterAuthntrIndex != info.authenticatorIndex) {
                // フィルタ対象外(indexが異なる)
                continue;
            }

            if (filterAppID != null && !filterAppID.equals(info.appID)) {
                // フィルタ対象外(appIDが異なる)
                continue;
            }

            if (filterCallerID != null && !filterCallerID.equals(info.callerID)) {
                // フィルタ対象外(callerIdが異なる)
                continue;
            }

            regInfos.add(info);
        }
        return regInfos;
    }

    @Override
    public void complete(Context context) throws FSException {
        Logger.i("GetRegistrationsHandler start requestType=" + request.requestType + " authenticatorIndex=" + request.authenticatorIndex);

        validateRequest(context, request);
        // Validation runs first so that a bad type or index throws before any authenticator is
        // contacted.
        sendGetInfo(context);
    }

    /**
     * ASMRequest(GetRegistrations)検証処理
     *
     * @param context
     *            コンテキスト
     * @param request
     *            リクエストフレーム
     * @throws FSException
     *             API例外
     */
    public void validateRequest(Context context, ASMRequest request)
            throws FSException {
        validateRequestType(context, request,
                ASMRequestType.GetRegistrations.name());

        // A missing index or -1 is rejected with code 1 before extension checks run.
        if (request.authenticatorIndex == null
                || request.authenticatorIndex == -1) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_02037),
                    1);
        }
        validateExtensions(context, request);
    }

}
