/*
 * Answers an OpenSettings request by asking one authenticator to show its settings screen.
 * complete(Context) validates the request type, requires an authenticator index and checks
 * extensions, then looks up the matching ASM entry. The command bytes are built for that entry's
 * index and passed to the authenticator, whose result callback sends an empty response back
 * through the ASM callback.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.google.gson.Gson;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsCommand;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import java.io.IOException;

/**
 * Request(OpenSettings)の処理を担うハンドラ
 */
public class OpenSettingsHandler extends RequestValidator {

    public OpenSettingsHandler(ASMRequest request, ASMCallBack mCallback) {
        super(request, mCallback);
    }

    /**
     * response.toString() is called on both branches, so the response passed here must not be
     * null.
     */
    private void complete(ASMResponse response, int errorCode, String errorMessage) {
        Gson mapper = new Gson();
        if (errorCode == 0) {
            Logger.i("OpenSettingsHandler end response=" + response.toString());
        } else {
            Logger.e("OpenSettingsHandler end response=" + response.toString());
        }
        callback.onCompletion(
                mapper.toJson(response), errorCode, errorMessage);
    }

    /*
     * 認証器設定画面表示処理の呼び出し
     */
    private void openSettings(Context context) throws FSException {

        // 認証器エントリを検索
        ASM.AuthntrEntry authntr = null;
        // The lookup uses the authenticator index from the request; no match raises code 1003
        // before any command is sent.
        authntr = ASM.getInstance(context)
                .findAuthntrByAuthntrIndex(
                        request.authenticatorIndex);

        if (null == authntr) {
            // 一致する認証器エントリがない場合、エラーとし処理を終了する

            throw new FSException("IllegalArgumentException",
                    context.getResources()
                            .getString(R.string.FS_EMSG_01208),
                    1003);
        }

        // The command is built with the entry's own index, as found by the lookup.
        final byte[] requestData = buildRequest(authntr.index);
        authntr.authenticator.openSettings(context, requestData, new ResponseCallback() {

            @Override
            public void onResult(byte[] responseData, int errorCode, String errorMsg) {
                ASMResponse response = new ASMResponse();
                // statusCode is always 0 in this response; the authenticator's errorCode is passed
                // to the callback unchanged as its separate code argument.
                response.statusCode = 0;
                complete(response, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void complete(Context context) throws FSException {
        // 受け取ったJsonをASMRequestに変換済みであるため、リクエストフレーム検証
        validateRequest(context, request);

        // 認証器設定画面表示処理の呼び出し
        openSettings(context);
    }

    /**
     * ASMRequest(OpenSettings)検証処理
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
        // リクエストタイプ検証
        validateRequestType(context, request,
                ASMRequestType.OpenSettings.name());

        // A missing index or -1 is rejected with code 1, matching GetRegistrationsHandler.
        if (request.authenticatorIndex == null
                || request.authenticatorIndex == -1) {
            throw new FSException("IllegalArgumentException",
                    context.getResources()
                            .getString(R.string.FS_EMSG_02037),
                    1);
        }
        // 拡張領域検証
        validateExtensions(context, request);
    }

    /**
     * Returns null when building the command throws IOException, and that null is then passed to
     * the authenticator as the request bytes.
     */
    public byte[] buildRequest(int authenticatorIndex) {
        // OpenSettingsCommandの実行
        OpenSettingsCommand command = new OpenSettingsCommand();
        command.authenticatorIndex = authenticatorIndex;
        byte[] request = null;
        try {
            request = command.buildOpenSettingsCommand();
        } catch (IOException e3) {
            request = null;
        }
        return request;
    }
}
