package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;

import java.util.List;

/**
 * コールバック
 */
public abstract class AuthChooseCallback {

    /**
     * コールバックメソッド
     *
     * @param isChosen 選択可否
     * @param position 位置を示すインデックス(基底: 0)
     * @param choice 選択されたオーセンティケータの集合
     */
    public abstract void onChosen(boolean isChosen, int position, List<AuthenticatorInfo> choice);

}
