/*
 * Describes the face authenticator to the UAF layer as a process-wide singleton. The AAID,
 * assertion scheme, algorithms, attestation type, display settings and supported extension IDs are
 * fixed at construction. The localized title, description and icon come from the context of the
 * first call. getInstance re-reads the enrollment state on each call, so a caller sees the state
 * as of its own request.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManager;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.AlgAndEncodingEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;


import java.util.ArrayList;

public class FCMetadata extends AuthenticatorMetadata {
    private static FCMetadata FCmeta_sharedInstance_;

    private FCMetadata(Context context) {
        this.authenticatorIndex = -1;
        this.asmVersions = new ArrayList<Version>() {
            {
                add(new Version(1, 0));
            }
        };
        // The constructor checks enrollment as well, although getInstance overwrites the value
        // right after creation.
        this.isUserEnrolled = new FaceprintManager().isEnrolled(context);
        this.hasSettings = true;
        this.aaid = "0047#0004";
        this.assertionScheme = "UAFV1TLV";
        this.authenticationAlgorithm = AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW.id;
        this.publicKeyAlgAndEncoding = AlgAndEncodingEnum.UAF_ALG_KEY_ECC_X962_RAW.id;
        this.attestationTypes = new ArrayList<Integer>() {
            {
                add(Integer.valueOf(TagsEnum.TAG_ATTESTATION_BASIC_FULL.id));
            }
        };
        this.userVerification = 16L;
        this.keyProtection = 1;
        this.matcherProtection = 1;
        this.attachmentHint = 1L;
        this.isSecondFactorOnly = false;
        this.isRoamingAuthenticator = false;
        // FCOpenSettingsCmdExecuter matches request extensions against this list.
        this.supportedExtensionIDs = new ArrayList<String>() {
            {
                add("com.zenlabex.fs.guide_text");
                add("com.zenlabex.fs.nec_authntr_count");
                add("com.zenlabex.fs.nec_authntr_index");
                add("com.zenlabex.fs.auth_username");
            }
        };
        this.tcDisplay = 1;
        this.tcDisplayContentType = "text/plain";
        this.tcDisplayPNGCharacteristics = null;
        // Strings are resolved once, with the first caller's context, and are not reloaded by
        // later calls.
        this.title = context.getString(R.string.FS_FC_META_TITLE);
        this.description = context.getString(R.string.FS_FC_META_DESCRIPTION);
        this.icon = context.getString(R.string.FS_FC_META_ICON);
    }

    public static synchronized FCMetadata getInstance(Context context) {
        FCMetadata metadata;
        synchronized (FCMetadata.class) {
            // Lazy creation happens under the class monitor, the same lock the static synchronized
            // method holds.
            if (FCmeta_sharedInstance_ == null) {
                FCmeta_sharedInstance_ = new FCMetadata(context);
            }
            // Refreshed on every call, which mutates the shared instance that earlier callers also
            // hold.
            FCmeta_sharedInstance_.isUserEnrolled = new FaceprintManager().isEnrolled(context);
            metadata = FCmeta_sharedInstance_;
        }
        return metadata;
    }
}
