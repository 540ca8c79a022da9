/*
 * Chooses where the feature RSA key pair lives by API level. Below Android 6.0 (API 23) the key is
 * kept inside the AuthntrStorage contents named by contentName; from API 23 on it is kept in a
 * keystore-backed key. The storage is loaded in both cases, but only the older path uses it.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;
import android.os.Build;

import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorageContents;
import com.zenlabex.android.nc7000_3a_fs.common.RSAKey;

public class FeatureKeyFactory {

    public static RSAKey createInstance(Context context, String contentName) {
        AuthntrStorage authntrStorage = new AuthntrStorage();
        authntrStorage.load(context, contentName);
        AuthntrStorageContents contents = authntrStorage.contents;

        RSAKey rsaKey;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The key object gets a snapshot of the contents as loaded at this moment.
            rsaKey = new FeatureKeyPreference(contentName, contents);
        } else {
            rsaKey = new FeatureKeyKeyStore();
        }

        return rsaKey;
    }
}
