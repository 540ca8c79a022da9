/*
 * Handles the deregister command for fingerprint keys, reading the same "3a_fs_fpcontent" storage
 * content as registration and signing, with the shared FingerprintMetadata and no wrap codec.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.DeregisterCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;

/**
 * FP storage authenticator.
 */
public class FingerprintStorageAuthenticator extends DeregisterCmdExecutor {

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FingerprintMetadata.getInstance(context);
    }

    @Override
    public String getStorageContentName() {
        return "3a_fs_fpcontent";
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return null;
    }
}
