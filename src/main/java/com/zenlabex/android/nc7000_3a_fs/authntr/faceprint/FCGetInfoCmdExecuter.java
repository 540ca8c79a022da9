/*
 * Plugs the face authenticator into the shared get-info flow. It returns no storage content name
 * and no wrap codec, so only the FCMetadata singleton, with its freshly refreshed enrollment flag,
 * distinguishes it.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.GetInfoCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;

public class FCGetInfoCmdExecuter extends GetInfoCmdExecutor {
    @Override
    public String getStorageContentName() {
        return null;
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return null;
    }

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FCMetadata.getInstance(context);
    }
}
