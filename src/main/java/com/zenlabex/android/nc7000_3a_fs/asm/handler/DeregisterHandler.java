/*
 * Handles a Deregister request: it validates the arguments, asks GetInfo for the authenticator at
 * the requested index and computes the same access-token digest used for signing. For a
 * non-roaming authenticator it then deletes the stored registration for the key ID from the
 * persisted ASM database, and in every case it sends a deregister command to the authenticator.
 * Control runs complete() → requestGetInfo() → GetInfo callback → processAuthenticators() →
 * removeRegistration() → deregisterWithAuthenticator() → authenticator callback →
 * handleDeregisterResult(), with one DeregisterContext carrying the state. The local entry is
 * deleted before the authenticator is contacted, so it is already gone if the command later fails.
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
import com.zenlabex.android.nc7000_3a_fs.authntr.DigestEncoder;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterCommand;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.JsonSyntaxException;


import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DeregisterHandler extends RequestValidator {
    public DeregisterHandler(ASMRequest request, ASMCallBack callback) {
        super(request, callback);
    }

    /**
     * Per-request state shared across the callbacks and filled stage by stage, like
     * AuthenticateHandler's context.
     */
    static class DeregisterContext {
        DeregisterIn request;
        GetInfoOut info;
        AuthenticatorInfo authenticatorInfo;
        byte[] responseBytes;
        String asmToken;
        String token;
        String authData;
    }

    /**
     * The response carries only the mapped status and the request's extensions; the
     * authenticator's bytes are not put into it.
     */
    private ASMResponse buildResponse(DeregisterContext ctx, byte[] responseBytes, int errorCode) {
        ASMResponse response = new ASMResponse();
        List<Extension> exts;
        response.statusCode = mapApiCodeToStatus(errorCode);
        exts = this.request.exts;
        response.exts = exts;
        return response;
    }

    /**
     * On success the full JSON is also written to the debug log. Exceptions from the caller's
     * callback are dropped.
     */
    private void completeWithResponse(DeregisterContext ctx, ASMResponse response, int errorCode, String errorMsg) {
        Gson mapper = new Gson();

        if (errorCode == 0) {
            Logger.i("DeregisterHandler end response=" + response);
            Logger.d("============================================================");
            Logger.d("## ASM Deregister response ##");
            Logger.d(mapper.toJson(response, ASMResponse.class));
            Logger.d("============================================================");
        } else {
            Logger.e("DeregisterHandler end errorCode=" + errorCode + " errorMsg=" + errorMsg);
        }
        try {
            callback.onCompletion(mapper.toJson(response, ASMResponse.class), errorCode, errorMsg);
        } catch (Exception ignored) {
        }
    }

    private void handleDeregisterResult(DeregisterContext ctx, byte[] response, int errorCode, String errorMsg) {
        ctx.responseBytes = response;
        ASMResponse res = buildResponse(ctx, response, errorCode);
        // The authenticator's errorCode goes to a status and back to an API code, so the code
        // reported to the caller is the round-tripped value while errorMsg passes through
        // unchanged.
        int code = mapStatusToApiCode(res.statusCode);

        try {
            completeWithResponse(ctx, res, code, errorMsg);
        } catch (Exception ignored) {
        }
    }

    private void init() {
    }

    /**
     * The request's keyID is decoded from unpadded URL-safe Base64 and then read as UTF-8 text. A
     * decode failure leaves keyId unset, and an IOException from encode() makes the method return
     * null.
     */
    private byte[] buildDeregisterData(DeregisterContext ctx) {
        byte[] deregisterCommandData = null;
        // 登録鍵廃棄要求を組み立てる
        DeregisterCommand deregisterCommand = new DeregisterCommand();

        // リクエストパラメータからの値を設定
        deregisterCommand.authenticatorIndex = ctx.authenticatorInfo.authenticatorIndex;
               deregisterCommand.appId = ctx.request.args.appID;
                try {
                    deregisterCommand.keyId = new String(Base64.decodeBase64URLSafeNoPaddingString(ctx.request.args.keyID), Charset.forName("UTF-8"));
                } catch (Exception ignored) {
                }
                deregisterCommand.accessToken = ctx.authData;
            deregisterCommand.extensions = ctx.request.exts;

            // 認証器向けDeregisterコマンドを組み立てる
            try {
                deregisterCommandData = deregisterCommand.encode();
            } catch (IOException ignored) {
            }
        return deregisterCommandData;
    }

    /**
     * Same GetInfo query as AuthenticateHandler's: version 1.0, with a single extension carrying
     * the requested authenticatorIndex and failIfUnknown set to false.
     */
    private void requestGetInfo (Context context,DeregisterContext ctx) throws FSException{
        ASMRequest getInfoRequest = new ASMRequest();
        getInfoRequest.requestType = ASMRequestType.GetInfo.toString();
        {
            getInfoRequest.asmVersion = new Version(1,0);
        Extension ex = new Extension("com.zenlabex.fs.asm_authntrindex",
                    TLVUtils.convInt2Base64(this.request.authenticatorIndex),
                    false
                    );

               ArrayList<Extension> exts = new ArrayList<Extension>();
            exts.add(ex);
            getInfoRequest.exts = exts;
        }

        GetInfoHandler h = new GetInfoHandler(
        getInfoRequest,
        new ASMCallBack() {
            @Override
            public void onCompletion(String response, int errorCode, String errorMessage) {
                // A GetInfo failure is forwarded with its own code and message.
                if (errorCode != 0) {
                    try {
                        DeregisterHandler.this.completeWithResponse(ctx, buildResponse(ctx, null, errorCode),
                                errorCode, errorMessage);
                    } catch (Exception ignored) {
                    }
                    return;
                }
                Gson mapper = new Gson();
                ASMResponse result = null;
                try {
                    // On a JsonSyntaxException result stays null, and processAuthenticators() then
                    // answers code 1003.
                    result = mapper.fromJson(response, GetInfoOut.class);
                }catch (JsonSyntaxException e){
                }
                // The cast relies on validateRequest() having checked the DeregisterIn type.
                ctx.request = (DeregisterIn)DeregisterHandler.this.request;
                ctx.info = (GetInfoOut)result;

                processAuthenticators(context,ctx);
            }
        });
        h.mode = InfoMode.GetInfoModeSingle;
        h.complete(context);
    }
    private void processAuthenticators(Context context, DeregisterContext ctx) {

           String errorMsg;

           // Covers both an unparsed GetInfo reply and an empty authenticator list, and puts the
           // requested index in the message.
           if (ctx.info == null || ctx.info.responseData.authenticators.size() == 0) {
               errorMsg = context.getString(R.string.FS_EMSG_02028, this.request.authenticatorIndex + "");
               ASMResponse deregResponse = null;
               try {
                   deregResponse = buildResponse(ctx, null, 1003);
                   completeWithResponse(ctx, deregResponse, 1003, errorMsg);
               } catch (Exception ignored) {
               }
               return;
           }

           // Only the first authenticator is used, since GetInfo ran in single mode filtered by
           // the index.
           ctx.authenticatorInfo = ctx.info.responseData.authenticators.get(0);

           ctx.asmToken = ASM.getInstance(context).asmdb.contents.asmToken;

           CallerSignatureToken callerSig = new CallerSignatureToken();
		   ctx.token = callerSig.getToken(context);

            // Same digest inputs as for signing, so both commands carry an access token derived
            // from the same caller, appID and ASM token.
            ctx.authData = DigestEncoder.digestFieldsBase64(
                                       ctx.authenticatorInfo.authenticationAlgorithm,
                                       !ctx.authenticatorInfo.isRoamingAuthenticator ? true : false,
                                       ctx.request.args.appID,
                                       ctx.asmToken,
                                       "",             // 空文字固定
                                       ctx.token);

           // Continues directly into the local removal and then the authenticator command.
           removeRegistration(context,ctx);
    }
    // APIのコール
    @Override
    public void complete(Context context) throws FSException {

        // Validation errors are thrown synchronously; later failures come back only through the
        // callback.
        Logger.i("DeregisterHandler start requestType=" + this.request.requestType + " authenticatorIndex=" + this.request.authenticatorIndex);

        // パラメータの検証
        validateRequest(context, this.request);

        init();

        // GetInfoクエリを行う
        DeregisterContext ctx = new DeregisterContext();
        requestGetInfo(context, ctx);   // requestGetInfo()のコールバックにて処理が継続する。
    }

    /**
     * For non-roaming authenticators the database is reloaded from storage before the removal and
     * saved right after, so the change applies to the stored copy. The key removed is the
     * request's keyID exactly as received (still Base64), while the command sends the decoded
     * form.
     */
    void removeRegistration(Context context, DeregisterContext ctx) {
        try {
            // ASM保持の登録情報を廃棄する
            if (!ctx.authenticatorInfo.isRoamingAuthenticator) {
                ASM asm = ASM.getInstance(context);
                asm.asmdb.load(context, "3a_fs_asmdb");
                asm.asmdb.contents.regInfos.remove(ctx.request.args.keyID);
                asm.asmdb.save(context, "3a_fs_asmdb");
            }
            deregisterWithAuthenticator(context,ctx);
        }catch (FSException e) {
            try {
                ASMResponse failedRes = buildResponse(ctx, null, e.errorCode);
                completeWithResponse(ctx, failedRes, e.errorCode, e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    // 認証器にderegisterコマンドを発行する
    protected void deregisterWithAuthenticator(Context context,DeregisterContext ctx) {

        // The lookup uses the request's index; if no entry is found, the request ends with code 1.
        ASM.AuthntrEntry authntrEnt = ASM.getInstance(context).findAuthntrByAuthntrIndex(ctx.request.authenticatorIndex);
        if (null == authntrEnt) {
            // 認証器が見つからない
            try {
                ASMResponse res = buildResponse(ctx, null, 1);
                completeWithResponse(ctx, res, 1, context.getString(R.string.FS_EMSG_02012));
            } catch (Exception ignored) {
            }
            return;
        }

        // 認証器へ発行するデータを生成する
        byte[] deregisterCommandData = buildDeregisterData(ctx);

        // 認証器へDeregisterコマンドを発行する
        authntrEnt.authenticator.deregister(context, deregisterCommandData, new ResponseCallback() {
            @Override
            public void onResult(byte[] response, int errorCode, String errorMessage) {
                // Every reply from the authenticator, success or error, finishes the request
                // through handleDeregisterResult().
                handleDeregisterResult(ctx, response, errorCode, errorMessage);
            }
        });
    }
    // Request validator
    void validateRequest(final Context context, ASMRequest request) throws FSException {

        // Requestをチェック
        validateRequestType(context, request, ASMRequestType.Deregister.toString());

        // 認証器インデックスが設定されていないとエラー
        if (-1 == request.authenticatorIndex) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02037), 1);
        }

        if (!(request instanceof DeregisterIn)) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02013), 1);
        }

        // Unlike Authenticate, appID and keyID are checked with CheckNull rather than CheckEmpty,
        // and keyID has no length check. All three specs use code 1.
        ValueCheckSpec [] checkSpecs = {
                        new ValueCheckSpec(
                                new CheckNull (((DeregisterIn) request).args.appID)
                                , 1
                                , context.getString( R.string.FS_EMSG_02014 )
                        )
                        , new ValueCheckSpec(
                                new CheckLength(((DeregisterIn) request).args.appID, 1, 512)
                                , 1
                                , context.getString( R.string.FS_EMSG_02015 )
                        )
                        , new ValueCheckSpec(
                                new CheckNull(((DeregisterIn) request).args.keyID)
                                , 1
                                , context.getString( R.string.FS_EMSG_02023)
                        )
        };

        // The first failing spec, in array order, is thrown. Extensions are validated only after
        // every spec passes.
        for( ValueCheckSpec spec : checkSpecs) {
            if (! spec.checker.check()) {
                throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
            }
        }
        // 拡張のバリデーション
        validateExtensions(context, request);
    }
}
