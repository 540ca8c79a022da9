/*
 * Loads configuration, then returns a new client with its own busy state; a load FSException is
 * rethrown as IllegalArgumentException carrying only its message.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;

public class FSClientFactory {
    public static FSClient createInstance(Context context) {
        try {
            ConfigLoader.load(context);
        } catch (FSException e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        return new FSClientImpl(context);
    }
}
