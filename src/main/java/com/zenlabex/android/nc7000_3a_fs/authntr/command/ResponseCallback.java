package com.zenlabex.android.nc7000_3a_fs.authntr.command;

/**
 * コマンドレスポンスのコールバック用抽象クラス
 */
public abstract class ResponseCallback {

    /**
     * コマンドレスポンス
     * @param response エンコード済みのレスポンス格納用byte[]
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     */
    public abstract void onResult(byte[] response, int errorCode, String errorMessage);


}
