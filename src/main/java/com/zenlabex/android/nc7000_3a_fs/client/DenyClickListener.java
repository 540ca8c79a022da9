package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.AlertDialog;
import android.view.View;

/**
 * 拒否ボタンのクリック時に呼び出されるリスナー。
 */
final class DenyClickListener implements View.OnClickListener {

    /** コールバック */
    private ConfirmCallback callback;

    /** ダイアログ */
    private AlertDialog dialog;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param callback コールバック
     * @param dialog ダイアログ
     */
    DenyClickListener(ConfirmDialog parent, ConfirmCallback callback, AlertDialog dialog){
        // メンバ変数へ格納する。
        this.callback   = callback;
        this.dialog     = dialog;
    }

    /**
     * The callback runs before dismiss; refusal is reported as false.
     */
    @Override
    public final void onClick(View view) {
        // コールバックメソッドを呼び出す。
        this.callback.onConfirmed(false);

        // ダイアログを閉じる。
        this.dialog.dismiss();
    }

}
