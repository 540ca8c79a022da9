package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.AlertDialog;
import android.view.View;

/**
 * 許可ボタンのクリック時に呼び出されるリスナー。
 */
final class AcceptClickListener implements View.OnClickListener {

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
    AcceptClickListener(ConfirmDialog parent, ConfirmCallback callback, AlertDialog dialog){
        // メンバ変数へ格納する。
        this.callback   = callback;
        this.dialog     = dialog;
    }

    /**
     * The callback runs before dismiss; acceptance is reported as true.
     */
    @Override
    public final void onClick(View view) {
        // コールバックメソッドを呼び出す。
        this.callback.onConfirmed(true);

        // ダイアログを閉じる。
        this.dialog.dismiss();
    }

}
