/*
 * Reports an invalid IVS setting, with a name for the kind of error and a numeric code.
 */
package com.zenlabex.android.ivscommon.config;

/**
 * IVS用の設定の異常
 */
public class IVSConfigException extends Exception {
    public final String name;
    public final int errorCode;

    public IVSConfigException(String name, String msg, int errorCode) {
        super(msg);
        this.name = name;
        this.errorCode = errorCode;
    }
}
