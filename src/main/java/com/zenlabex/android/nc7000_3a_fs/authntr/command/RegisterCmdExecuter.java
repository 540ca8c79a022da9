/*
 * Runs an authenticator registration in two phases that share one RegisterState. execute parses
 * and validates the encoded request, runs the subclass checks, loads metadata, derives the access
 * token and then calls executeVerifyUser. executePostprocessing generates a key pair, builds and
 * signs the key registration data (KRD) TLV, builds the response and saves the new key record.
 * Errors become an encoded response and status code passed through doCallback. When a private key
 * alias is already set in the state, failure paths first delete that key and its stored record.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;
import android.content.res.Resources;

import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStore;
import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStoreFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.DigestEncoder;
import com.zenlabex.android.nc7000_3a_fs.authntr.FsTokenGenerator;
import com.zenlabex.android.nc7000_3a_fs.authntr.RawKeyHandle;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorageContents;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.UAuthKeyInfo;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply user verification, the app ID and precondition checks, the attestation
 * certificate and the signing of the KRD.
 */
public abstract class RegisterCmdExecuter extends BaseCommandExecutor {
    /**
     * Set by execute before parsing. executePostprocessing reads this field rather than taking a
     * parameter, so execute must have run first with non-null input.
     */
    public ResponseCallback  callback;
    public int               debugFlag = 0;

    public RegisterCmdExecuter() {
    }

    /**
     * Called last in execute, with request, storage session, metadata, guide text and access token
     * already filled into the state.
     */
    protected abstract void executeVerifyUser(Context context, RegisterState state);

    protected abstract void checkAppID(Context context, RegisterState state) throws FSException;

    /**
     * Runs before checkAppID; an FSException thrown here becomes an encoded error response
     * carrying its errorCode.
     */
    public abstract void checkCondition(Context context, RegisterState state) throws FSException;

    /**
     * Supplies the certificate that buildAttestationTlv places after the signature.
     */
    protected abstract CertProvider getAttestationKey();

    /**
     * Receives the complete KRD TLV, outer tag included; the result is stored as state.signature.
     */
    protected abstract byte[] signData(byte[] data) throws FSException;

    @Override
    public void execute(Context context, byte[] encoded, ResponseCallback callback) throws FSException {
        RegisterCommand request = new RegisterCommand();
        RegisterState state = new RegisterState();
        // Null input gets status 1 without loading storage. Because the status is non-zero, the
        // response holds no key handle or assertion.
        if (encoded == null) {
            RegisterResponse emptyResponse = this.buildRegisterCmdResponse(context, 1, state);
            Resources resources = context.getResources();
            String message = resources.getString(R.string.FS_EMSG_03006);
            this.doCallback(callback, emptyResponse.encoded, 1, message);
            return;
        }
        Logger.i("RegisterCmdExecuter start");
        try {
            // The catch blocks below reach storageSession only when authPrivateKey is set, so a
            // failure before this line does not touch storage.
            state.storageSession = new AuthntrStorage();
            state.storageSession.load(context, this.getStorageContentName());
            this.callback = callback;
            request.encoded = encoded;
            request.parse(context);
            request.validate(context);
            state.request = request;
            this.checkCondition(context, state);
            this.checkAppID(context, state);
            state.authenticatorInfo = this.getMetadata(context);
            // Rejects the request with code 1 when its extension tags do not match the extension
            // IDs the metadata supports.
            if (!TlvExtensionUtils.matchesExtensions(state.request.tags, state.authenticatorInfo.supportedExtensionIDs)) {
                Resources resources = context.getResources();
                String message = resources.getString(R.string.FS_EMSG_03020);
                throw new FSException("IllegalArgumentException", message, 1);
            }
            state.guideText = TlvExtensionUtils.getExtensionString(state.request.tags, "com.zenlabex.fs.guide_text");
            // Digests the request's access token together with the app ID under the metadata's
            // authentication algorithm; createKeyHandle later puts the result into the key handle.
            state.accessToken = DigestEncoder.digestBase64(state.authenticatorInfo.authenticationAlgorithm, request.accessToken, request.appId);
            this.executeVerifyUser(context, state);
        }catch (FSException e){
            // Rollback: deletes the generated key from the key store, drops its record and saves
            // storage before reporting the error.
            if (state.authPrivateKey != null) {
                AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
                keyStore.delete(context, state.authPrivateKey);
                state.storageSession.contents.authKeyInfos.remove(state.keyID);
                state.storageSession.save(context, this.getStorageContentName());
            }
            RegisterResponse response = this.buildRegisterCmdResponse(context, e.errorCode, state);
            this.doCallback(callback, response.encoded, e.errorCode, e.getMessage());
        } catch (Exception e) {
            if (state.authPrivateKey != null) {
                AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
                keyStore.delete(context, state.authPrivateKey);
                state.storageSession.contents.authKeyInfos.remove(state.keyID);
                state.storageSession.save(context, this.getStorageContentName());
            }
            this.doCallback(callback, new byte[0], 99, e.getMessage());
        }
    }

    /**
     * Second phase. Only BASIC_FULL attestation is accepted; any other type ends with status 3001
     * before a key is created.
     */
    protected void executePostprocessing(Context context, RegisterState state) {
        try {
            if (state.request.attestationType != TagsEnum.TAG_ATTESTATION_BASIC_FULL.id) {
                RegisterResponse unsupportedResponse = this.buildRegisterCmdResponse(context, 3001, state);
                Resources resources = context.getResources();
                String message = resources.getString(R.string.FS_EMSG_03009, state.request.attestationType);
                this.doCallback(callback, unsupportedResponse.encoded, 3001, message);
                return;
            }
            state.aaid = state.authenticatorInfo.aaid;
            // A fresh key ID that does not collide with any record in the storage loaded by
            // execute.
            state.keyID = createKeyID(state.storageSession.contents);
            state.authPrivateKey = FsTokenGenerator.withFsPrefix(state.keyID);
            state.publicKeyStream = new ByteArrayOutputStream();
            AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
            // generateKey writes the public key into publicKeyStream, which buildKrdTlv later
            // copies into the public key tag. A false result gives status 3000.
            if (!keyStore.generateKey(context, state.authPrivateKey, state.publicKeyStream)) {
                RegisterResponse errorResponse = this.buildRegisterCmdResponse(context, 3000, state);
                Resources resources = context.getResources();
                String message = resources.getString(R.string.FS_EMSG_03021);
                this.doCallback(callback, errorResponse.encoded, 3000,message);
                return;
            }
            Logger.d("##AssertTest_TAG_PUB_KEY=" + Base64.encodeBase64URLSafeNoPaddingString(state.publicKeyStream.toByteArray()));
            state.keyHandle = createKeyHandle(state);
            // A null key handle gives status 3012 with an empty message.
            if (state.keyHandle == null) {
                RegisterResponse errorResponse = this.buildRegisterCmdResponse(context, 3012, state);
                this.doCallback(callback, errorResponse.encoded, 3012, "");
                return;
            }
            // The KRD must exist before signing, and both must exist before the response is built,
            // because buildAuthAssertionTlv embeds krdTlv and signature.
            state.krdTlv = buildKrdTlv(state);
            state.signature = signData(state.krdTlv);
            // The counters in the KRD use regCounter from the storage loaded in execute, before
            // the increment below. For example, a stored value of 4 is written into the KRD while
            // 5 is saved.
            RegisterResponse response = this.buildRegisterCmdResponse(context, 0, state);
            UAuthKeyInfo keyInfo = new UAuthKeyInfo();
            keyInfo.keyID = state.keyID;
            keyInfo.appID = state.request.appId;
            if (state.featureRegInfo != null) {
                // Only the first feature ID is kept with the key record.
                keyInfo.featureID = state.featureRegInfo.featureIDs.get(0);
            }
            // Reloads storage so the increment and the new record are applied to the current saved
            // contents, not to the copy loaded in execute.
            state.storageSession = new AuthntrStorage();
            state.storageSession.load(context, this.getStorageContentName());
            state.storageSession.contents.regCounter++;
            state.storageSession.contents.authKeyInfos.put(state.keyID, keyInfo);
            state.storageSession.save(context, this.getStorageContentName());
            this.doCallback(callback, response.encoded, 0, null);
        } catch (FSException e) {
            try {
                if (state.authPrivateKey != null) {
                    AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
                    keyStore.delete(context, state.authPrivateKey);
                    state.storageSession.contents.authKeyInfos.remove(state.keyID);
                    state.storageSession.save(context, this.getStorageContentName());
                }
                RegisterResponse response = this.buildRegisterCmdResponse(context, e.errorCode, state);
                this.doCallback(callback, response.encoded, e.errorCode, e.getMessage());
            } catch (FSException e1) {
                RegisterResponse response = this.buildRegisterCmdResponse(context, 99, state);
                this.doCallback(callback, response.encoded, 99, e1.getMessage());
            }
        } catch (Exception e) {
            if (state.authPrivateKey != null) {
                try {
                    AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
                    keyStore.delete(context, state.authPrivateKey);
                    state.storageSession.contents.authKeyInfos.remove(state.keyID);
                    state.storageSession.save(context, this.getStorageContentName());
                } catch (FSException e1) {
                }
            }
            RegisterResponse response = this.buildRegisterCmdResponse(context, 99, state);
            this.doCallback(callback, response.encoded, 99, e.getMessage());
        }
    }

    /**
     * Draws 32-character alphanumeric strings until one matches no existing key record.
     */
    private String createKeyID(AuthntrStorageContents storage) {
        String key;
        do {
            key = RandomString.getInstance().genAlphaNum(32);
        } while (storage.findUAuthKeyInfo(key) != null);
        return key;
    }

    /**
     * Bundles the access token, user name, private key alias and key ID, and encodes them with the
     * subclass's wrap value from getWrapSym.
     */
    private String createKeyHandle(RegisterState state) {
        RawKeyHandle rawKeyHandle = new RawKeyHandle();
        rawKeyHandle.khAccessToken = state.accessToken;
        rawKeyHandle.userName = state.request.username;
        rawKeyHandle.uAuthPriv = state.authPrivateKey;
        rawKeyHandle.keyID = state.keyID;
        return rawKeyHandle.buildKeyHandle(this.getWrapSym());
    }

    /**
     * The response's status field goes through mapStatusCode, but buildRegisterTag gets the raw
     * status, so only a raw 0 adds the key handle and the assertion.
     */
    protected RegisterResponse buildRegisterCmdResponse(Context context, int status, RegisterState state) {
        RegisterResponse registerCmdResponse = new RegisterResponse();
        registerCmdResponse.status = this.mapStatusCode(status);
        FSConfig fsConfig = null;
        try {
            // A failed config load leaves fsConfig null, which simply drops the extensions.
            fsConfig = ConfigLoader.load(context);
        } catch (FSException e) {
        }
        registerCmdResponse.tags = this.buildRegisterTag(context, state, status, fsConfig);
        // fsConfig stays null if loading the config failed, and extensions are then left
        // out.
        if (fsConfig != null && fsConfig.mStatistics.mCollectScore) {
            List<Extension> extensions = state.extensions;
            if (extensions != null) {
                registerCmdResponse.extensions.addAll(extensions);
            }
        }
        registerCmdResponse.encode();
        return registerCmdResponse;
    }

    /**
     * Writes six tag, length, value entries in fixed order: AAID, assertion info, final challenge,
     * key ID, counters and public key. It then wraps them in a KRD tag whose length is the byte
     * count of those entries. For example, a 9-byte AAID is written as its tag, the encoded 9,
     * then the 9 bytes.
     */
    private byte[] buildKrdTlv(RegisterState state) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] aaid = state.aaid.getBytes(Charset.forName("UTF-8"));
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AAID.id));
            output.write(UnsignedUtil.encodeInt(aaid.length));
            Logger.i("aaid length : " + aaid.length);
            output.write(aaid);
            byte[] assertionInfo = this.buildAssertionInfoTlv(state);
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ASSERTION_INFO.id));
            output.write(UnsignedUtil.encodeInt(assertionInfo.length));
            Logger.i("assertionInfo length : " + assertionInfo.length);
            output.write(assertionInfo);
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_FINAL_CHALLENGE.id));
            output.write(UnsignedUtil.encodeInt(state.request.finalChallengeBytes.length));
            Logger.i("aaid finalChallengeBin : " + state.request.finalChallengeBytes.length);
            output.write(state.request.finalChallengeBytes);
            // The key ID is written as its raw UTF-8 bytes, so a 32-character ID gives 32 bytes.
            byte[] keyIDB64 = state.keyID.getBytes(Charset.forName("UTF-8"));
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYID.id));
            output.write(UnsignedUtil.encodeInt(keyIDB64.length));
            Logger.i("keyID length : " + keyIDB64.length);
            output.write(keyIDB64);
            byte[] counter = this.buildCountersTlv(state);
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_COUNTERS.id));
            output.write(UnsignedUtil.encodeInt(counter.length));
            Logger.i("counter length : " + counter.length);
            output.write(counter);
            output.write(UnsignedUtil.encodeInt(TagsEnum.TAG_PUB_KEY.id));
            output.write(UnsignedUtil.encodeInt(state.publicKeyStream.size()));
            Logger.i("pubKey size : " + state.publicKeyStream.size());
            output.write(state.publicKeyStream.toByteArray());
        } catch (IOException exception) {
            // empty catch block
        }
        ByteArrayOutputStream krdOutput = new ByteArrayOutputStream();
        try {
            krdOutput.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_KRD.id));
            krdOutput.write(UnsignedUtil.encodeInt(output.size()));
            krdOutput.write(output.toByteArray());
        } catch (IOException exception) {
            // empty catch block
        }
        return krdOutput.toByteArray();
    }

    /**
     * Two values, each written with encodeInt32: first a fixed 0, then the registration counter
     * from the state's storage session.
     */
    private byte[] buildCountersTlv(RegisterState state) {
        ByteArrayOutputStream counterOutput = new ByteArrayOutputStream();
        try {
            counterOutput.write(UnsignedUtil.encodeInt32(0L));
            counterOutput.write(UnsignedUtil.encodeInt32(state.storageSession.contents.regCounter));
        } catch (IOException exception) {
            // empty catch block
        }
        return counterOutput.toByteArray();
    }

    /**
     * Writes encodeInt(1), then the single byte 1, then the metadata's authentication algorithm
     * and public key algorithm and encoding.
     */
    private byte[] buildAssertionInfoTlv(RegisterState state) {
        ByteArrayOutputStream assertionInfoOutput = new ByteArrayOutputStream();
        try {
            assertionInfoOutput.write(UnsignedUtil.encodeInt(1));
            assertionInfoOutput.write(1);
            assertionInfoOutput.write(UnsignedUtil.encodeInt(state.authenticatorInfo.authenticationAlgorithm));
            assertionInfoOutput.write(UnsignedUtil.encodeInt(state.authenticatorInfo.publicKeyAlgAndEncoding));
        } catch (IOException exception) {
            // empty catch block
        }
        return assertionInfoOutput.toByteArray();
    }

    /**
     * The body is the KRD followed by a BASIC_FULL entry holding signature and certificate. For
     * any other attestation type the body stays empty, and only the outer registration assertion
     * tag with its length is produced.
     */
    private byte[] buildAuthAssertionTlv(RegisterState state) {
        ByteArrayOutputStream assertion = new ByteArrayOutputStream();
        try {
            if (state.request.attestationType == TagsEnum.TAG_ATTESTATION_BASIC_FULL.id) {
                byte[] attestationTlv = this.buildAttestationTlv(state);
                assertion.write(state.krdTlv);
                assertion.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ATTESTATION_BASIC_FULL.id));
                assertion.write(UnsignedUtil.encodeInt(attestationTlv.length));
                assertion.write(attestationTlv);
            }
        } catch (IOException exception) {
        }
        ByteArrayOutputStream authAssertion = new ByteArrayOutputStream();
        try {
            authAssertion.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_REG_ASSERTION.id));
            authAssertion.write(UnsignedUtil.encodeInt(assertion.size()));
            authAssertion.write(assertion.toByteArray());
        } catch (IOException exception) {
        }
        Logger.d("##AssertTest_TAG_UAFV1_REG_ASSERTION=" + Base64.encodeBase64URLSafeNoPaddingString(authAssertion.toByteArray()));
        return authAssertion.toByteArray();
    }

    /**
     * Signature first, then the certificate from getAttestationKey; state.signature must already
     * be set.
     */
    private byte[] buildAttestationTlv(RegisterState state) {
        ByteArrayOutputStream tlvStream = new ByteArrayOutputStream();
        try {
            tlvStream.write(UnsignedUtil.encodeInt(TagsEnum.TAG_SIGNATURE.id));
            tlvStream.write(UnsignedUtil.encodeInt(state.signature.length));
            tlvStream.write(state.signature);
            byte[] attestationCert = this.getAttestationKey().getCert();
            tlvStream.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ATTESTATION_CERT.id));
            tlvStream.write(UnsignedUtil.encodeInt(attestationCert.length));
            tlvStream.write(attestationCert);
        }
        catch (IOException iOException) {
            // empty catch block
        }
        return tlvStream.toByteArray();
    }

    /**
     * Builds the response TLV bytes and parses them back through RegisterResponse to get the tag
     * map. If parsing fails, the map of an unparsed response is returned.
     */
    private Map<Integer, Tag> buildRegisterTag(Context context, RegisterState state, int status, FSConfig fsConfig) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        try {
            if (status == 0) {
                byte[] keyHandle = state.keyHandle.getBytes(Charset.forName("UTF-8"));
                byte[] authAssertion = this.buildAuthAssertionTlv(state);
                tlv.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE.id));
                tlv.write(UnsignedUtil.encodeInt(keyHandle.length));
                tlv.write(keyHandle);
                tlv.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                tlv.write(UnsignedUtil.encodeInt(authAssertion.length));
                tlv.write(authAssertion);
            }
            // The status code entry is written with length 2 and value encodeInt(0). The caller's
            // status reaches the response only through RegisterResponse.status.
            tlv.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            tlv.write(UnsignedUtil.encodeInt(2));
            tlv.write(UnsignedUtil.encodeInt(0));
            // Extensions are written into the TLV under the same config condition that
            // buildRegisterCmdResponse uses to add them to the extension list.
            if(fsConfig != null && fsConfig.mStatistics.mCollectScore){
                RegisterResponse.writeExtensions(tlv, state.extensions);
            }
        } catch (IOException iOException) {
            // empty catch block
        }
        ByteArrayOutputStream tlvTotal = new ByteArrayOutputStream();
        try {
            tlvTotal.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id));
            tlvTotal.write(UnsignedUtil.encodeInt(tlv.size()));
            tlvTotal.write(tlv.toByteArray());
        } catch (IOException iOException) {
            // empty catch block
        }
        RegisterResponse response = new RegisterResponse();
        response.encoded = tlvTotal.toByteArray();
        try {
            response.parse(context);
        }
        catch (FSException fsException) {
            // empty catch block
        }
        return response.tags;
    }

    /**
     * Logs at info level for code 0 and at error level otherwise. Exceptions thrown by the
     * callback are swallowed, so they cannot re-enter the catch blocks of execute or
     * executePostprocessing.
     */
    protected void doCallback(ResponseCallback callback, byte[] response, int errorCode, String errorMsg) {
        StringBuilder logmsg = new StringBuilder();
        if (errorCode == 0) {
            Logger.i("RegisterCmdExecuter end response=" + logmsg.toString());
        } else {
            Logger.e("RegisterCmdExecuter end errorCode=" + errorCode + " errorMsg=" + errorMsg + " response=" + logmsg.toString());
        }
        try {
            callback.onResult(response, errorCode, errorMsg);
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Signs data with the key store entry named by localKeyID and returns what the key store wrote
     * into the buffer. A false result throws FSException with code 3008.
     */
    byte[] signDataSurrogate(Context context, byte[] data, String localKeyID) throws FSException {
        AuthKeyStore keyStore = AuthKeyStoreFactory.create(context, this.getStorageContentName());
        ByteArrayOutputStream macBuffer = new ByteArrayOutputStream();
        if (!keyStore.sign(context, localKeyID, data, macBuffer)) {
            throw new FSException("IOException", "", 3008);
        }
        return macBuffer.toByteArray();
    }
}
