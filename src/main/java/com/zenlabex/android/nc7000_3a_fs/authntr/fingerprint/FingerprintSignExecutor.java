/*
 * Adapts the generic sign command to fingerprint. It verifies the user with a fingerprint prompt,
 * then lets the base class check the raw key handle, reading keys from the shared
 * "3a_fs_fpcontent" content with FPWrapSym.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.SignCmdExecuter;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.SignCmdState;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.jni.FPWrapSym;

public class FingerprintSignExecutor extends SignCmdExecuter {

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FingerprintMetadata.getInstance(context);
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return new FPWrapSym();
    }

    @Override
    public String getStorageContentName() {
        return "3a_fs_fpcontent";
    }

    @Override
    public String getTransactionContentType() {
        // Matches tcDisplayContentType in FingerprintMetadata.
        return "text/plain";
    }

    @Override
    protected boolean checkExtraCondition(SignCmdState state) {
        // Does nothing
        return true;
    }

    @Override
    public void executeVerifyUser(final Context context, final SignCmdState state) {
        // showPrompt is false, so an unenrolled device fails with 3010 rather than showing a
        // dialog. Success moves on to rawKeyHandleCheck; any other code is returned as an encoded
        // sign response.
        FingerprintAuthHelper.authenticate(context, state.request.appId, state.guideText, false, new FingerprintAuthHelper.AuthCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                if (errCode == 0) {
                    // Auth succeeded, continue normal process.
                    FingerprintSignExecutor.super.rawKeyHandleCheck(context, state);
                } else {
                    // Authentication Error.
                    doCallback(callback, FingerprintSignExecutor.super.buildSignCmdResponse(context, errCode, state).encoded, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public Boolean isAuthUserRegistered(SignCmdState state) {
        // Always true, so no per-user registration check is made for fingerprint.
        return true;
    }
}
