/*
 * Handles an Authenticate request: it validates the arguments, asks GetInfo for the one
 * authenticator at the requested index, derives an access-token digest and a final-challenge hash,
 * sends a sign command to that authenticator and turns its TLV reply into an AuthenticateOut.
 * Control runs asynchronously along one chain: complete() → requestGetInfo() → GetInfo callback →
 * processAuthenticators() → loadRegistrations() (non-roaming only) → signWithAuthenticator() →
 * sign callback → handleSignResult(). One AuthenticateContext is created in complete() and carries
 * state along the chain, and each stage fills fields that later stages read. Every path after
 * validation, success or failure, ends in completeWithResponse(), which passes the JSON result to
 * the caller's callback.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Transaction;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.CallerSignatureToken;
import com.zenlabex.android.nc7000_3a_fs.asm.DisplayContentSelector;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.RegistrationInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.DigestEncoder;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignResponse;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckContent;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.FinalChallengeParamsUtil;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.JsonSyntaxException;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The request and callback fields used throughout come from RequestValidator, which receives them
 * through this constructor, and so do the status and code mapping helpers.
 */
public class AuthenticateHandler extends RequestValidator {
    public AuthenticateHandler(ASMRequest request, ASMCallBack callback) {
        super(request, callback);
    }

    /**
     * Per-request state passed through the asynchronous callbacks. It is filled in stage order, so
     * buildSignData() depends on authenticatorInfo, authData, finalChallengeHash and, for
     * non-roaming authenticators, registrations having been set.
     */
    static public class AuthenticateContext {
        public AuthenticateIn request;
        public GetInfoOut info;
        public AuthenticatorInfo authenticatorInfo;
        /**
         * Only loadRegistrations() assigns this list, so it stays null when the authenticator is
         * roaming.
         */
        public List<RegistrationInfo> registrations;
        /**
         * Read from the in-memory ASM database contents; it is one input of the authData digest.
         */
        public String asmToken;
        public String token;
        /**
         * Base64 digest built in processAuthenticators(); it is sent as the sign command's access
         * token.
         */
        public String authData;
        /**
         * The request's finalChallenge hashed with the authenticator's algorithm; buildSignData()
         * sends it as unpadded URL-safe Base64.
         */
        public byte[] finalChallengeHash;
        /**
         * Raw authenticator reply, stored by handleSignResult() before the response is built.
         */
        public byte[] responseBytes;
    }

    // インスタンス毎の共通初期化（処理なし）
    private void init() {
    }

    // 認証応答を構築する
    public AuthenticateOut buildAuthenticateOut(Context context, AuthenticateContext ctx, byte[] responseBytes, int errorCode) throws FSException{
        // Builds the reply from the authenticator's bytes. Only errorCode 0 together with non-null
        // bytes gives an assertion, and then the assertion TLV tag must be present or FSException
        // 2003 is thrown. All other calls produce a status-only response. In both cases the
        // extensions from the parsed SignResponse are appended at the end.
        AuthenticateOut response = new AuthenticateOut();
        List<Extension> exts;

        // 拡張認証器プロトコル応答のパース
        SignResponse signResponse = new SignResponse();
        signResponse.encoded = responseBytes;
        // Parsing runs on every call, including the failure paths that pass null bytes, so the
        // extension merge below sees whatever this parse leaves in signResponse.extensions.
        signResponse.parseResponse(context);
        // A non-zero code or missing bytes both take the else branch, which leaves the assertion
        // and scheme null.
        if ((errorCode == 0) && (responseBytes != null)) {
            Map<Integer, Tag> tagsMap = signResponse.tags;
            if (null == tagsMap) {
                throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02011), 2003);
            }
            Tag assertionTag = tagsMap.get(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id);
            if (null == assertionTag) {
                throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02011), 2003);
            }
            byte[] assertionData = assertionTag.value;
            // errorCode is 0 on this branch, so this is the success status.
            response.statusCode = mapApiCodeToStatus(errorCode);
            // レスポンスパラメータのセット
            response.responseData.assertion = Base64.encodeBase64URLSafeNoPaddingString(assertionData);
            response.responseData.assertionScheme = ctx.authenticatorInfo.assertionScheme;
            // The request's own list object is assigned, so the addAll below appends the
            // sign-response extensions to this.request.exts as well.
            exts = this.request.exts;
            response.exts = exts;
        }else {
            response.statusCode = mapApiCodeToStatus(errorCode);
            response.responseData.assertion = null;
            response.responseData.assertionScheme = null;
        }
        // SignResponseに設定された拡張認証器プロトコル応答の拡張を設定
        exts = response.exts;
        // When no list has been assigned, a new one is created so that the sign-response
        // extensions can still be attached.
        if (null == exts) {
            exts = new ArrayList<Extension>();
        }
        List<Extension> signRespExts = signResponse.extensions;
        if (null != signRespExts) {
            exts.addAll(signRespExts);
        }
        response.exts = exts;
        return response;
    }

    // APIの完了処理
    public void completeWithResponse(Context context, AuthenticateContext ctx, ASMResponse response, int errorCode, String errorMsg) {
        // Logs the outcome, serializes the response and hands it to the caller. Any exception
        // thrown by the callback is caught and dropped, so it never propagates back into the
        // GetInfo or authenticator callback that called this.
        Gson mapper = new Gson();

        // 認証結果をログ出力
        if (errorCode == 0) {
            Logger.i("AuthenticateHandler end response=" + response);
        } else {
            Logger.e("AuthenticateHandler end errorCode=" + errorCode + " errorMsg=" + errorMsg);
        }
        try {
            // Gson's toJson(Object) serializes the runtime class, so the AuthenticateOut fields
            // are written even though the parameter is typed ASMResponse.
            callback.onCompletion(mapper.toJson(response), errorCode, errorMsg);
        } catch (Exception e) {
        }
    }

    public void handleSignResult(Context context, AuthenticateContext ctx, byte[] response, int errorCode, String errorMsg) {
        // Saved before the response is built, so the raw bytes stay in the context even when
        // building fails.
        ctx.responseBytes = response;   // 認証器の応答を保存する

        AuthenticateOut res;
        try {
            // Both branches below complete in the same way. An FSException can only come from the
            // success branch of buildAuthenticateOut(), where the tags or the assertion tag are
            // missing.
            res = buildAuthenticateOut(context, ctx, response, errorCode);
            if (errorCode != 0) {
                // Sign失敗（エラー応答）の場合
                completeWithResponse(context, ctx, res, errorCode, errorMsg);
                return;
            }
            // Sign成功の場合
            completeWithResponse(context, ctx, res, errorCode, errorMsg);
        } catch (FSException ex) {
            try {
                // Rebuilds with null bytes and the exception's own code so that the status-only
                // branch is taken. If this also throws, the exception is dropped and the caller's
                // callback is not invoked.
                AuthenticateOut failedRes = buildAuthenticateOut(context, ctx, null, ex.errorCode);
                completeWithResponse(context, ctx, failedRes, ex.errorCode, ex.getMessage());
            } catch (Exception e) {
            }
        }
    }

    // GetInfo応答から認証器を選択して処理を行う
    public void processAuthenticators(Context context, AuthenticateContext ctx) {

        // Runs inside the GetInfo callback. It checks that an authenticator was returned, derives
        // the token and hash values, enforces the second-factor-only rule, loads registrations for
        // non-roaming authenticators and then issues the sign command. Each failure ends the
        // request through completeWithResponse() and returns.
        AuthenticateOut res;
        String errorMsg;

        // info is null when the GetInfo JSON did not parse (see requestGetInfo), so a parse
        // failure is also reported here as code 1003, with the requested index in the message.
        if (ctx.info == null || ctx.info.responseData.authenticators.size() == 0) {
            errorMsg = context.getResources().getString(R.string.FS_EMSG_02028, this.request.authenticatorIndex +"");
            try {
                res = buildAuthenticateOut(context, ctx, null, 1003);
                completeWithResponse(context, ctx, res, 1003, errorMsg);
            } catch (Exception e) {
            }
            return;
        }

        // Only the first entry is used, because GetInfo was asked in single mode with the index
        // extension.
        ctx.authenticatorInfo = ctx.info.responseData.authenticators.get(0);

        ctx.asmToken = ASM.getInstance(context).asmdb.contents.asmToken;

        CallerSignatureToken callerSig = new CallerSignatureToken();
            ctx.token = callerSig.getToken(context);

            // The digest combines the algorithm, a flag that is true for non-roaming
            // authenticators, the appID, the ASM token, a fixed empty string and the caller
            // signature token. The ternary yields the same value as the negation alone.
            ctx.authData = DigestEncoder.digestFieldsBase64(
                    ctx.authenticatorInfo.authenticationAlgorithm,
                    !ctx.authenticatorInfo.isRoamingAuthenticator ? true : false,
                    ctx.request.args.appID,
                    ctx.asmToken,
                    "",             // 空文字固定
                    ctx.token
            );
        // Must be set before signWithAuthenticator(), because buildSignData() encodes this hash as
        // the final challenge.
        ctx.finalChallengeHash = FinalChallengeParamsUtil.hash(ctx.request.args.finalChallenge, ctx.authenticatorInfo.authenticationAlgorithm);

        // セカンドファクタオンリーの場合のチェックを行う
        if (ctx.authenticatorInfo.isSecondFactorOnly && ctx.request.args.keyIDs.size() == 0) {
            try {
                errorMsg = context.getResources().getString(R.string.FS_EMSG_02036);
                res = buildAuthenticateOut(context, ctx, null, 3002);
                completeWithResponse(context, ctx, res, 3002, errorMsg);
            } catch (Exception e) {
            }
            return;
        }

        // ローミング認証器でない場合は登録済みKeyHandleを取得する
        if (!ctx.authenticatorInfo.isRoamingAuthenticator) {
            try {
                loadRegistrations(context, ctx);
            } catch (FSException e) {
                try {
                    res = buildAuthenticateOut(context, ctx, null, e.errorCode);
                    completeWithResponse(context, ctx, res, e.errorCode, e.getMessage());
                } catch (Exception ex) {
                }
                return;
            }
        }

        signWithAuthenticator(context, ctx);
    }

    @Override
    public void complete(Context context) throws FSException {

        // Validation errors are thrown synchronously to the caller as FSException. Errors after
        // validation are reported only through the callback.
        Logger.i("AuthenticateHandler start requestType=" + this.request.requestType + " authenticatorIndex=" + this.request.authenticatorIndex);

        // パラメータの検証
        validateRequest(context, this.request);

        // init() has no body, so this call currently has no effect.
        init();

        // GetInfoクエリを行う
        AuthenticateContext ctx = new AuthenticateContext();

        // Returns once GetInfo is started; processing continues in its callback.
        requestGetInfo(context, ctx);
    }

    // GetInfoクエリを行う
    public void requestGetInfo(Context context, AuthenticateContext ctx) throws FSException {

        // Builds a version 1.0 GetInfo request. Its one extension carries the requested
        // authenticatorIndex, converted by convInt2Base64, with failIfUnknown set to false, so
        // GetInfo reports only that authenticator.
        ASMRequest getInfoRequest = new ASMRequest();
        getInfoRequest.requestType = ASMRequestType.GetInfo.name();
        {
            getInfoRequest.asmVersion = new Version();
            getInfoRequest.asmVersion.setMajor(Integer.valueOf(1));
            getInfoRequest.asmVersion.setMinor(Integer.valueOf(0));
            Extension ex = new Extension();
            ex.setId("com.zenlabex.fs.asm_authntrindex");
            ex.setData(TLVUtils.convInt2Base64(this.request.authenticatorIndex));
            ex.setFailIfUnknown(Boolean.valueOf(false));
            List<Extension> exts = new ArrayList<Extension>();
            exts.add(ex);
            getInfoRequest.exts = exts;
        }

        // These final copies let the anonymous callback capture the context and the request state.
        final Context fcontext = context;
        final AuthenticateContext fctx = ctx;

        GetInfoHandler h = new GetInfoHandler(
                getInfoRequest,
                new ASMCallBack() {
                    @Override
                    public void onCompletion(String response, int errorCode, String errorMessage) {
                        // A GetInfo failure is passed on with its own code and message.
                        if (errorCode != 0) {
                            try {
                                AuthenticateOut ret = buildAuthenticateOut(fcontext, fctx,
                                        null, errorCode);
                                completeWithResponse(fcontext, fctx, ret,
                                        errorCode, errorMessage);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        Gson mapper = new Gson();
                        ASMResponse res = null;
                        try {
                            // On a JsonSyntaxException res stays null, and processAuthenticators()
                            // then reports code 1003.
                            res = mapper.fromJson(response, GetInfoOut.class);
                        }catch (JsonSyntaxException e){
                        }
                        // The cast is valid because validateRequest() has already rejected
                        // anything that is not an AuthenticateIn.
                        fctx.request = (AuthenticateIn)request;
                        fctx.info = (GetInfoOut)res;
                        processAuthenticators(fcontext, fctx);
                    }
                });
                // The mode must be set before complete() is called.
                h.mode = InfoMode.GetInfoModeSingle;
                h.complete(context);
    }

    /**
     * Checks run in order and the first failure throws. The order is: request type,
     * authenticatorIndex not -1, AuthenticateIn instance, appID not empty, appID passing
     * CheckLength with bounds 1 and 512, finalChallenge not empty, each transaction's fields, and
     * then the extensions. The argument checks here all use error code 1.
     */
    public void validateRequest(Context context, ASMRequest request) throws FSException {

        // Requestをチェック
        validateRequestType(context, request, ASMRequestType.Authenticate.name());

        // 認証器インデックスが設定されていないとエラー
        if (-1 == request.authenticatorIndex) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_02037), 1);
        }

        if (!(request instanceof AuthenticateIn)) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_02013), 1);
        }

        AuthenticateIn req = (AuthenticateIn) request;
        ValueCheckSpec[] checkSpecs = {
                new ValueCheckSpec(
                        new CheckEmpty(req.args.appID)
                        , 1
                        , context.getResources().getString(R.string.FS_EMSG_02014)
                ),
                new ValueCheckSpec(
                        new CheckLength(req.args.appID, 1, 512)
                        , 1
                        , context.getResources().getString(R.string.FS_EMSG_02015)
                ),
                new ValueCheckSpec(
                        new CheckEmpty(req.args.finalChallenge)
                        , 1
                        , context.getResources().getString(R.string.FS_EMSG_02018)
                ),
        };

        // Specs are tested in array order, so an empty appID reports the emptiness message rather
        // than the length message.
        for (ValueCheckSpec spec: checkSpecs) {
            if (!spec.checker.check()) {
                throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
            }
        }

        {
            List<Transaction> transaction = req.args.transaction;
            // A null or empty transaction list skips the per-transaction checks.
            if (transaction != null && transaction.size() != 0) {
                for (Transaction t: req.args.transaction) {
                    // The two CheckContent specs differ only in their boolean flag. The first puts
                    // the content type in its message and the second puts the content.
                    ValueCheckSpec[] checkTSpecs = {
                            new ValueCheckSpec(
                                    new CheckEmpty(t.getContentType())
                                    , 1
                                    , context.getResources().getString(R.string.FS_EMSG_02019)
                            ),
                            new ValueCheckSpec(
                                    new CheckEmpty(t.getContent())
                                    , 1
                                    , context.getResources().getString(R.string.FS_EMSG_02021)
                            ),
                            new ValueCheckSpec(
                                    new CheckContent(t.getContentType(), t.getContent(), false)
                                    , 1
                                    , context.getResources().getString(R.string.FS_EMSG_02020, t.getContentType())
                            ),
                            new ValueCheckSpec(
                                    new CheckContent(t.getContentType(), t.getContent(), true)
                                    , 1
                                    , context.getResources().getString(R.string.FS_EMSG_02022, t.getContent())
                            ),
                    };

                    for( ValueCheckSpec spec: checkTSpecs){
                        if(!spec.checker.check()){
                            throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
                        }
                    }
                }
            }
        }
        // 拡張のバリデーション
        validateExtensions(context, request);
    }

    // 認証器にsignコマンドを発行する
    public void signWithAuthenticator(Context context, AuthenticateContext ctx) {

        // Looks up the authenticator entry, builds the command bytes and sends them. The request
        // is finished later by handleSignResult(), or here if the lookup or the build fails.
        AuthenticateOut res;
        String errorMsg;

        // The lookup uses the index from the request, while the command carries
        // authenticatorInfo.authenticatorIndex from GetInfo.
        ASM.AuthntrEntry authntrEnt = ASM.getInstance(context).findAuthntrByAuthntrIndex(ctx.request.authenticatorIndex);
        if (null == authntrEnt) {
            // 認証器が見つからない
            try {
                errorMsg = context.getResources().getString(R.string.FS_EMSG_02012);
                res = buildAuthenticateOut(context, ctx, null, 1);
                completeWithResponse(context, ctx, res, 1, errorMsg);
            } catch (Exception e) {
            }
            return;
        }

        try {
            // buildSignData() throws FSException 2004 when no transaction content matches; the
            // catch below turns that into an error response.
            byte[] signCommandData = buildSignData(context, ctx);

            // 認証器へSignコマンドを発行する
            authntrEnt.authenticator.sign(context, signCommandData, new ResponseCallback() {
                @Override
                public void onResult(byte[] response, int errorCode, String errorMessage) {
                    // The authenticator's reply, whether success or error, always goes through
                    // handleSignResult().
                    handleSignResult(context, ctx, response, errorCode, errorMessage);
                }
            });

        } catch (FSException ex) {
            try {
                AuthenticateOut failedRes = buildAuthenticateOut(context, ctx, null, ex.errorCode);
                completeWithResponse(context, ctx, failedRes, ex.errorCode, ex.getMessage());
            } catch (Exception e) {
            }
        }
    }

    // 認証器へ発行するsignコマンドデータを生成する
    public byte[] buildSignData(Context context, AuthenticateContext ctx) throws FSException {

        // Turns the context into a SignCommand and encodes it. It needs authenticatorInfo, the
        // request, finalChallengeHash, authData and, for non-roaming authenticators, registrations
        // to be set.
        String errorMsg;

        // リクエストパラメータからの値を設定
        SignCommand signCommand = new SignCommand();

        {
            // The index comes from the GetInfo result, not from the request.
            signCommand.authenticatorIndex = ctx.authenticatorInfo.authenticatorIndex;
            signCommand.appId = ctx.request.args.appID;
            signCommand.finalChallenge = Base64.encodeBase64URLSafeNoPaddingString(ctx.finalChallengeHash);
            signCommand.accessToken = ctx.authData;
            ArrayList<String> keyHandles = new ArrayList<String>();
            // The request's extensions are passed to the authenticator as they are.
            signCommand.extensions = ctx.request.exts;

            // ローミング認証器の場合は要求のkeyIDsを使う
            if (ctx.authenticatorInfo.isRoamingAuthenticator) {
                for (String keyHandle: ctx.request.args.keyIDs) {
                    keyHandles.add(keyHandle);
                }
            } else {
                for (RegistrationInfo entry: ctx.registrations) {
                    keyHandles.add(entry.keyHandle);
                }
            }
            signCommand.keyHandles = keyHandles;

            // With transactions present, DisplayContentSelector chooses one based on the
            // authenticator info. If none is chosen, the command is not built and error 2004 is
            // thrown.
            if (ctx.request.args.transaction != null && ctx.request.args.transaction.size() > 0) {
                // どのトランザクションコンテンツを採用するかを選択
                Transaction selectedTransaction = DisplayContentSelector.selectDisplayContent(ctx.request.args.transaction, ctx.authenticatorInfo);

                // トランザクションコンテンツがないの場合
                if (null == selectedTransaction) {
                    errorMsg = context.getResources().getString(R.string.FS_EMSG_02024);
                    throw new FSException("IOException", errorMsg, 2004);
                }
                // コンテンツを選択したトランザクションからコピー
                try {
                    // The transaction content is decoded from unpadded URL-safe Base64. If
                    // decoding fails, transactionContent is left unset and the command is still
                    // encoded.
                    signCommand.transactionContent = Base64.decodeBase64URLSafeNoPaddingString(selectedTransaction.getContent());
                } catch (Exception ignored) {
                }
            }
        }

        // 認証器向けSignコマンドを組み立てる
        byte[] signCommandData = null;
        try {
            // If encode() throws IOException, the method returns null.
            signCommandData = signCommand.encode();
        } catch (IOException ignored) {}

        return signCommandData;
    }

    // 登録済み鍵の読み込み
    public void loadRegistrations(Context context, AuthenticateContext ctx) throws FSException {

        // Builds ctx.registrations from the in-memory database by keeping each entry whose appID
        // exactly equals the request's appID. Example: with three stored entries, two of them for
        // appID "A", a request for "A" yields those two, in keySet iteration order. If nothing
        // matches, it throws FSException 2002.
        ASM asm = ASM.getInstance(context);

        Set<String> keyIDs = asm.asmdb.contents.regInfos.keySet();
        ctx.registrations = new ArrayList<RegistrationInfo>();

        for (String keyID: keyIDs) {
            RegistrationInfo ent = asm.asmdb.contents.regInfos.get(keyID);
            if (ent.appID.equals(ctx.request.args.appID))
                ctx.registrations.add(ent);
        }
        if (ctx.registrations.size() == 0) {
            // 登録済みの登録鍵がない
            throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02032), 2002);
        }
    }
}
