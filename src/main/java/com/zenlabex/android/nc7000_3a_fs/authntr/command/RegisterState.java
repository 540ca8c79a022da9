/*
 * Mutable carrier for a single registration, filled step by step. execute sets the request,
 * storage session, metadata, guide text and access token. executePostprocessing adds the AAID, key
 * ID, key alias, public key, key handle, KRD and signature.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RegisterState {
    public RegisterCommand           request;
    public String                    aaid;
    public String                    keyID;
    public String                    authPrivateKey;
    public String                    accessToken;
    public ByteArrayOutputStream     publicKeyStream;
    public byte[]                    signature;
    public AuthntrStorage            storageSession;
    public byte[]                    krdTlv;
    public AuthenticatorMetadata     authenticatorInfo;
    public String                    keyHandle;
    public String                    guideText;
    /**
     * When non-null, its first feature ID is saved with the new key record.
     */
    public FeatureManager.FeatureRegInfo       featureRegInfo;
    /**
     * Added to the response only when the loaded config enables score collection.
     */
    public List<Extension> extensions;
}
