package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.AlertDialog;
import android.view.View;

/**
 * キャンセルボタンのクリック時に呼び出されるリスナー。
 */
final class CancelClickListener implements View.OnClickListener {

    /** コールバック */
    private AuthChooseCallback chooser;

    /** ダイアログ */
    private AlertDialog dialog;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param chooser コールバック
     * @param dialog ダイアログ
     */
    CancelClickListener(AuthenticatorMatcher parent, AuthChooseCallback chooser, AlertDialog dialog){
        // メンバ変数へ格納する。
        this.chooser = chooser;
        this.dialog  = dialog;
    }

    /**
     * The callback runs before the dialog is dismissed, so it sees the dialog still open; -1 and
     * null mark that nothing was chosen.
     */
    @Override
    public final void onClick(View view) {
        // コールバックを呼び出す。
        this.chooser.onChosen(false, -1, null);

        // ダイアログを閉じる。
        this.dialog.dismiss();
    }

}
