package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import java.util.HashMap;

/**
 * カスタムタイトルのマッピング。
 */
final class CustomTitleMap extends HashMap<String, Integer> {

    /**
     * コンストラクタ
     */
    CustomTitleMap(){
        // 指
        this.put("0047#0002", R.string.FS_authntr_customtitle_fingerprint);

        // 顔
        this.put("0047#0004", R.string.FS_authntr_customtitle_faceprint);

        // 声
        this.put("0047#0006", R.string.FS_authntr_customtitle_voiceprint);
    }

}
