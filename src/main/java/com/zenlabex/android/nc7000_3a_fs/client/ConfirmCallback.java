package com.zenlabex.android.nc7000_3a_fs.client;

/**
 * コールバック
 */
public abstract class ConfirmCallback {

    /**
     * コールバック
     *
     * @param isConfirm 可否。true : 同意可、false : 同意不可
     */
    public abstract void onConfirmed(boolean isConfirm);

}
