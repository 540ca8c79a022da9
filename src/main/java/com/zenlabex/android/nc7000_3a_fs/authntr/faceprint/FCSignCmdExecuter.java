/*
 * Specializes the shared sign flow for face verification. When a user name is given,
 * isAuthUserRegistered picks the first request key handle whose access token and user name match
 * and which has stored key info, and records that key's feature ID as otherInfo. executeVerifyUser
 * then runs FCMatcher in authenticate mode with that otherInfo and, on success, continues with the
 * base key-handle check. checkExtraCondition accepts only when the chosen key's stored feature ID
 * is among the feature IDs the matcher returned.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;
import android.text.TextUtils;

import com.zenlabex.android.nc7000_3a_fs.authntr.RawKeyHandle;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.SignCmdExecuter;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.SignCmdState;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.UAuthKeyInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.FCWrapSym;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class FCSignCmdExecuter extends SignCmdExecuter {
    @Override
    public String getStorageContentName() {
        return "3a_fs_fccontent";
    }

    @Override
    public String getTransactionContentType() {
        // Transaction content is plain text, matching tcDisplayContentType in FCMetadata.
        return "text/plain";
    }

    @Override
    public StringBytesCodec getWrapSym() {
        return new FCWrapSym();
    }

    @Override
    protected boolean checkExtraCondition(SignCmdState state) {
        AuthntrStorage authntrStorage = state.storage;
        // Without storage, no key can be tied to a feature ID, so the condition fails.
        if (authntrStorage == null) {
            return false;
        }
        UAuthKeyInfo uAuthKeyInfo = authntrStorage.contents.authKeyInfos.get(state.keyHandle.keyID);
        // A key stored without a feature ID, or a match that returned no IDs, fails rather than
        // passing by default.
        if (uAuthKeyInfo == null || uAuthKeyInfo.featureID == null || state.featureRegInfo.featureIDs == null) {
            return false;
        }
        // Any single equal ID is enough. For example, stored ID "A" with returned IDs [B, A]
        // passes on the second element.
        for (String featureID : state.featureRegInfo.featureIDs) {
            if (uAuthKeyInfo.featureID.equals(featureID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean isAuthUserRegistered(SignCmdState state) {
        // With no user name, the check passes without choosing a key handle here.
        if (TextUtils.isEmpty(state.userName)) {
            return true;
        }
        return isUserRegistered(state);
    }

    Boolean isUserRegistered(SignCmdState state) {
        boolean success = false;
        // keyHandles is reset to an empty list. This method sets only keyHandle and adds nothing
        // to the list.
        state.keyHandles = new ArrayList<>();
        Iterator<String> iterator = state.request.keyHandles.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String param = iterator.next();
            // Each entry is unwrapped with the FC wrap codec, and a null result is skipped.
            RawKeyHandle keyHandle = RawKeyHandle.parseKeyHandle(param, getWrapSym());
            if (keyHandle != null && keyHandle.khAccessToken.equals(state.accessToken) && keyHandle.userName.equals(state.userName)) {
                // A key handle with no stored entry for its key ID is skipped.
                UAuthKeyInfo keyInfo = state.storage.contents.authKeyInfos.get(keyHandle.keyID);
                if (keyInfo == null) {
                    continue;
                }
                state.keyHandle = keyHandle;
                // The key's feature ID becomes otherInfo, which executeVerifyUser passes to
                // FCMatcher.
                state.otherInfo = keyInfo.featureID;
                success = true;
                // The first qualifying handle wins, and later entries are not examined.
                break;
            }
        }
        return Boolean.valueOf(success);
    }

    @Override
    public void executeVerifyUser(final Context context, final SignCmdState traits) {
        String message = traits.guideText;
        // The prompt combines the guide text or its absence with the app ID, using the
        // FS_FP_matcher string resources.
        FCMatcher.match(context, message == null ? context.getString(R.string.FS_FP_matcher_non_message, traits.request.appId) : context.getString(R.string.FS_FP_matcher_message, message, traits.request.appId), false, traits.otherInfo, new FCMatcher.FCMatcherCallback() {
            @Override
            public void onResult(int errCode, String errMsg, FeatureManager.FeatureRegInfo info, String score) {
                traits.featureRegInfo = info;
                if (score != null) {
                    Extension extension = new Extension("com.zenlabex.fs.score_info", score, false);
                    traits.extensions = Collections.singletonList(extension);
                }
                if (errCode == 0) {
                    // rawKeyHandleCheck continues the base sign flow after a successful match.
                    FCSignCmdExecuter.super.rawKeyHandleCheck(context, traits);
                    return;
                }
                FCSignCmdExecuter executer = FCSignCmdExecuter.this;
                // On failure, the response status and the callback both use the matcher's errCode,
                // whereas registration encodes status 1.
                byte[] res = FCSignCmdExecuter.super.buildSignCmdResponse(context, errCode, traits).encoded;
                FCSignCmdExecuter.super.doCallback(executer.callback, res, errCode, errMsg);
            }
        });
    }

    @Override
    public AuthenticatorMetadata getMetadata(Context context) {
        return FCMetadata.getInstance(context);
    }
}
