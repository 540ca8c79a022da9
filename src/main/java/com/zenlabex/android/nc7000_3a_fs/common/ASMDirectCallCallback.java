package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Intent;

/**
 * コンシューマがASMを直接APIで生体認証を行う場合のコールバックインターフェース
 */
public interface ASMDirectCallCallback {
    /**
     * 生体認証後のリターンをユーザーに返却するコールバック関数
     * @param requestCode リクエストコード
     * @param resultCode 結果返却コード
     * @param data UAFMessage（/UAFMessage/StatusCodeにてステータスコードが確認できる）
     */
    public void onASMDirectCallResult(int requestCode, int resultCode, Intent data);
}
