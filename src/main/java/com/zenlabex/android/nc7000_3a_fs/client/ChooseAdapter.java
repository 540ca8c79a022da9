/*
 * Backs the chooser list, where each row is one group of authenticators drawn from the group's
 * first member. A row shows either a localized custom title looked up by the first member's aaid,
 * or that member's plain title and description. When the group holds more than one authenticator,
 * the title gets a multiple-item suffix. Row positions are indexes into the groups list, and the
 * item-click handler relies on that to return the matching group.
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
 * オーセンティケータの仕分け結果ダイアログで使用するデータアダプタ。
 */
final class ChooseAdapter extends BaseAdapter {

    // メンバ変数
    private final Context context;
    /**
     * Filled from a raw List in the constructor, so the element type is unchecked; every element
     * must be a non-empty List of AuthenticatorInfo, or getView fails on its cast or on get(0).
     */
    private final List<List<AuthenticatorInfo>> groups;

    /**
     * コンストラクタ
     *
     * @param parent 親エントリ
     * @param context コンテキスト
     * @param groups グループ
     */
    ChooseAdapter(AuthenticatorMatcher parent, Context context, List groups){
        // メンバ変数へ格納する。
        this.context = context;
        this.groups = groups;
    }

    @Override
    public final int getCount() {
        // グループ数を返す。
        return this.groups.size();
    }

    @Override
    public final Object getItem(int position) {
        // グループを返す。
        return this.groups.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // 位置そのものを返す。
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ビューの生成
        View view;
        // Rows scrolled away come back as convertView, so inflation happens only for new rows, and
        // every visibility below is reset on each call.
        if(convertView == null) {
            // ビューがない場合、ビューを生成する。

            // レイアウトのインフレータを取得
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // ビューの生成
            view = inflater.inflate(R.layout.fs_authntr_choose_cell, parent, false);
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

        // 位置に対応するグループを取得
        List<AuthenticatorInfo> group = (List<AuthenticatorInfo>)this.getItem(position);
        // Only the first member supplies the icon and the text; for a group of three, the title
        // becomes the multi-title string formatted with that member's title.
        AuthenticatorInfo authenticator = group.get(0);

        // アイコン画像
        Bitmap bitmap = null;

        // カスタムタイトル
        String aaidString;
        // A null first member leaves both the bitmap and the custom title null, so the row falls
        // to the plain branch with its texts left as they were.
        if(authenticator != null) {
            // オーセンティケータがある場合、カスタムタイトルとアイコン画像を取得する。
            aaidString = AuthenticatorMatcher.getLocalizedString(this.context, authenticator.aaid);

            // アイコン画像をロード
            bitmap = ImageUtils.loadPng(authenticator.icon);
        } else {
            aaidString = null;
        }

        // アイコンの設定
        if(bitmap != null) {
            // アイコン画像がある場合、設定する。
            iconView.setImageBitmap(bitmap);
        }

        // テキストの設定
        if(aaidString != null) {
            // カスタムタイトルがある場合

            // カスタムタイトルを表示する。複数ある場合、タイトルに接尾辞をつける。
            customTitleView.setText(group.size() > 1
                    ? this.context.getString(R.string.FS_authntr_choose_multi_title, aaidString) : aaidString);

            // 通常のタイトルは非表示にする。
            titleView.setVisibility(View.GONE);

            // カスタムタイトルを表示にする。
            customTitleView.setVisibility(View.VISIBLE);

            // 説明を非表示にする。
            descView.setVisibility(View.GONE);
        } else {
            // カスタムタイトルがない場合

            if (authenticator != null) {
                // タイトルを設定する。複数ある場合、タイトルに接尾辞をつける。
                titleView.setText(group.size() > 1
                        ? this.context.getString(R.string.FS_authntr_choose_multi_title, authenticator.title)
                        : authenticator.title);

                // 説明を設定する。
                descView.setText(authenticator.description);
            }

            // 通常のタイトルを表示にする。
            titleView.setVisibility(View.VISIBLE);

            // カスタムタイトルを非表示にする。
            customTitleView.setVisibility(View.GONE);

            // 説明を表示にする。
            descView.setVisibility(View.VISIBLE);
        }

        // Each branch sets the visibility of all three text views, so a recycled row never keeps
        // the other mode's layout.
        return view;
    }

}
