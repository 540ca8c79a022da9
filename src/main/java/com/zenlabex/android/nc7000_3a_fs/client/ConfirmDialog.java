/*
 * Shows a cancellable consent dialog that lists authenticators, and reports the user's answer
 * through a ConfirmCallback. Accept reports true and deny reports false, and both close the
 * dialog. Cancelling the dialog reports false through the cancel listener. Because dismiss does
 * not fire the cancel listener, a button press reports only once.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import java.util.List;

/**
 * 確認ダイアログ
 */
public final class ConfirmDialog {

    /**
     * 確認ダイアログを表示する。
     *
     * @param context アプリケーションコンテキスト
     * @param authenticators オーセンティケータ情報
     * @param callback コールバック
     */
    public final void show(Context context, List<AuthenticatorInfo> authenticators, ConfirmCallback callback) {
        // ダイアログビュー
        View dialogView = View.inflate(context, R.layout.fs_authntr_confirm, null);
        
        // ボタン
        Button denyButton = (Button) dialogView.findViewById(R.id.fs_authntr_confirm_button_deny);
        Button acceptButton = (Button) dialogView.findViewById(R.id.fs_authntr_confirm_button_accept);

        // リスト
        ListView listView = (ListView) dialogView.findViewById(R.id.fs_authntr_confirm_list);

        // ダイアログ
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).setView(dialogView).create();
        // The window is placed at the top of the screen and pushed down by the dialog_margin_top
        // dimension; if the dialog has no window yet, the default placement is kept.
        if(dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            Resources resources = context.getResources();
            params.y = resources.getDimensionPixelSize(R.dimen.dialog_margin_top);
            dialog.getWindow().setAttributes(params);
        }

        // ダイアログのリスナーを設定
        dialog.setOnCancelListener(new DialogCancelListener(this, callback));

        // ボタンのリスナーを設定
        denyButton.setOnClickListener(new DenyClickListener(this, callback, dialog));
        acceptButton.setOnClickListener(new AcceptClickListener(this, callback, dialog));

        // リストのデータアダプタを設定
        listView.setAdapter(new ConfirmAdapter(this, context, authenticators));

        // A failure to show is only logged, and then none of the listeners can run, so the
        // callback is never called.
        try {
            // ダイアログを表示する。
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

}
