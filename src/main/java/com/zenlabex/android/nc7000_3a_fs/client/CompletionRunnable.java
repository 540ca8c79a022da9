/*
 * Carries a GetInfo result (authenticator maps, error code and message) so it can be delivered to
 * the caller's completion as a posted task, and discards anything the completion throws.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSGetInfoCompletion;

import java.util.List;
import java.util.Map;

/**
 * UIスレッドでgetInfoOpのcompletionを実行するためのRunnable。
 */
final class CompletionRunnable implements Runnable {

    /** completion */
    private FSGetInfoCompletion completion;

    /** オーセンティケータ情報の一覧 */
    private List<Map<String, Object>> authenticators;

    /** エラーコード */
    private int errorCode;

    /** エラーメッセージ */
    private String errorMessage;

    /**
     * コンストラクタ
     */
    CompletionRunnable(GetInfoOperation owner, FSGetInfoCompletion completion, List<Map<String, Object>> authenticators, int errorCode, String errorMessage){
        // メンバ変数に格納する。
        this.completion = completion;
        this.authenticators = authenticators;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * 実行メソッド
     */
    @Override
    public final void run(){
        // 例外を無視して実行する。
        try {
            // GetInfoOperation passes null authenticators on every failure path, so a completion
            // should check errorCode before using the list.
            this.completion.onCompletion(this.authenticators, this.errorCode, this.errorMessage);
        }catch(Exception e){
            // 何もしない。
        }
    }

}
