package com.zenlabex.android.nc7000_3a_fs.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Device情報の作成クラス
 */
public class DeviceInfoBuilder {
    /**
     * 端末のデバイス情報
     */
        @Expose
        @SerializedName("device")
        public String device;
}
