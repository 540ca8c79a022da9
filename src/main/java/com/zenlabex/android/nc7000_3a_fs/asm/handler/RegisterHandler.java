/*
 * Carries out an ASM Register request as a chain of asynchronous steps. The request is validated,
 * and then a single-authenticator GetInfo is run for the requested index and the requested
 * attestation type is checked. The handler derives the access-token digest and the final-challenge
 * hash, then deregisters, one at a time, any stored registrations with the same AAID, app ID and
 * hashed username before it sends the encoded register command to the authenticator. A per-request
 * RegisterContext carries state between these callback-driven steps. The authenticator's reply
 * becomes a RegisterOut with a Base64URL assertion, non-roaming registrations are saved to the ASM
 * database, and the result reaches the caller's callback as JSON.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.CallerSignatureToken;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.DeregisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterOut;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ASMStorageContents;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.RegistrationInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.DigestEncoder;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterResponse;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.FinalChallengeParamsUtil;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.JsonSyntaxException;


import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Works on the request and callback handed to the superclass constructor; complete creates a fresh
 * RegisterContext for each call.
 */
public class RegisterHandler extends RequestValidator {

    public RegisterHandler(ASMRequest request, ASMCallBack callback) {
        super(request, callback);
    }

    private void prepare() {

    }

    @Override
    public void complete(Context context) throws FSException {

        Logger.i("RegisterHandler start requestType=" + request.requestType + " authenticatorIndex=" + request.authenticatorIndex);

        validateRequest(context, request);

        prepare();

        RegisterContext ctx = new RegisterContext();

        requestAuthenticatorInfo(context, ctx);
    }

    /**
     * Builds the response in two ways: on a non-zero error code or null data only statusCode is
     * set, while on success the authenticator-assertion tag must be present and is returned
     * Base64URL-encoded without padding. Extensions parsed from the authenticator response are
     * appended in both cases.
     */
    private RegisterOut createRegisterOut(Context context, RegisterContext ctx, byte[] data, int errorCode) throws FSException {
        RegisterOut out = new RegisterOut();

        RegisterResponse response = new RegisterResponse();
        response.encoded = data;
        response.parse(context);


        if (errorCode != 0 || data == null) {
            out.statusCode = mapApiCodeToStatus(errorCode);
        } else {
            Tag tagUAFV1RegAssertion = response.tags.get(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id);

            if (tagUAFV1RegAssertion == null) {
                // A missing assertion tag becomes FSException code 2003, which
                // completeRegistration catches and reports as an error response.
                throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011), 2003);
            }

            out.statusCode = mapApiCodeToStatus(errorCode);
            out.responseData.assertion = Base64.encodeBase64URLSafeNoPaddingString(tagUAFV1RegAssertion.value);

            out.responseData.assertionScheme = ctx.authenticator.assertionScheme;
            // This assigns the request's own list, so the addAll below also appends to
            // request.exts.
            out.exts = request.exts;
        }

        if (out.exts == null) {
            out.exts = new ArrayList<>();
        }

        if (response.extensions != null) {
            out.exts.addAll(response.extensions);
        }

        return out;
    }

    /**
     * Keeps the raw bytes in the context because saveRegistration parses them again. Saving
     * happens before the success callback, so an FSException from parsing or saving replaces the
     * success reply with an error reply that carries that exception's code.
     */
    private void completeRegistration(Context ctx, RegisterContext regCtx, byte[] data, int errorCode, String errorMsg) {

        regCtx.responseBytes = data;

        RegisterOut out;

        try {
            out = createRegisterOut(ctx, regCtx, data, errorCode);

            if (errorCode == 0) {
                if (!regCtx.authenticator.isRoamingAuthenticator) {
                    saveRegistration(ctx, regCtx);
                }
            }

        } catch (FSException e) {

            try {
                ASMResponse errorOut = createRegisterOut(ctx, regCtx, null, e.errorCode);
                notifyCallback(errorOut, e.errorCode, e.getMessage());
            } catch (Exception ignore) {
            }

            return;
        }

        try {
            notifyCallback(out, errorCode, errorMsg);
        } catch (Exception ignore) {
        }

    }

    /**
     * Builds a version 1.0 GetInfo request whose only extension carries the authenticator index as
     * Base64 with failIfUnknown false. It runs that request through GetInfoHandler in single mode,
     * and its callback either reports the GetInfo error or moves on to processAuthenticatorInfo.
     */
    private void requestAuthenticatorInfo(final Context ctx, final RegisterContext regCtx) throws FSException {
        ASMRequest request = new ASMRequest();

        request.requestType = ASMRequestType.GetInfo.toString();

        request.asmVersion = new Version();
        request.asmVersion.setMajor(1);
        request.asmVersion.setMinor(0);

        Extension ext = new Extension();
        ext.setId("com.zenlabex.fs.asm_authntrindex");
        ext.setData(TLVUtils.convInt2Base64((this.request).authenticatorIndex.intValue()));
        ext.setFailIfUnknown(Boolean.valueOf(false));

        request.exts = new ArrayList<>();
        request.exts.add(ext);

        GetInfoHandler handler = new GetInfoHandler(request, new ASMCallBack() {
            @Override
            public void onCompletion(String out, int errorCode, String errorMsg) {

                if (errorCode != 0) {
                    try {
                        notifyCallback(createRegisterOut(ctx, regCtx, null, errorCode), errorCode, errorMsg);
                    } catch (Exception ignore) {
                    }

                    return;
                }

                Gson m = new Gson();
                GetInfoOut getInfoOut = null;

                try {
                    // Malformed JSON leaves getInfoOut null, which processAuthenticatorInfo
                    // reports as error 1003.
                    getInfoOut = m.fromJson(out, GetInfoOut.class);
                } catch (JsonSyntaxException ignore) {
                }

                // The cast holds because validateRequest already required the exact class
                // RegisterIn.
                regCtx.request = (RegisterIn) RegisterHandler.this.request;
                regCtx.getInfoResponse = getInfoOut;

                processAuthenticatorInfo(ctx, regCtx);
            }
        });

        handler.mode = RequestValidator.InfoMode.GetInfoModeSingle;

        handler.complete(ctx);
    }

    /**
     * Looks up the authenticator entry by the request's index and reports code 1 if none exists;
     * otherwise the encoded payload goes to the authenticator and its result returns through
     * completeRegistration.
     */
    private void registerWithAuthenticator(final Context ctx, final RegisterContext regCtx) {
        ASM asm = ASM.getInstance(ctx);

        ASM.AuthntrEntry entry = asm.findAuthntrByAuthntrIndex(regCtx.request.authenticatorIndex);

        if (entry == null) {
            try {
                notifyCallback(createRegisterOut(ctx, regCtx, null, 1), 1, ctx.getString(R.string.FS_EMSG_02012));
            } catch (Exception ignore) {
            }

            return;
        }

        byte[] registerPayload = buildRegisterPayload(regCtx);

        entry.authenticator.register(ctx, registerPayload, new ResponseCallback() {
            @Override
            public void onResult(byte[] data, int errorCode, String errorMsg) {
                completeRegistration(ctx, regCtx, data, errorCode, errorMsg);
            }
        });

    }

    /**
     * Parses the stored response bytes again and returns without saving when the status is
     * non-zero or the UAFV1 registration assertion tag is absent. AAID and key handle are decoded
     * as UTF-8, while keyID is Base64URL without padding, so it matches the form used as the map
     * key below.
     */
    private void saveRegistration(Context context, RegisterContext ctx) throws FSException {
        RegisterResponse response = new RegisterResponse();
        response.encoded = ctx.responseBytes;
        response.parse(context);

        if (response.status != 0)
            return;

        Tag tagUAFV1RegAssertion = response.tags.get(TagsEnum.TAG_UAFV1_REG_ASSERTION.id);

        if (tagUAFV1RegAssertion == null)
            return;

        Tag tagAAID = response.tags.get(TagsEnum.TAG_AAID.id);
        Tag tagKeyID = response.tags.get(TagsEnum.TAG_KEYID.id);
        Tag tagKeyHandle = response.tags.get(TagsEnum.TAG_KEYHANDLE.id);

        RegistrationInfo ri = new RegistrationInfo();

        if (tagAAID != null) {
            ri.AAID = new String(tagAAID.value, Charset.forName("UTF-8"));
        }

        if (tagKeyID != null) {
            ri.keyID = Base64.encodeBase64URLSafeNoPaddingString(tagKeyID.value);
        }

        if (tagKeyHandle != null) {
            ri.keyHandle = new String(tagKeyHandle.value, Charset.forName("UTF-8"));
        }

        ri.appID = ctx.request.args.appID;
        ri.callerID = ctx.callerToken;
        ri.authenticatorIndex = ctx.authenticator.authenticatorIndex;

        ri.regTime = System.currentTimeMillis();
        // The label uses the same hashUsername call as findExistingRegistrations, so later
        // registrations of this user find this entry.
        ri.label = ASMStorageContents.hashUsername(ctx.request.args.username, 0);

        ASM asm = ASM.getInstance(context);

        ASMStorageContents contents = asm.asmdb.contents;
        contents.contentVersion = 1L;

        // Entries are keyed by keyID, so a registration with the same keyID replaces the earlier
        // one before the database is written.
        contents.regInfos.put(ri.keyID, ri);

        asm.asmdb.save(context, "3a_fs_asmdb");

    }

    /**
     * Always serializes with RegisterOut as the type. Exceptions thrown by the caller's callback
     * are swallowed, so they never reach the GetInfo or authenticator callbacks that invoked this
     * method.
     */
    private void notifyCallback(ASMResponse out, int errorCode, String errorMsg) {
        Gson m = new Gson();

        if (errorCode == 0) {
            Logger.i("RegisterHandler end response=" + out);
        } else {
            Logger.e("RegisterHandler end errorCode=" + errorCode + " errorMsg=" + errorMsg);
        }

        try {
            callback.onCompletion(m.toJson(out, RegisterOut.class), errorCode, errorMsg);
        } catch (Exception ignore) {

        }
    }

    /**
     * Reports error 1003, naming the requested index, when GetInfo gave nothing usable. Only the
     * first authenticator in the list is used, because GetInfo ran in single mode for one index.
     */
    void processAuthenticatorInfo(Context ctx, RegisterContext regCtx) {
        if (regCtx.getInfoResponse == null || regCtx.getInfoResponse.responseData.authenticators.size() == 0) {
            String eMsg = ctx.getString(R.string.FS_EMSG_02028, String.valueOf(request.authenticatorIndex));

            try {
                notifyCallback(createRegisterOut(ctx, regCtx, null, 1003), 1003, eMsg);
            } catch (Exception ignore) {
            }

            return;
        }

        regCtx.authenticator = regCtx.getInfoResponse.responseData.authenticators.get(0);

        // An attestation type the authenticator does not list ends the request with code 1.
        if (!supportsAttestationType(regCtx)) {
            String eMsg = ctx.getString(R.string.FS_EMSG_02029, Integer.valueOf(regCtx.request.args.attestationType));

            try {
                notifyCallback(createRegisterOut(ctx, regCtx, null, 1), 1, eMsg);
            } catch (Exception ignore) {
            }

            return;
        }

        regCtx.asmToken = ASM.getInstance(ctx).asmdb.contents.asmToken;
        regCtx.callerToken = (new CallerSignatureToken()).getToken(ctx);

        AuthenticatorInfo ai = regCtx.authenticator;

        // The digest covers the app ID, the stored ASM token, an empty field and the caller token
        // under the authenticator's algorithm; the boolean passed is true for non-roaming
        // authenticators.
        regCtx.authenticationData = DigestEncoder.digestFieldsBase64(ai.authenticationAlgorithm, !ai.isRoamingAuthenticator,
                regCtx.request.args.appID, regCtx.asmToken, "", regCtx.callerToken);

        // The hash is Base64URL-encoded later when buildRegisterPayload fills the command's
        // finalChallenge.
        regCtx.finalChallengeHash = FinalChallengeParamsUtil.hash(regCtx.request.args.finalChallenge, regCtx.authenticator.authenticationAlgorithm);

        // Remove earlier registrations of the same user before registering again.
        if (findExistingRegistrations(ctx, regCtx)) {
            startDeregistration(ctx, regCtx);
        } else {
            registerWithAuthenticator(ctx, regCtx);
        }
    }

    /**
     * Rejects authenticator index -1 and any request whose class is not exactly RegisterIn,
     * subclasses included. The checks run in array order and the first failure throws its own
     * message with code 1. The app ID must be 1 to 512 long and the username 1 to 128, while
     * finalChallenge is only checked for null.
     */
    void validateRequest(Context context, ASMRequest req) throws FSException {
        validateRequestType(context, req, ASMRequestType.Register.toString());

        if (req.authenticatorIndex.intValue() == -1) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02037), 1);
        }

        if (!req.getClass().equals(RegisterIn.class)) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02013), 1);
        }

        RegisterIn r = (RegisterIn) req;

        ValueCheckSpec[] checks = {
                new ValueCheckSpec(new CheckNull(r.args.appID), 1, context.getString(R.string.FS_EMSG_02014)),
                new ValueCheckSpec(new CheckLength(r.args.appID, 1, 512), 1, context.getString(R.string.FS_EMSG_02015)),
                new ValueCheckSpec(new CheckNull(r.args.username), 1, context.getString(R.string.FS_EMSG_02016)),
                new ValueCheckSpec(new CheckLength(r.args.username, 1, 128), 1, context.getString(R.string.FS_EMSG_02017)),
                new ValueCheckSpec(new CheckNull(r.args.finalChallenge), 1, context.getString(R.string.FS_EMSG_02018)),
        };

        for (ValueCheckSpec vcs : checks) {
            if (!vcs.checker.check()) {
                throw new FSException("IllegalArgumentException", vcs.errorMsg, vcs.errorCode);
            }
        }

        validateExtensions(context, req);
    }

    /**
     * Copies the context's fields into a RegisterCommand; if encode throws IOException the method
     * returns null and registerWithAuthenticator passes that null on as the payload.
     */
    byte[] buildRegisterPayload(RegisterContext ctx) {
        RegisterCommand cmd = new RegisterCommand();

        cmd.authenticatorIndex = ctx.authenticator.authenticatorIndex;
        cmd.appId = ctx.request.args.appID;
        cmd.finalChallenge = Base64.encodeBase64URLSafeNoPaddingString(ctx.finalChallengeHash);
        cmd.username = ctx.request.args.username;
        cmd.attestationType = ctx.request.args.attestationType;
        cmd.accessToken = ctx.authenticationData;
        cmd.extensions = ctx.request.exts;

        byte[] ret = null;

        try {
            ret = cmd.encode();
        } catch (IOException ignore) {
        }

        return ret;
    }

    /**
     * A linear scan of the authenticator's advertised attestation types; an empty list yields
     * false.
     */
    Boolean supportsAttestationType(RegisterContext ctx) {
        for (Integer i : ctx.authenticator.attestationTypes) {
            if (ctx.request.args.attestationType == i.intValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects stored registrations to remove before registering again. An entry matches when its
     * AAID equals the authenticator's aaid (skipped if that aaid is null), its appID equals the
     * request's, and its label equals the hashed username. For example, two stored entries for the
     * same user and app under different AAIDs give one match. On early returns
     * matchingRegistrations stays unset, but deregistration then never starts.
     */
    boolean findExistingRegistrations(Context ctx, RegisterContext regCtx) {
        ASM asm = ASM.getInstance(ctx);

        // registration info is empty.
        if (asm.asmdb.contents.regInfos.isEmpty()) {
            return false;
        }

        RegisterIn request = regCtx.request;

        if (request == null) {
            return false;
        }

        String label = ASMStorageContents.hashUsername(request.args.username, 0);

        if (label == null) {
            return false;
        }

        regCtx.matchingRegistrations = new ArrayList<>();

        for (String keyID : asm.asmdb.contents.regInfos.keySet()) {
            RegistrationInfo aRegInfo = asm.asmdb.contents.regInfos.get(keyID);

            if (regCtx.authenticator != null) {
                if (regCtx.authenticator.aaid != null) {
                    if (!regCtx.authenticator.aaid.equals(aRegInfo.AAID)) {
                        continue;
                    }
                }
            }

            if (regCtx.request.args.appID != null) {
                if (!regCtx.request.args.appID.equals(aRegInfo.appID)) {
                    continue;
                }
            }

            if (!label.equals(aRegInfo.label)) {
                continue;
            }

            regCtx.matchingRegistrations.add(aRegInfo);
        }

        return !regCtx.matchingRegistrations.isEmpty();
    }

    /**
     * Starts the sequential walk over matchingRegistrations from the first entry.
     */
    void startDeregistration(Context ctx, RegisterContext regCtx) {
        regCtx.deregisterIndex = 0;
        deregisterNext(ctx, regCtx);
    }

    /**
     * Runs one deregistration per callback round instead of in a loop, so each one finishes before
     * the next begins. With two matches, index 0 and 1 are sent, then index 2 fails the size check
     * and registration starts.
     */
    void deregisterNext(final Context ctx, final RegisterContext regCtx) {
        if (regCtx.matchingRegistrations.size() > regCtx.deregisterIndex) {
            RegistrationInfo regInfo = regCtx.matchingRegistrations.get(regCtx.deregisterIndex);

            String request = buildDeregisterRequest(regCtx.authenticator.authenticatorIndex, regInfo);

            // The outcome code is not checked, so a failed deregistration still moves on to the
            // next entry and finally to registration.
            ASM.broker(ctx, request, 1L, new ASMCallBack() {
                @Override
                public void onCompletion(String out, int errCode, String errMsg) {
                    regCtx.deregisterIndex++;
                    deregisterNext(ctx, regCtx);
                }
            });

        } else {
            registerWithAuthenticator(ctx, regCtx);
        }
    }

    /**
     * Builds a version 1.0 Deregister request JSON for one stored key; a null regInfo gives null
     * appID and keyID.
     */
    String buildDeregisterRequest(int authenticatorIndex, RegistrationInfo regInfo) {
        DeregisterIn req = new DeregisterIn();

        req.requestType = ASMRequestType.Deregister.name();

        req.asmVersion = new Version();
        req.asmVersion.setMajor(1);
        req.asmVersion.setMinor(0);

        req.authenticatorIndex = authenticatorIndex;
        req.args.appID = regInfo == null ? null : regInfo.appID;
        req.args.keyID = regInfo == null ? null : regInfo.keyID;

        Gson mapper = new Gson();

        return mapper.toJson(req);
    }

    /**
     * Per-request state filled in order: request and GetInfo output in the GetInfo callback, then
     * authenticator, tokens, digest and challenge hash in processAuthenticatorInfo, then the
     * matches and deregistration cursor, and last the authenticator's response bytes.
     */
    static class RegisterContext {
        RegisterIn request;
        GetInfoOut getInfoResponse;
        AuthenticatorInfo authenticator;
        String asmToken;
        String callerToken;
        String authenticationData;
        byte[] finalChallengeHash;
        byte[] responseBytes;

        ArrayList<RegistrationInfo> matchingRegistrations;

        int deregisterIndex;
    }
}
