/*
 * Reports a refusal to the ConfirmCallback when the confirmation dialog is cancelled rather than
 * closed by a button, so closing without choosing counts as denial.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.DialogInterface;

/**
 * ダイアログをキャンセルした際に呼び出されるリスナー。
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    /** コールバック */
    private ConfirmCallback callback;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param callback コールバック
     */
    DialogCancelListener(ConfirmDialog parent, ConfirmCallback callback) {
        // メンバ変数へ格納する。
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // コールバックを呼び出す。
        this.callback.onConfirmed(false);
    }

}
