/*
 * Holds the shared parameters of one sign command being processed, as mutable fields with no
 * logic: the request, storage and metadata, the candidate and chosen key handles, key info, nonce,
 * transaction hash, data to sign and a signature output buffer.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.authntr.RawKeyHandle;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.UAuthKeyInfo;


import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SignCmdState {
    // SignCommandの処理中共通パラメター
    public SignCommand request;
    public String guideText;
    public String accessToken;      //APPIDからダイジェストされたAccesstoken。
    public AuthntrStorage storage;
    public AuthenticatorMetadata metadata;

    public RawKeyHandle keyHandle;
    public String userName;         //Extensionで指定されたユーザ名。
    //AccessTokenが一致したKeyHandleの一覧。
    public ArrayList<RawKeyHandle> keyHandles;

    public UAuthKeyInfo authKeyInfo;

    public String nonce;
    public byte[] transactionHash;
    public byte[] signedData;
    public ByteArrayOutputStream signature;

    public FeatureManager.FeatureRegInfo featureRegInfo;
    public String otherInfo;
    public List<Extension> extensions;
    /**
     * Protected, so unlike the other fields it is reachable only from subclasses and this package.
     */
    protected int transactionMode;      //取引なし=1 取引あり=2
}
