/*
 * Holds two flags, mapped from JSON by Gson, that decide whether detection scores and device
 * information are collected; both default to false. normalize replaces a null flag with the
 * default taken from a fresh instance, and validate places no rules on the values.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;

import com.google.gson.annotations.SerializedName;

/**
 * 統計情報設定
 *
 */
public class StatisticsConfig implements ConfigValidator, Cloneable {

    /**
     * DFT_COLLECT_SCORE aliases this constant, so changing it changes both defaults.
     */
    private final Boolean DFT_COLLECT_DEVICE_INFO = false;
    private final Boolean DFT_COLLECT_SCORE = DFT_COLLECT_DEVICE_INFO;

    /// 検知時のスコアを収集するフラグ
    @SerializedName("collect_score")
    public Boolean mCollectScore = DFT_COLLECT_SCORE;
    /// 端末情報を収集するモードフラグ
    @SerializedName("collect_device_info")
    public Boolean mCollectDeviceInfo = DFT_COLLECT_DEVICE_INFO;

    /**
     * クローン
     * @return クローンオブジェクト
     */
    @Override
    public Object clone() {
        // Shallow copy; both fields are immutable Boolean wrappers, so nothing mutable is shared.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * 内容のダンプ
     */
    public void dump() {
        Logger.d("## StatisticsConfig");
        Logger.d("mCollectScore=" + mCollectScore);
        Logger.d("mCollectDeviceInfo=" + mCollectDeviceInfo);
    }

    /**
     * A flag left null falls back to false through the fresh instance's field initializers.
     */
    @Override
    /**
     * 正規化
     * @param context コンテキスト
     */
    public void normalize(Context context) {
        // デフォルトの設定情報
        StatisticsConfig dfts = new StatisticsConfig();
        // 各設定値がない場合はデフォルトで上書き
        mCollectScore = mCollectScore == null ? dfts.mCollectScore : mCollectScore;
        mCollectDeviceInfo = mCollectDeviceInfo == null ? dfts.mCollectDeviceInfo : mCollectDeviceInfo;
    }

    /**
     * No range or combination rules apply to these flags, so validate never throws.
     */
    @Override
    /**
     * 妥当性確認
     * @param context コンテキスト
     */
    public void validate(Context context) {
    }
}
