/*
 * Carries out a deregister request. execute parses and validates it and rejects extensions that
 * the authenticator metadata does not list. executeDeletePrivateKey then removes the key from the
 * key store, executeDeleteKeyInfo drops its stored entry, and executePostprocessing sends the
 * final reply. Each path ends in a doCallback call, and the helpers reach the caller through the
 * callback field that execute sets.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStore;
import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStoreFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.FsTokenGenerator;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public abstract class DeregisterCmdExecutor extends BaseCommandExecutor {

    /**
     * Set by execute once the request is non-null and read by the private helpers, so it holds the
     * callback of the latest call.
     */
    private ResponseCallback callback;

    /**
     * Wraps the mapped status in an encoded response; for example, 99 gives status 1.
     */
    private DeregisterResponse buildDeregisterCmdResponse(int errorCode){
        DeregisterResponse deregRsp = new DeregisterResponse();
        deregRsp.statusCode = mapStatusCode(errorCode);
        deregRsp.encode();
        return deregRsp;
    }

    private void executeDeleteKeyInfo(Context ctx, DeregisterRequestHolder holder){
        try {
            AuthntrStorage storage = new AuthntrStorage();
            storage.load(ctx, getStorageContentName());
            // A null keyId or key info map skips the removal, but storage is still saved and
            // completion is still reported.
            if(holder.request.keyId != null && storage.contents.authKeyInfos != null) {
                storage.contents.authKeyInfos.remove(holder.request.keyId);
            }
            storage.save(ctx, getStorageContentName());
            executePostprocessing();
        }catch(FSException asm){
            // A load or save failure reports code 99 after the private key is already gone.
            doCallback(callback, buildDeregisterCmdResponse(99).encoded, 99, ctx.getString(R.string.FS_EMSG_03019));
        }
    }

    private void executeDeletePrivateKey(Context ctx, DeregisterRequestHolder holder){
        AuthKeyStore keyStore = AuthKeyStoreFactory.create(ctx, getStorageContentName());
        // The key store alias is the keyId with the FS prefix; if that deletion fails, the stored
        // key info is left untouched.
        if(!keyStore.delete(ctx, FsTokenGenerator.withFsPrefix(holder.request.keyId))) {
            doCallback(callback, buildDeregisterCmdResponse(99).encoded, 99, ctx.getString(R.string.FS_EMSG_03018));
            return;
        }
        executeDeleteKeyInfo(ctx, holder);
    }

    private void executePostprocessing(){
        // Completion is reported with code 3011, which maps to status 6, and doCallback logs it in
        // the error branch because the code is not 0.
        DeregisterResponse deregisterCmdResponse = buildDeregisterCmdResponse(3011);
        doCallback(callback, deregisterCmdResponse.encoded, 3011, null);
    }

    protected void doCallback(ResponseCallback callback, byte[] response, int errorCode, String errorMessage){
        StringBuilder responseHex = new StringBuilder();
        if(errorCode == 0) {
            Logger.i("DeregisterCmdExecuter end response=" + responseHex.toString());
        } else {
           Logger.e("DeregisterCmdExecuter end errorCode=" + errorCode +
                    " errorMsg=" + errorMessage + " response=" + responseHex.toString());
        }
        callback.onResult(response, errorCode, errorMessage);
    }

    @Override
    public void execute(Context ctx, byte[] request, ResponseCallback callback) throws FSException {
        Logger.i("DeregisterCmdExecuter start");
        DeregisterCommand deregCmd = new DeregisterCommand();
        DeregisterRequestHolder holder = new DeregisterRequestHolder();

        // A null request is answered with code 1 before the callback field is set.
        if(request == null){
            doCallback(callback, buildDeregisterCmdResponse(1).encoded, 1, ctx.getString(R.string.FS_EMSG_03006));
            return;
        }
        this.callback = callback;
        deregCmd.encoded = request;

        try {
            deregCmd.parseFrom( ctx );
            deregCmd.validate( ctx );
            holder.request = deregCmd;

            AuthenticatorInfo ai = getMetadata(ctx);
            // An unlisted extension is rejected with code 1, which the table lacks, so it also
            // maps to status 1.
            if(!TlvExtensionUtils.matchesExtensions(holder.request.tags, ai.supportedExtensionIDs)) {
                throw new FSException(IllegalArgumentException.class.getSimpleName(), ctx.getString(R.string.FS_EMSG_03020), 1);
            }
        } catch(FSException asm){
            // Parse, validation and extension failures pass their own error code to both the
            // status mapping and the callback.
            doCallback(callback, buildDeregisterCmdResponse(asm.errorCode).encoded, asm.errorCode, asm.getMessage());
            return;
        }

        executeDeletePrivateKey(ctx, holder);
    }
}
