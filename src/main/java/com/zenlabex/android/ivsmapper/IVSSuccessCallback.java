package com.zenlabex.android.ivsmapper;

/**
 * 本体アプリへの成功通知用コールバックリスナー
 */
public interface IVSSuccessCallback {
    /**
     * 成功を通知する
     *
     * @param message 結果(JSON文字列)
     */
    void onSuccess(String message);
}
