/*
 * Reports only an error code and message when opening settings ends.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

public abstract class FSOpenSettingsCompletion {
    public abstract void onCompletion(int error, String message);
}
