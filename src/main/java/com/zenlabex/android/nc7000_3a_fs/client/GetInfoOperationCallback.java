/*
 * Turns the raw getInfo result into a call to GetInfoOperation.finish. A successful JSON reply is
 * mapped to GetInfoOut, and its authenticators are converted with toMapList. A non-zero result
 * code is forwarded with its own message.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSGetInfoCompletion;

/**
 * ASMのgetInfoの結果をSDKクライアントに通知するコールバック。
 */
final class GetInfoOperationCallback extends FSCallback {

    /** 呼び出し元 */
    private GetInfoOperation owner;

    /** fsClient */
    private FSClientImpl fsClient;

    /** 完了インターフェース */
    private FSGetInfoCompletion completion;

    /**
     * コンストラクタ
     */
    GetInfoOperationCallback(GetInfoOperation owner, FSClientImpl fsClient, FSGetInfoCompletion completion){
        // メンバ変数へ格納する。
        this.owner      = owner;
        this.fsClient   = fsClient;
        this.completion = completion;
    }

    @Override
    public final void onCompletion(String text, int resultCode, String message) {
        // JSONの解析に失敗した場合、失敗を通知する。
        try {
            // A null text or null responseData is reported as a failure below.
            if (resultCode == 0) {
                // JSONマッパー
                Gson jsonMapper = new Gson();

                // GetInfoOutにマッピング
                GetInfoOut getInfoOut = jsonMapper.fromJson(text, GetInfoOut.class);
                // Such failures use code 99 with a null message, unlike parse errors, which carry
                // the exception message.
                if (getInfoOut == null || getInfoOut.responseData == null) {
                    // 失敗を通知する。
                    this.owner.finish(this.fsClient, this.completion, null, 99, null);
                    return;
                }

                // 成功を通知する。
                this.owner.finish(this.fsClient, this.completion, GetInfoOperation.toMapList(getInfoOut.responseData.authenticators), 0, null);
                // A null authenticators list inside responseData does not fail here; toMapList
                // turns it into an empty list reported with code 0.
                return;
            } else {
                // 失敗を通知する。
                this.owner.finish(this.fsClient, this.completion, null, resultCode, message);
                // The incoming code and message are passed on unchanged.
                return;
            }
        } catch (JsonSyntaxException e) {
            // 失敗を通知する。
            this.owner.finish(this.fsClient, this.completion, null, 99, e.getMessage());
            // Only malformed JSON lands here, and it is reported as 99.
            return;
        }
    }

}
