/*
 * Answers the get-info command for the fingerprint authenticator by supplying the shared
 * FingerprintMetadata singleton, and declares neither a storage content name nor a wrap codec,
 * returning null for both.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.GetInfoCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;

/**
 * FP implementation of base authenticator.
 */
public class FingerprintBaseAuthenticator extends GetInfoCmdExecutor {

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FingerprintMetadata.getInstance(context);
    }

    @Override
    public String getStorageContentName() {
        return null;
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return null;
    }
}
