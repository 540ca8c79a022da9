/*
 * Answers the open-settings command by validating the request and replying with a status code and
 * message through the callback, without opening any settings. A null command gets code 1. A
 * request that parses and passes the authenticator-index check gets 3011. A parse or index failure
 * gets the FSException's own code and message.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.OpenSettingsCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.OpenSettingsRequestHolder;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.FCMetadata;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public class OpenSettingsExecutor extends OpenSettingsCmdExecutor {

    @Override
    public void execute(Context context, byte[] cmd, ResponseCallback callback) throws FSException {
        byte[] cmdBytes = cmd;
        OpenSettingsCommand command = new OpenSettingsCommand();
        OpenSettingsRequestHolder request = new OpenSettingsRequestHolder();
        if (cmdBytes == null) {
            doCallback(callback, buildOpenSettingsResponse(1, request).response, 1, context.getString(R.string.FS_EMSG_03006));
            return;
        }
        Logger.i("OpenSettingsCmdExecuter start");
        // The parser reads the raw request from the command's response field.
        command.response = cmdBytes;
        try {
            command.parseRequest(context);
            command.checkAuthenticatorIndex(context);
            // The parsed command is attached only on success; error replies are built from a
            // holder without it.
            request.request = command;
            // A valid request is answered with 3011 and the FS_EMSG_03028 message; no path in this
            // method reports 0.
            doCallback(callback, buildOpenSettingsResponse(3011, request).response, 3011, context.getString(R.string.FS_EMSG_03028));
        } catch (FSException e) {
            int uafProtocolError = e.errorCode;
            doCallback(callback, buildOpenSettingsResponse(uafProtocolError, request).response, uafProtocolError, e.getMessage());
        }

    }

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FCMetadata.getInstance(context);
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
