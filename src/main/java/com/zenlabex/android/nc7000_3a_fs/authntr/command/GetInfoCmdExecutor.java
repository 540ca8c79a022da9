/*
 * Answers a GetInfo request. execute checks the request and fetches the authenticator metadata.
 * buildGetInfoResponse packs the mapped status and that metadata into a response, whose bytes
 * reach the callback through doCallback.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoResponse;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public abstract  class GetInfoCmdExecutor extends BaseCommandExecutor {

    public GetInfoResponse buildGetInfoResponse(AuthenticatorMetadata ai, int errorCode){
        GetInfoResponse getInfoResponse = new GetInfoResponse();
        getInfoResponse.statusCode = mapStatusCode(errorCode);
        // Metadata is included only for code 0, so an error reply carries no authenticator info
        // even when ai is non-null.
        getInfoResponse.authenticatorInfo = (errorCode != 0) ? null : ai;
        getInfoResponse.buildResponse();
        return getInfoResponse;
    }

    protected void doCallback(ResponseCallback callback, byte[] response, int errorCode, String errorMessage){
        StringBuilder responseHex = new StringBuilder();
        if(errorCode == 0) {
            Logger.i("GetInfoCmdExecuter end response=" + responseHex.toString());
        } else {
            Logger.e("FCGetInfoCmdExecuter end errorCode=" + errorCode + " errorMsg=" + errorMessage + " response=" + responseHex.toString());
        }
        callback.onResult(response, errorCode, errorMessage);
    }

    @Override
    public void execute(Context ctx, byte[] request, ResponseCallback cb) throws FSException {
        Logger.i("GetInfoCmdExecuter start");
        GetInfoCommand getInfoCommand = new GetInfoCommand();

        if(request == null){
            // A null request yields code 1, status 1, and a response without metadata.
            doCallback(cb, buildGetInfoResponse(null, 1).response, 1, ctx.getString(R.string.FS_EMSG_03006));
            return;
        }
        getInfoCommand.encoded = request;

        AuthenticatorMetadata ai;
        try {
            //コマンド基本チェック(共通部)
            getInfoCommand.validate(ctx);
            // The validation and field checks run before the metadata fetch, so a malformed
            // request never reaches getMetadata.
            getInfoCommand.checkFields(ctx);
            ai = getMetadata(ctx);
        } catch(FSException asm){
            // An FSException from any of these steps is answered with its own code and message.
            doCallback(cb, buildGetInfoResponse(null, asm.errorCode).response, asm.errorCode, asm.getMessage());
            return;
        }

        // Success sends code 0, status 0 and the metadata.
        doCallback(cb, buildGetInfoResponse(ai, 0).response, 0, null);
    }
}
