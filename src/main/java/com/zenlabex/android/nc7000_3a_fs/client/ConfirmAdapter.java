/*
 * Supplies the rows of the confirmation dialog's list, one per authenticator, in the order of the
 * given list. Each row shows the icon decoded from the authenticator's icon data. It then shows
 * either a custom title looked up by aaid, with the description hidden, or the plain title with
 * its description.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.util.List;

/**
 * 確認ダイアログで使用するデータアダプタ。
 */
final class ConfirmAdapter extends BaseAdapter {

    /** コンテキスト */
    private final Context context;

    /** 絞り込み後のオーセンティケータ一覧 */
    private final List<AuthenticatorInfo> authenticators;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param context コンテキスト
     * @param authenticators 絞り込み後のオーセンティケータ一覧
     */
    ConfirmAdapter(ConfirmDialog parent, Context context, List<AuthenticatorInfo> authenticators){
        // メンバ変数に格納する。
        this.context = context;
        // Kept by reference, so getCount and getItem read the caller's list directly.
        this.authenticators = authenticators;
    }

    /**
     * The row count equals the list size, so an empty list gives an empty dialog list.
     */
    @Override
    public final int getCount() {
        // オーセンティケータの個数を返す。
        return this.authenticators.size();
    }

    @Override
    public final Object getItem(int position) {
        // 指定位置のオーセンティケータを返す。
        return this.authenticators.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the id, so ids change if the list order changes.
        return position;
    }

    /**
     * Reuses convertView when one is given, and inflates the confirm cell layout only for new
     * rows.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ビュー
        View view;

        // ビューの有無を確認する。
        if(convertView == null) {
            // ビューがない場合

            // レイアウトのインフレータを取得
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // ビューを生成
            view = inflater.inflate(R.layout.fs_authntr_confirm_cell, parent, false);
        } else {
            // ビューがある場合、既存のビューを使用する。

            view = convertView;
        }

        // アイコンビュー
        ImageView iconView = (ImageView) view.findViewById(R.id.fs_authntr_cell_icon);

        // タイトル
        TextView titleView = (TextView) view.findViewById(R.id.fs_authntr_cell_title);

        // カスタムタイトル
        TextView customTitleView = (TextView) view.findViewById(R.id.fs_authntr_cell_custom_title);

        // 説明
        TextView descView = (TextView) view.findViewById(R.id.fs_authntr_cell_description);

        // 位置に対応するオーセンティケータを取得
        AuthenticatorInfo authenticator = (AuthenticatorInfo)this.getItem(position);

        // アイコン画像
        Bitmap bitmap = null;

        // カスタムタイトル
        String customTitle = null;

        // オーセンティケータ情報がある場合、カスタムタイトルとアイコン画像を取得する。
        if(authenticator != null) {
            // The value getLocalizedString returns for the aaid decides the row mode: non-null
            // shows only that text and hides the title and description, while null shows the title
            // and description.
            customTitle = AuthenticatorMatcher.getLocalizedString(this.context, authenticator.aaid);

            // A null bitmap leaves the icon view untouched rather than clearing it.
            bitmap = ImageUtils.loadPng(authenticator.icon);
        }

        // アイコンの設定
        if(bitmap != null){
            // アイコン画像がある場合、アイコン画像を設定する。
            iconView.setImageBitmap(bitmap);
        }

        // テキストの設定
        if(customTitle != null){
            // カスタムタイトルがある場合、カスタムタイトルを設定する。
            customTitleView.setText(customTitle);

            // 通常のタイトルを非表示にする。
            titleView.setVisibility(View.GONE);

            // カスタムタイトルを表示する。
            customTitleView.setVisibility(View.VISIBLE);

            // 説明を非表示にする。
            descView.setVisibility(View.GONE);
        }else{
            // タイトルと説明を設定する。
            if(authenticator != null){
                // Text is written only for a non-null authenticator; a null item still gets the
                // plain layout, with whatever text the reused view held.
                titleView.setText(authenticator.title);
                descView.setText(authenticator.description);
            }

            // 通常のタイトルを表示する。
            titleView.setVisibility(View.VISIBLE);

            // カスタムタイトルを非表示にする。
            customTitleView.setVisibility(View.GONE);

            // 説明を表示する。
            descView.setVisibility(View.VISIBLE);
        }

        // Both branches set all three visibilities, which keeps a recycled row from carrying over
        // the previous row's mode.
        return view;
    }

}
