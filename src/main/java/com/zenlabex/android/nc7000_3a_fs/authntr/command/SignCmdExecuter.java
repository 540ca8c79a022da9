/*
 * Runs an authenticator sign command from raw request bytes to an encoded signed response. execute
 * parses and validates the request, checks its extensions against the metadata, derives the
 * access-token digest, loads registration storage and then hands control to the subclass through
 * executeVerifyUser. The subclass flow then continues through rawKeyHandleCheck and
 * executeConfirmTransaction, which may wait on a chooser view or a confirmation dialog. It ends in
 * executePostprocessing, which builds the TLV signed data, signs it, raises the stored sign
 * counter and reports the result. All steps share one SignCmdState, and each exit path shown ends
 * in doCallback with a response built by buildSignCmdResponse.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;
import android.text.TextUtils;

import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStoreFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.DigestEncoder;
import com.zenlabex.android.nc7000_3a_fs.authntr.RawKeyHandle;
import com.zenlabex.android.nc7000_3a_fs.authntr.TransactionAlertDialog;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.FCUserChooseView;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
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
import com.zenlabex.android.nc7000_3a_fs.utils.TransactionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Abstract base for sign commands. Subclasses decide whether the requested user is registered, how
 * the user is verified, which key handles pass an extra filter, and which transaction content type
 * they can display.
 */
public abstract class SignCmdExecuter extends BaseCommandExecutor {

    /**
     * Kept on the instance so that later steps, including the asynchronous dialog and chooser
     * callbacks, can report results. It is assigned only in execute after the null-request check,
     * so execute must run before any other step.
     */
    protected ResponseCallback callback;
    public int debugFlag = 0;

    public SignCmdExecuter() {
        super();
    }

    /**
     * Order matters here. state.request must be parsed and validated before metadata, extensions,
     * the digest and storage can use it, and storage must be loaded before the subclass hook reads
     * registrations.
     */
    @Override
    public void execute(final Context context, final byte[] request, ResponseCallback callback) throws FSException {
        SignCommand signCmd = new SignCommand();
        final SignCmdState state = new SignCmdState();

        // A null request is answered at once with code 1. This path uses the callback parameter
        // because the field has not been set yet.
        if (request == null) {
            doCallback(callback,
                    buildSignCmdResponse(context, 1, state).encoded,
                    1, context.getString(R.string.FS_EMSG_03006));
            return;
        }
        Logger.i("SignCmdExecuter start");
        /* リクエストのパース。*/
        try {
            this.callback = callback;
            signCmd.encoded = request;
            signCmd.parse(context);
            signCmd.validate(context);
            // state.request is filled only after validate succeeds. Error responses built in the
            // catch below still work, because buildSignTag reads the request only when the error
            // code is 0.
            state.request = signCmd;

            /* Metadata ステートメントの取得。*/
            state.metadata = getMetadata(context);

            /* Extensionsのチェック */
            if (! TlvExtensionUtils.matchesExtensions(state.request.tags, state.metadata.supportedExtensionIDs)) {
                // Any extension tag that is not listed in metadata.supportedExtensionIDs rejects
                // the whole request with code 1.
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03020), 1);
            }

        } catch (FSException fe) {	
            // Covers failures from parse, validate, getMetadata and the extension check. The
            // FSException's own code and message are passed through unchanged.
            doCallback(callback,
                    buildSignCmdResponse(context, fe.errorCode, state).encoded,
                    fe.errorCode, fe.getMessage());
            return;
        }

        /* 拡張パラメータからGuideTextを取得。*/
        state.guideText = TlvExtensionUtils.getExtensionString(state.request.tags, "com.zenlabex.fs.guide_text");

        /* AccessTokenとAppIDからダイジェストを作成。*/
        int algt = state.metadata.authenticationAlgorithm;
        // The digest uses the metadata's authentication algorithm over the request's access token
        // and app ID. rawKeyHandleCheck later keeps only key handles whose khAccessToken equals
        // this value.
        state.accessToken = DigestEncoder.digestBase64(algt, state.request.accessToken, state.request.appId);

        /* Storage(レジスト情報)の読み込み。*/
        state.storage = new AuthntrStorage();
        // This storage snapshot is what loadRegistedInfo reads from. saveRegistedInfo reloads
        // storage before writing.
        state.storage.load(context, getStorageContentName());
        /* 拡張パラメータからUserNameを取得。*/
        state.userName = TlvExtensionUtils.getExtensionString(state.request.tags, "com.zenlabex.fs.auth_username");

        /* Extensionで指定されたユーザがレジストされているかの確認。*/
        if (! isAuthUserRegistered(state)) {
            // The error message embeds the user name taken from the auth_username extension.
            doCallback(callback,
                    buildSignCmdResponse(context, 1, state).encoded,
                    1,
                    context.getString(R.string.FS_EMSG_05023, TlvExtensionUtils.getExtensionString(
                            state.request.tags, "com.zenlabex.fs.auth_username")));
            return;
        }
        // From here on, every result is reported through this.callback by the subclass flow.
        executeVerifyUser(context, state);
    }

    protected abstract Boolean isAuthUserRegistered(SignCmdState state);

    protected abstract void executeVerifyUser(final Context context, final SignCmdState state);

    /**
     * The checks run in a fixed order: unsupported display with content is an error, no content
     * means mode 1, a non-final transaction continues without display, and otherwise the content
     * is shown for confirmation. When content exists but this is not the final transaction,
     * transactionMode is left as it already was in state.
     */
    protected void executeConfirmTransaction(final Context context, final SignCmdState state) {
        /* 取引内容が指定され、取引確認表示に対応していない場合はエラー。*/
        if (state.metadata.tcDisplay == 0 && state.request.transactionContent != null) {
            doCallback(callback,
                    buildSignCmdResponse(context, 3002, state).encoded,
                    3002, context.getString(R.string.FS_EMSG_03025));
            return;
        }

        /* 取引内容が指定されていない場合は、通常方式の認証。*/
        if (state.request.transactionContent == null) {
            state.transactionMode = 1;
            executePostprocessing(context, state);
            return;
        }

        /* 最終取引でない場合は取引内容を表示せずに処理を続行する。*/
        if (!isSkipTrasaction(state)) {
            executePostprocessing(context, state);
            return;
        }

        /* 取引内容を表示する*/
        final String alertMessage = context.getString(R.string.FS_transaction_alert_message,
                new String(state.request.transactionContent, Charset.forName("UTF-8")), state.request.appId);
        state.transactionMode = 2;

        /* メタデータのtcDisplayContentTypeがプラグインと一致し、かつ"text/plain"の場合のみ表示する。*/
        if(state.metadata.tcDisplayContentType.equals(getTransactionContentType()) && state.metadata.tcDisplayContentType.equals("text/plain")) {
            TransactionAlertDialog.showTransactionAlert(context, alertMessage, new TransactionAlertDialog.ConfirmationCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        state.transactionMode = 2;
                        executePostprocessing(context, state);
                    } else {
                        // If the user declines in the dialog, the response carries code 97 and
                        // nothing is signed.
                        doCallback(callback,
                                buildSignCmdResponse(context, 97, state).encoded,
                                97,
                                context.getString(R.string.FS_EMSG_03026));
                    }
                }
            });
        } else {
            /* TcDisplayContentTypeが不正な場合はエラー。 */
            doCallback(callback,
                    buildSignCmdResponse(context, 3006, state).encoded,
                    3006,
                    context.getString(R.string.FS_EMSG_03017,state.metadata.tcDisplayContentType));
        }
    }

    /**
     * Returning null here means a transaction that needs display always ends with 3006, unless a
     * subclass overrides this method.
     */
    protected String getTransactionContentType() {
        return null;
    }

    //トランザクション最終Transactionのスキップ判定
    public Boolean isSkipTrasaction(SignCmdState state){
        // Both extensions must be present for the index comparison. If either is missing the
        // method returns true, so a lone transaction is always treated as final. For example,
        // count 1 and index 0 gives 0 == 0, which is true.
        Number txCount = TlvExtensionUtils.getExtensionNumber(state.request.tags, "com.zenlabex.fs.nec_authntr_count");
        Number txIndex = TlvExtensionUtils.getExtensionNumber(state.request.tags, "com.zenlabex.fs.nec_authntr_index");
        if (null != txCount && null != txIndex) {
            //件数 - 1 とインデックスが一致するときだけtrueを返す。
            if (txCount.intValue() - 1 == txIndex.intValue()) {
                return true;
            }
            return false;
        }
        return true;
    }


    /**
     * When a user name came with the request, no selection happens and state.keyHandle is not
     * touched here. Otherwise the key handles are filtered, sorted and either picked automatically
     * or offered to the user.
     */
    protected void rawKeyHandleCheck(final Context context, final SignCmdState state) {
        if (! TextUtils.isEmpty(state.userName)) {     /* ユーザ名が指定されている場合は選択不要。*/
            executeConfirmTransaction(context, state);
            return;
        }

        // 複数のAccountからユーザを選択する。
        ArrayList<String> chooseArray = new ArrayList<String>();
        // The list is rebuilt on every call, so only handles from this request are kept.
        state.keyHandles = new ArrayList<RawKeyHandle>();

        // AppID/Accesstokenにマッチするユーザ名を抽出。
        for (String kh : state.request.keyHandles) {
            // state.keyHandle is used as a loop scratch variable. Handles that fail to parse
            // (null) are skipped, and the field is reassigned below once a choice is made.
            state.keyHandle = RawKeyHandle.parseKeyHandle(kh, getWrapSym());
            if ((state.keyHandle != null) && (state.keyHandle.khAccessToken.equals(state.accessToken))) {
                // Subclass filter applied after the access-token match. Handles that fail it are
                // never offered.
                if(checkExtraCondition(state)) {
                    state.keyHandles.add(state.keyHandle);
                    chooseArray.add(state.keyHandle.userName);
                }
            }
        }
        // Sorting keyHandles by userName and then rebuilding chooseArray from the sorted list
        // keeps both in the same order. The chooser's index therefore points at the matching
        // handle. Handles that share a user name each keep their own entry.
        Collections.sort(state.keyHandles, new Comparator<RawKeyHandle>() {
            @Override
            public int compare(RawKeyHandle a, RawKeyHandle b) {
                return a.userName.compareTo(b.userName);
            }
        });
        chooseArray.clear();
        for (RawKeyHandle h : state.keyHandles) {
            chooseArray.add(h.userName);
        }
        Collections.sort(chooseArray);

        // No handle matched the access token and filter, so the request is answered with 3002.
        if (chooseArray.size() == 0) {
            // 抽出できなかったらエラー。
            byte[] response = buildSignCmdResponse(context, 3002, state).encoded;
            doCallback(callback, response, 3002, context.getString(R.string.FS_EMSG_03012));
            return;
        } else if (chooseArray.size() == 1) {
            // 1つしかなかったらそのまま選択。
            state.keyHandle = state.keyHandles.get(0);
            executeConfirmTransaction(context, state);
        } else {
            // 複数あったら選択肢をViewに表示。
            FCUserChooseView userChooseView = new FCUserChooseView();
            userChooseView.show(context, chooseArray, new FCUserChooseView.AuthntrUserChooseCompletion(){
                @Override
                public void onChooseCompletion(boolean on, int index) {
                    if (on) {
                        // The index comes from the view and refers to the sorted keyHandles list.
                        state.keyHandle = state.keyHandles.get(index);
                        executeConfirmTransaction(context, state);
                    } else {
                        // Cancelling the chooser reports 97 with no message.
                        doCallback(callback, buildSignCmdResponse(context, 97, state).encoded, 97, null);
                    }
                }
            });
        }
    }
    protected abstract boolean checkExtraCondition(final SignCmdState state);

    /**
     * The steps run in this order: load key info, make the nonce, hash the transaction, build
     * signed data, sign, build the response, then save the counter. The response is built before
     * the counter increment, so it carries the counter value that was signed. If saving throws,
     * the error path replaces the success response.
     */
    private void executePostprocessing(final Context context, final SignCmdState state) {

        SignResponse responseObj;

        // 以降の処理でFSExceptionが発生する可能性がある。
        try {

            /* keyHandle（キーID）から情報を取得。*/
            state.authKeyInfo = loadRegistedInfo(context, state);
            if (state.authKeyInfo == null) {
                byte[] response = buildSignCmdResponse(context, 1, state).encoded;
                doCallback(callback, response, 99, context.getResources().getString(R.string.FS_EMSG_02032));
                return;
            }

            /* ランダム値の取得。*/
            state.nonce = RandomString.getInstance().genAlphaNum(32);	/* 32文字の英数字。*/

            /* TransactionHashのハッシュ値を計算する。*/
            if (state.request.transactionContent != null) {
                // The hash is computed whenever content exists. buildDataForSign writes it only
                // when transactionMode is 2.
                state.transactionHash = TransactionUtil.calcTransactionHash(state.request.transactionContent, state.metadata.authenticationAlgorithm);
            }

            /* データの作成。*/
            state.signedData = buildDataForSign(state).toByteArray();

            /* 署名を生成する。*/
            state.signature = signData(context, state);

            /* 正常応答を作成。*/
            responseObj = buildSignCmdResponse(context, 0, state);

            /* 署名カウンタを更新し、Storageへ書き戻す。*/
            saveRegistedInfo(context, state);

            /* 正常応答。*/
            doCallback(callback, responseObj.encoded, 0, null);

        } catch(FSException fe) {
            byte[] response = buildSignCmdResponse(context, fe.errorCode, state).encoded;
            doCallback(callback, response, fe.errorCode, fe.getMessage());
            return;
        } catch(Exception e) {
            // Any unexpected exception, for example one raised while building the TLV from missing
            // state, is reported as 99 with the exception's message.
            byte[] response = buildSignCmdResponse(context, 99, state).encoded;
            doCallback(callback, response, 99, e.getMessage());
            return;
        }
    }

    /** keyHandleから登録情報を読み込む。*/
    private UAuthKeyInfo loadRegistedInfo(final Context context, final SignCmdState state) {
        // Looks up the registration by the chosen handle's keyID in the storage loaded by execute.
        // An unregistered key gives null.
        return state.storage.contents.authKeyInfos.get(state.keyHandle.keyID);
    }

    /** 署名カウンターを格納する。*/
    private void saveRegistedInfo(final Context context, final SignCmdState state) throws FSException {
        if (state.authKeyInfo == null) {
            return;
        }
        // Storage is reloaded just before writing, so changes saved since execute's load are kept.
        // Only this key's entry is replaced.
        state.storage = new AuthntrStorage();
        state.storage.load(context, getStorageContentName());

        UAuthKeyInfo info = state.authKeyInfo;
        // The increment happens after signing. For example, a stored counter of 5 is signed as 5
        // and then saved as 6.
        info.signCounter = info.signCounter + 1;
        state.storage.contents.authKeyInfos.put(info.keyID, info);
        state.storage.save(context, getStorageContentName());
    }

    /** 署名を生成。*/
    private ByteArrayOutputStream signData(final Context context, final SignCmdState state) throws FSException {
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        // The key store is chosen by the storage content name. It signs signedData with the
        // handle's uAuthPriv and writes the signature into the buffer. A false result becomes
        // FSException 3009.
        boolean result = AuthKeyStoreFactory.create(context, getStorageContentName()).sign(context, state.keyHandle.uAuthPriv, state.signedData, signature);
        if (!result) {
            throw new FSException("IOException", "", 3009);
        }
        return signature;
    }

    /** TLVのuafv1SignedDataを作成。*/
    private ByteArrayOutputStream buildDataForSign(final SignCmdState state) {
        // Each field is written as an encodeInt tag, an encodeInt length and then the value bytes.
        // The order is AAID, assertion info, nonce, final challenge, transaction hash, key ID and
        // counter.
        ByteArrayOutputStream subContent = new ByteArrayOutputStream();
        try {

            /* Tag_AAID */
            byte[] aaid = state.metadata.aaid.getBytes(Charset.forName("UTF-8"));
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AAID.id));
            subContent.write(UnsignedUtil.encodeInt(aaid.length));
            subContent.write(aaid);

            /* Tag_ASSERTION_INFO */
            ByteArrayOutputStream infoTlv = buildAssertionInfoTlv(state);
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ASSERTION_INFO.id));
            subContent.write(UnsignedUtil.encodeInt(infoTlv.size()));
            subContent.write(infoTlv.toByteArray());

            //	Tag_AUTHENTICATOR_NONCE: Authenticatorが生成したnonce
            byte[] nonce = state.nonce.getBytes(Charset.forName("UTF-8"));
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_NONCE.id));
            subContent.write(UnsignedUtil.encodeInt(nonce.length));
            subContent.write(nonce);

            //	Tag_FINAL_CHALLENGE
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_FINAL_CHALLENGE.id));
            subContent.write(UnsignedUtil.encodeInt(state.request.finalChallengeBytes.length));
            subContent.write(state.request.finalChallengeBytes);

            //	Tag_TRANSACTION_CONTENT_HASH
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_TRANSACTION_CONTENT_HASH.id));
            // Only mode 2 carries the hash bytes. Every other mode writes the tag with length 0
            // and no value.
            if (state.transactionMode == 2) {
                subContent.write(UnsignedUtil.encodeInt(state.transactionHash.length));
                subContent.write(state.transactionHash);
            }
            else {
                subContent.write(UnsignedUtil.encodeInt(0));
            }

            // Tag_KEYID
            byte[] keyId = state.authKeyInfo.keyID.getBytes(Charset.forName("UTF-8"));
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYID.id));
            subContent.write(UnsignedUtil.encodeInt(keyId.length));
            subContent.write(keyId);

            /* Tag_COUNTERS: 署名カウンタ */
            byte[] counter = UnsignedUtil.encodeInt32(state.authKeyInfo.signCounter);
            subContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_COUNTERS.id));
            subContent.write(UnsignedUtil.encodeInt(counter.length));
            subContent.write(counter);
        } catch (IOException e) {
        }

        // The whole field sequence is wrapped in one TAG_UAFV1_SIGNED_DATA TLV whose length is
        // subContent.size(). These exact bytes are what signData signs.
        ByteArrayOutputStream fullContent = new ByteArrayOutputStream();
        try {
            /* TLVのuafv1SignedDataを作成。*/
            fullContent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_SIGNED_DATA.id));
            fullContent.write(UnsignedUtil.encodeInt(subContent.size()));
            fullContent.write(subContent.toByteArray());
        } catch (IOException e) {
        }
        return fullContent;
    }

    //AssertionInfoのTLVを作成。
    private ByteArrayOutputStream buildAssertionInfoTlv(final SignCmdState state) {
        // The content is the version written with encodeInt(1), then the transaction mode as a
        // single byte (1 or 2), then the algorithm written with encodeInt.
        ByteArrayOutputStream signAssertionInfo = new ByteArrayOutputStream();
        try {
            /* VERSION  */
            signAssertionInfo.write(UnsignedUtil.encodeInt(1));
            /* AUTHENTICATION_MODE 1 or 2 */
            signAssertionInfo.write((byte)state.transactionMode);
            /* SIGNATURE_ALGORITHM */
            signAssertionInfo.write(UnsignedUtil.encodeInt(state.metadata.authenticationAlgorithm));
        } catch (IOException ignored) {
        }
        return signAssertionInfo;
    }

    /*署名データと署名の連結。*/
    private ByteArrayOutputStream buildAuthAssertionTlv(SignCmdState state) {
        // The assertion is the signed-data TLV followed by a TAG_SIGNATURE TLV. Both are wrapped
        // in TAG_UAFV1_AUTH_ASSERTION.
        ByteArrayOutputStream authAssertionBuf = new ByteArrayOutputStream();
        try {
            authAssertionBuf.write(state.signedData);
            authAssertionBuf.write(UnsignedUtil.encodeInt(TagsEnum.TAG_SIGNATURE.id));
            authAssertionBuf.write(UnsignedUtil.encodeInt(state.signature.size()));
            authAssertionBuf.write(state.signature.toByteArray());
        } catch (IOException ignored) {
        }

        // Tagの付与。
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        try {
            encoded.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_AUTH_ASSERTION.id));
            encoded.write(UnsignedUtil.encodeInt(authAssertionBuf.size()));
            encoded.write(authAssertionBuf.toByteArray());
        } catch (IOException ignored) {
        }
        return encoded;
    }

    /** Responseのtagsを作成。*/
    private Map<Integer, Tag> buildSignTag(final Context context, final SignCmdState state, final int errorCode, final FSConfig config) {
        // Builds the response TLV and parses it back through SignResponse to get the tag map. The
        // status tag is always written with length 2. A parse failure is ignored, and obj.tags is
        // returned as SignResponse left it.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            /* Tag_STATUS_CODE(2byte)    */
            result.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            result.write(UnsignedUtil.encodeInt(2));
            result.write(UnsignedUtil.encodeInt(0));
            // Only a success adds the assertion. Error responses therefore never read signedData
            // or signature, which lets early failures call this with partly filled state.
            if (errorCode == 0) {
                /* Tag_AUTHENTICATOR_ASSERTION */
                ByteArrayOutputStream authAssertionTlv = buildAuthAssertionTlv(state);
                result.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                result.write(UnsignedUtil.encodeInt(authAssertionTlv.size()));
                result.write(authAssertionTlv.toByteArray());
            }
        } catch (IOException ignored) {
        }
              /* Extensionを付加(追加)*/
        if (config != null && config.mStatistics.mCollectScore) {
            // Extensions are appended inside the response TLV only when score collection is
            // enabled in config.
            SignResponse.writeExtensions(result, state.extensions);
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        try {
            encoded.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id));
            encoded.write(UnsignedUtil.encodeInt(result.size()));
            encoded.write(result.toByteArray());
        } catch (IOException e) {
        }
        SignResponse obj = new SignResponse();
        obj.encoded = encoded.toByteArray();
        try {
            obj.parseResponse(context);
        } catch (FSException ignored) {
        }
        return obj.tags;
    }


    /**
     * A failed config load leaves config null, which drops extensions but still builds the
     * response. The public status code comes from mapStatusCode(errorCode), and toBytes fills
     * response.encoded, which callers send on.
     */
    public SignResponse buildSignCmdResponse(final Context context, final int errorCode, final SignCmdState state) {
        FSConfig config = null;
        try {
            config = ConfigLoader.load(context);
        } catch (FSException ignored) {
        }
        SignResponse response = new SignResponse();
        response.tags = buildSignTag(context, state, errorCode, config);
        response.statusCode = mapStatusCode(errorCode);
        /* Extensionを付加*/
        if (config != null && config.mStatistics.mCollectScore) {
            if (state.extensions != null) {
                response.extensions = state.extensions;
            }
        }
        response.toBytes();
        return response;
    }

    /**
     * Logs at info level for code 0 and at error level otherwise. Any exception thrown by the
     * callback is caught here, so the flow that called doCallback continues.
     */
    protected void doCallback(ResponseCallback callback, byte[] encoded, int errorCode, String errorMsg) {
        StringBuilder responseLog = new StringBuilder();
        if (errorCode == 0) {
            Logger.i("SignCmdExecuter end response=" + responseLog.toString());
        } else {
            Logger.e("SignCmdExecuter end errorCode="+errorCode+" errorMsg="+errorMsg+" response="+responseLog.toString());
        }
        try {
            callback.onResult(encoded, errorCode, errorMsg);
        } catch (Exception e) {
        }
    }
}
