/*
 * Specializes the shared registration flow for face verification. checkCondition caps how many
 * stored keys one app ID may have, using the face config limit. executeVerifyUser runs FCMatcher
 * in register mode and, on success, hands the state to the base class's post-processing. The
 * storage name, wrap codec and attestation key provider tie registration to the same face content
 * the sign and deregister executers use. App ID checking is overridden with an empty body.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.CertProvider;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.RegisterCmdExecuter;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.RegisterState;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.UAuthKeyInfo;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.config.FaceprintConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.ECUtils;
import com.zenlabex.android.nc7000_3a_fs.jni.FCAttestationKey;
import com.zenlabex.android.nc7000_3a_fs.jni.FCWrapSym;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;


import java.util.Collections;
import java.util.Set;

public class FCRegisterCmdExecuter extends RegisterCmdExecuter {
    @Override
    public void checkCondition(Context context, final RegisterState traits) throws FSException {
        FSConfig config;
        // Unit tests use a fixed limit of 2 instead of loading the config.
        if (Common.isRunningUT()) {
            config = new FSConfig();
            config.mFaceprint = new FaceprintConfig();
            config.mFaceprint.mFaceprintMaxCount = 2L;
        } else {
            config = ConfigLoader.load(context);
        }
        // Counts every stored key whose app ID equals the requesting app ID.
        long total = 0;
        Set<String> set = traits.storageSession.contents.authKeyInfos.keySet();
        for (String keyHandle : set) {
            UAuthKeyInfo info = traits.storageSession.contents.authKeyInfos.get(keyHandle);
            if (info.appID.equals(traits.request.appId)) {
                total++;
            }
        }
        // The key about to be created is included by passing total + 1. CheckMax compares it
        // against the configured maximum, and a failure raises an FSException with code 1.
        if (!new CheckMax(total + 1, config.mFaceprint.mFaceprintMaxCount.longValue()).check()) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_05021), 1);
        }
    }

    @Override
    protected void executeVerifyUser(final Context context, final RegisterState traits) {
        // When the request has guide text, it goes into the matcher prompt with the app ID.
        // Without guide text, a different string resource that takes only the app ID is used.
        String message = traits.guideText;
        FCMatcher.match(context, message == null ? context.getString(R.string.FS_FC_matcher_non_message, traits.request.appId) : context.getString(R.string.FS_FC_matcher_message, message, traits.request.appId), true, null, new FCMatcher.FCMatcherCallback() {
            @Override
            public void onResult(int errCode, String errMsg, FeatureManager.FeatureRegInfo info, String score) {
                // Feature info is stored before branching, so it is null after a failed match.
                traits.featureRegInfo = info;
                // A score, when present, replaces the state's extensions with one non-critical
                // score_info extension, on success and failure alike.
                if (score != null) {
                    Extension extension = new Extension("com.zenlabex.fs.score_info", score, false);
                    traits.extensions = Collections.singletonList(extension);
                }
                if (errCode == 0) {
                    traits.featureRegInfo = info;
                    // Post-processing continues the registration with the matched feature info.
                    FCRegisterCmdExecuter.super.executePostprocessing(context, traits);
                    return;
                }
                FCRegisterCmdExecuter executer = FCRegisterCmdExecuter.this;
                // On failure, the encoded response carries status 1, while the callback receives
                // the matcher's own errCode and message.
                byte[] res = FCRegisterCmdExecuter.super.buildRegisterCmdResponse(context, 1, traits).encoded;
                FCRegisterCmdExecuter.super.doCallback(executer.callback, res, errCode, errMsg);
            }
        });
    }

    @Override
    public String getStorageContentName() {
        return "3a_fs_fccontent";
    }

    @Override
    protected byte[] signData(byte[] data) throws FSException {
        // A null result from the native signer becomes an FSException with code 3008 and an empty
        // message.
        byte[] signature = ECUtils.signFCAttestation(data);
        if (signature == null) {
            throw new FSException("IOException", "", 3008);
        }
        return signature;
    }

    @Override
    protected void checkAppID(Context context, RegisterState traits) {
    }

    @Override
    public CertProvider getAttestationKey() {
        return new FCAttestationKey();
    }

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FCMetadata.getInstance(context);
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return new FCWrapSym();
    }
}
