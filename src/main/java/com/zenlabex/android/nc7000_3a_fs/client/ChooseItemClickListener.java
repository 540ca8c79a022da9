/*
 * Handles a tap on a chooser row by passing the tapped index and the matching element of choices
 * to the chooser as a successful pick, then closes the dialog.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;

import java.util.List;

/**
 * アイテムのクリック時に呼び出されるリスナー。
 */
final class ChooseItemClickListener implements AdapterView.OnItemClickListener {

    /** コールバック */
    private AuthChooseCallback chooser;

    /** 選択肢 */
    private List choices;

    /** ダイアログ */
    private AlertDialog dialog;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param chooser コールバック
     * @param choices 選択肢
     * @param dialog ダイアログ
     */
    ChooseItemClickListener(AuthenticatorMatcher parent, AuthChooseCallback chooser, List choices, AlertDialog dialog){
        // メンバ変数へ格納する。
        this.chooser = chooser;
        this.choices = choices;
        this.dialog  = dialog;
    }

    /**
     * choices must be indexed like the adapter's rows; the element is cast to a list of
     * AuthenticatorInfo without a check, so any other element type fails here.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // コールバックを呼び出す。
        this.chooser.onChosen(true, position, (List<AuthenticatorInfo>)this.choices.get(position));

        // ダイアログを閉じる。
        this.dialog.dismiss();
    }

}
