/*
 * Handles the open-settings command for the face authenticator. It parses the TLV request, checks
 * the authenticator index, and matches the request's extensions against the supported IDs from
 * FCMetadata, then opens the face settings screen. Every outcome is delivered through doCallback
 * with an encoded open-settings response. Errors carry the FSException's code and message.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.OpenSettingsCmdExecutor;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.OpenSettingsRequestHolder;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.TlvExtensionUtils;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManager;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public class FCOpenSettingsCmdExecuter extends OpenSettingsCmdExecutor {
    /**
     * Not an override here, and it returns null.
     */
    public String getTransactionContentType() {
        return null;
    }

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

    @Override
    public void execute(Context context, byte[] request, ResponseCallback callback) throws FSException {
        OpenSettingsCommand openSettingsCommand = new OpenSettingsCommand();
        OpenSettingsRequestHolder state = new OpenSettingsRequestHolder();
        // A null request is answered with status 1 without parsing, so state.request is still
        // unset when the response is built.
        if (request == null) {
            doCallback(callback, buildOpenSettingsResponse(1, state).response, 1, context.getString(R.string.FS_EMSG_03006));
            return;
        }
        Logger.i("OpenSettingsCmdExecuter start");
        // parseRequest works on the command object, so the raw bytes must be placed on it first.
        openSettingsCommand.response = request;
        try {
            openSettingsCommand.parseRequest(context);
            openSettingsCommand.checkAuthenticatorIndex(context);
            // state.request is set only after parsing and the index check succeed, so an error
            // from either one builds the response without it.
            state.request = openSettingsCommand;
            if (TlvExtensionUtils.matchesExtensions(state.request.tags, getMetadata(context).supportedExtensionIDs)) {
                // Under unit tests the settings screen is not opened, but success is still
                // reported.
                if (!Common.isRunningUT()) {
                    new FaceprintManager().openSettings(context);
                }
                doCallback(callback, buildOpenSettingsResponse(0, state).response, 0, null);
                return;
            }
            // An extension mismatch becomes an FSException with code 1, and the catch below
            // handles it like any parse or index error.
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03020), 1);
        } catch (FSException e) {
            // The response status and the callback both use the exception's errorCode.
            doCallback(callback, buildOpenSettingsResponse(e.errorCode, state).response, e.errorCode, e.getMessage());
        }
    }
}
