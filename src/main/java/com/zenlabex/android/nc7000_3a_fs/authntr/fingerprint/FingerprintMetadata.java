/*
 * Describes the fingerprint authenticator as one lazily built AuthenticatorMetadata: fixed
 * protocol constants plus a title, description and icon taken from string resources. The register,
 * sign, deregister and get-info executors all share this one instance.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.AlgAndEncodingEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;


import java.util.ArrayList;

public class FingerprintMetadata extends AuthenticatorMetadata {
    private static FingerprintMetadata instance = null;

    private FingerprintMetadata(Context context) {
        // Set to -1 here; the constructor assigns no other index.
        this.authenticatorIndex = -1;
        // Double-brace initialisation builds an anonymous ArrayList subclass holding the single
        // supported version 1.0.
        this.asmVersions = new ArrayList<Version>() {{
            add(new Version(1, 0));
        }};
        this.isUserEnrolled = false;
        this.hasSettings = false;
        this.aaid = "0047" + "#0002";
        this.assertionScheme = "UAFV1TLV";
        this.authenticationAlgorithm = AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW.id;
        this.publicKeyAlgAndEncoding = AlgAndEncodingEnum.UAF_ALG_KEY_ECC_X962_RAW.id;
        this.attestationTypes = new ArrayList<Integer>() {{
            add(TagsEnum.TAG_ATTESTATION_BASIC_FULL.id);
        }};
        this.userVerification = 2L;
        this.keyProtection = 1;
        this.matcherProtection = 1;
        this.attachmentHint = 0x01;
        this.isSecondFactorOnly = false;
        this.isRoamingAuthenticator = false;
        // Extension IDs advertised in the metadata.
        this.supportedExtensionIDs = new ArrayList<String>() {{
            this.add("com.zenlabex.fs.guide_text");
            this.add("com.zenlabex.fs.nec_authntr_count");
            this.add("com.zenlabex.fs.nec_authntr_index");
        }};
        this.tcDisplay = 1;
        this.tcDisplayContentType = "text/plain";
        this.tcDisplayPNGCharacteristics = null;
        this.title = context.getString(R.string.FS_FP_META_TITLE);
        this.description = context.getString(R.string.FS_FP_META_DESCRIPTION);
        this.icon = context.getString(R.string.FS_FP_META_ICON);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context is read
     * only on the first call, so the localized strings stay those of that first context.
     */
    public static synchronized FingerprintMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintMetadata(context);
        }

        return instance;
    }
}
