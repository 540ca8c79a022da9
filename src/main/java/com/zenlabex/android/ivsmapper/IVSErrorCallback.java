package com.zenlabex.android.ivsmapper;

/**
 * 本体アプリへのエラー通知用コールバックリスナー
 */
public interface IVSErrorCallback {
    /**
     * エラーを通知する
     *
     * @param errorCode エラーコード(文字列)
     */
    void onError(String errorCode);
}
