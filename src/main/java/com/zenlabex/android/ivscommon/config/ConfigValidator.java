package com.zenlabex.android.ivscommon.config;

interface ConfigValidator {
    /**
     * 検証を実施する
     * @throws IVSConfigException バリデーションエラー
     */
    void validate() throws IVSConfigException;

    /**
     * デフォルト値を反映する
     */
    void normalize();
}
