/*
 * Keystore-backed feature key that returns the same fixed key name for every context.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.RSAKeyKeyStore;

public class FeatureKeyKeyStore extends RSAKeyKeyStore {
    private static final String FEATURE_KEY_NAME = "FKnjUQLhxOFEcHZoHwFhdVcaiB4pBWAg";

    @Override
    public String getKeyName(Context context) {
        return FEATURE_KEY_NAME;
    }
}
