/*
 * Plugs the face authenticator into the shared deregister flow. It names the storage content
 * "3a_fs_fccontent" (the name the register and sign executers also use), supplies no wrap codec,
 * and takes its metadata from the FCMetadata singleton.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.DeregisterCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;

public class FCDeregisterCmdExecuter extends DeregisterCmdExecutor {
    @Override
    public String getStorageContentName() {
        return "3a_fs_fccontent";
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
