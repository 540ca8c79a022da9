/*
 * Adapts the generic register command to fingerprint. It refuses an app ID that already has a key,
 * verifies the user with a fingerprint prompt that may offer the enrolment dialog, and signs
 * attestation data natively. Keys live under the "3a_fs_fpcontent" storage content, the same name
 * the sign and deregister executors use.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.CertProvider;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.RegisterCmdExecuter;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.RegisterState;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.UAuthKeyInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.ECUtils;
import com.zenlabex.android.nc7000_3a_fs.jni.FPAttestationKey;
import com.zenlabex.android.nc7000_3a_fs.jni.FPWrapSym;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public class FingerprintRegisterProcessor extends RegisterCmdExecuter {

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FingerprintMetadata.getInstance(context);
    }

    @Override
    public CertProvider getAttestationKey() {
        return new FPAttestationKey();
    }

    @Override
    protected void checkAppID(Context context, RegisterState state) throws FSException {
        // Scans every stored key; the first whose appID equals the request's appId aborts with
        // code 1, so each app ID holds at most one fingerprint registration. A null entry or null
        // appID never matches.
        for (String key : state.storageSession.contents.authKeyInfos.keySet()) {
            UAuthKeyInfo info = state.storageSession.contents.authKeyInfos.get(key);
            if (info != null) {
                String appid = info.appID;
                if (appid != null && appid.equals(state.request.appId)) {
                    // Throws illegal argument error as application is already registered.
                    throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_03027), 1);
                }
            }
        }
    }

    @Override
    protected void executeVerifyUser(final Context context, final RegisterState state) {
        // showPrompt is true, so an unenrolled device shows the enrolment dialog. Code 0 continues
        // with the base postprocessing; any other code becomes an encoded register response,
        // delivered with that code and message through the callback field.
        FingerprintAuthHelper.authenticate(context, state.request.appId, state.guideText, true, new FingerprintAuthHelper.AuthCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                if (errCode == 0) {
                    // Auth succeeded, continue normal process.
                    FingerprintRegisterProcessor.super.executePostprocessing(context, state);
                } else {
                    // Authentication Error.
                    doCallback(callback, FingerprintRegisterProcessor.super.buildRegisterCmdResponse(context, errCode, state).encoded, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public String getStorageContentName() {
        return "3a_fs_fpcontent";
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return new FPWrapSym();
    }

    /**
     * No extra preconditions are checked before registration.
     */
    @Override
    public void checkCondition(Context context, RegisterState state) {
        // Does nothing
    }

    @Override
    protected byte[] signData(byte[] data) throws FSException {
        // A null signature from the native signer becomes FSException 3008 with an empty message.
        byte[] signature = ECUtils.signFPAttestation(data);
        if (signature == null) {
            throw new FSException("IOException", "", 3008);
        }
        return signature;
    }
}
