/*
 * Answers a GetInfo request by asking one authenticator, or every registered authenticator, for
 * its information and returning the collected entries as JSON. complete(Context) validates the
 * request, initState picks the range of list positions to visit, and fetchNextInfo sends one
 * GetInfo command at a time. Each result goes through handleInfoResult, which parses it, fills in
 * default texts, stores it and then calls fetchNextInfo for the next position. The fields
 * currentIndex, authenticatorCount and authenticators hold the progress of one run. Any error ends
 * the run early and returns the entries collected so far.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoResponse;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;

import java.util.ArrayList;

/**
 * getInfoのRequest処理を担うハンドラ
 */
public class GetInfoHandler extends RequestValidator {

    /** 当該操作の情報取得対象モード */
    public InfoMode mode;

    /**
     * Position in ASM.authntrs of the authenticator being queried, not its authenticator index;
     * handleInfoResult advances it after each successful result.
     */
    private int currentIndex;

    /**
     * Exclusive upper bound on currentIndex; the run ends when currentIndex reaches it, or at once
     * when it is 0.
     */
    private int authenticatorCount;

    /**
     * Results collected so far; recreated by initState, so a second run on the same handler starts
     * empty.
     */
    private ArrayList<AuthenticatorInfo> authenticators;

    /**
     * コンストラクタ
     *
     * @param request
     *            リクエストフレーム
     * @param mCallback
     *            リクエスト完了後に呼び出すコールバック
     */
    public GetInfoHandler(ASMRequest request, ASMCallBack mCallback) {
        super(request, mCallback);
    }

    /**
     * コマンドを実行し、エンコード済みの認証器情報を取得する。
     *
     * @param context
     *            コンテキスト
     * @param requestData
     *            コマンドリクエスト
     * @return コマンドレスポンス内のauthenticatorInfo
     */
    private AuthenticatorInfo fetchAuthenticatorInfo(Context context,
            byte[] requestData) throws FSException {

        // The raw bytes returned by the authenticator are handed to GetInfoResponse, which parses
        // out statusCode and authenticatorInfo.
        GetInfoResponse getInfoResp = new GetInfoResponse();
        getInfoResp.response = requestData;
        getInfoResp.parseResponse(context);

        // A non-zero authenticator status yields null, which handleInfoResult turns into an
        // FSException with code 2003.
        if (getInfoResp.statusCode != 0) {
            return null;
        }
        // Defaults are applied only to successfully parsed responses, so authenticatorInfo is
        // expected to be set here.
        applyDefaults(context, getInfoResp);
        return getInfoResp.authenticatorInfo;
    }

    /**
     * title、description、iconが空の場合にデフォルト値を使用する
     * @param context
     *            コンテキスト
     * @param getInfoResp
     *            コマンドレスポンス
     */
    private void applyDefaults(Context context, GetInfoResponse getInfoResp) {
        // The default title and description are formatted with the index parsed from the response,
        // before handleInfoResult overwrites it with the entry's index.
        String defTitle = context.getString(R.string.FS_CL_DFT_TITLE,
                getInfoResp.authenticatorInfo.authenticatorIndex);
        String defDesc = context.getString(R.string.FS_CL_DFT_DESC,
                getInfoResp.authenticatorInfo.authenticatorIndex);
        String defIcon = context.getString(R.string.FS_CL_DFT_ICON);
        // Only null fields are replaced; an empty string from the authenticator is kept as is.
        if (getInfoResp.authenticatorInfo.title == null) {
            getInfoResp.authenticatorInfo.title = defTitle;
        }

        if (getInfoResp.authenticatorInfo.description == null) {
            getInfoResp.authenticatorInfo.description = defDesc;
        }

        if (getInfoResp.authenticatorInfo.icon == null) {
            getInfoResp.authenticatorInfo.icon = defIcon;
        }
    }

    /**
     * 情報取得結果コールバック
     *
     * @param context
     *            コンテキスト
     * @param requestData
     *            レスポンスデータ
     * @param errorCode
     *            エラーコード
     * @param errorMsg
     *            エラーメッセージ
     */
    private void handleInfoResult(Context context, byte[] requestData,
            int errorCode, String errorMsg) {

        // A transport-level error stops the whole run, so the response carries the entries
        // gathered before this authenticator.
        if (errorCode != 0) {
            complete(buildResponse(authenticators, errorCode), errorCode,
                    errorMsg);
            return;
        }
        try {
            AuthenticatorInfo ret = fetchAuthenticatorInfo(context,
                    requestData);
            if (ret != null) {
                // 認証器エントリを検索
                ASM.AuthntrEntry authntr = ASM.getInstance(
                        context).findAuthntrByIndex(currentIndex);
                // 正常に取得した場合
                // 認証器インデックスをセット
                ret.authenticatorIndex = authntr.index;
                // The entry's own index replaces the parsed one, so the reported index matches the
                // ASM registry.
                authenticators.add(ret);
            } else {
                // Raised here so that a bad status takes the same catch path as parse failures and
                // ends the run with code 2003.
                throw new FSException("IOException",
                        context.getString(R.string.FS_EMSG_02011),
                        2003);
            }
            // 次の認証器のgetInfoを実行
            currentIndex++;
            // Each result starts the next request, so authenticators are queried one after another
            // and never in parallel.
            fetchNextInfo(context);
        } catch (FSException e) {
            // The errorCode carried by the exception becomes both the callback code and the mapped
            // statusCode.
            complete(buildResponse(authenticators, e.errorCode), e.errorCode,
                    e.getMessage());
            return;
        }

    }

    private void complete(ASMResponse response, int errorCode, String errorMessage) {
        if (errorCode != 0) {
            Logger.e("GetInfoHandler end errorCode=" + errorCode
                    + "errorMsg=" + errorMessage);
        }
        // The response is serialized as GetInfoOut, so callers receive the full GetInfoOut field
        // set in the JSON.
        Gson mapper = new Gson();
        try {
            // Exceptions thrown by the callback are caught and discarded, so they do not reach the
            // authenticator's result path.
            callback.onCompletion(
                    mapper.toJson(response, GetInfoOut.class),
                    errorCode, errorMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the visiting range; in single mode only one position is visited, in all mode every
     * entry from 0 to size-1.
     */
    private void initState(Context context) {
        ASM asm = ASM.getInstance(context);
        // In single mode the target index comes from the "com.zenlabex.fs.asm_authntrindex" extension
        // and defaults to 0 when that extension is absent.
        if (mode != InfoMode.GetInfoModeAll) {
            // 指定された認証器インデックスエントリの検索
            Extension authntrIndexExt = ASMRequest.findExt(request.exts,
                    "com.zenlabex.fs.asm_authntrindex");
            // Without the extension, index 0 is the target.
            int authntrIndex = 0;
            if (authntrIndexExt != null) {
                authntrIndex = TLVUtils.convBase642Int(authntrIndexExt
                        .getData());
            }
            // Example: if the extension decodes to 5 and the entry at position 2 has index 5,
            // currentIndex becomes 2 and authenticatorCount 3, so only position 2 is queried. If
            // no entry matches, authenticatorCount stays 0 and the run completes at once with an
            // empty list.
            for (int i = 0; i < asm.authntrs.size(); i++) {
                if (asm.authntrs.get(i).index == authntrIndex) {
                    currentIndex = i;
                    // 見つかった認証器のみを処理対象とする
                    authenticatorCount = i + 1;
                    break;
                }
            }
        } else {
            // Example: with three entries, positions 0, 1 and 2 are queried, then currentIndex
            // reaches 3 and the run completes.
            currentIndex = 0;
            authenticatorCount = asm.authntrs.size();
        }
        authenticators = new ArrayList<AuthenticatorInfo>();
    }

    private void fetchNextInfo(final Context context) {
        // End condition of the chain; success is reported with code 0 and every collected entry.
        if (authenticatorCount == 0 || authenticatorCount <= currentIndex) {
            // すべての認証器のgetInfo完了
            complete(buildResponse(authenticators, 0),
                    0, null);
        } else {
            // 未処理の認証器がある場合再帰呼び出し
            ASM asm = ASM.getInstance(context);
            // currentIndex is used as a list position here, matching how initState set it.
            ASM.AuthntrEntry authntr = asm.authntrs.get(currentIndex);
            byte[] requestData = createRequestData();
            // The callback closes over context, so handleInfoResult can keep using it for the next
            // authenticator.
            authntr.authenticator.getInfo(context, requestData, new ResponseCallback() {

                @Override
                public void onResult(byte[] responseData, int errorCode,
                        String errorMsg) {
                    handleInfoResult(context, responseData, errorCode, errorMsg);
                }

            });
        }

    }

    /**
     * GetInfoレスポンスを構築する
     *
     * @param results
     *            処理結果配列
     * @return ASMレスポンス
     */
    GetInfoOut buildResponse(ArrayList<AuthenticatorInfo> results,
            int errorCode) {
        // statusCode comes from mapping the API error code through mapApiCodeToStatus, so 0 and
        // the error codes used above both pass through it.
        GetInfoOut response = new GetInfoOut();
        response.statusCode = mapApiCodeToStatus(errorCode);
        // The reply starts from the request's own extensions, minus the title, description and
        // icon ids removed below.
        response.exts = request.exts;

        // ASM用処理済み拡張領域除去
        response.exts = filterOutExtensions(response.exts,
                "com.zenlabex.fs.authntr_title");
        response.exts = filterOutExtensions(response.exts,
                "com.zenlabex.fs.authntr_description");
        response.exts = filterOutExtensions(response.exts,
                "com.zenlabex.fs.authntr_icon");

        // An empty extension list is set to null, which Gson leaves out of the JSON by default.
        if (response.exts.isEmpty()) {
            response.exts = null;
        }

        ArrayList<AuthenticatorInfo> withoutExts = new ArrayList<AuthenticatorInfo>();
        // The entries are copied into a new list, so later additions to authenticators do not
        // change this response.
        for (int i = 0; i < results.size(); i++) {
            AuthenticatorInfo info = results.get(i);
            withoutExts.add(info);
        }
        response.responseData.authenticators = withoutExts;
        return response;
    }

    @Override
    public void complete(Context context) throws FSException {
        Logger.i("GetInfoHandler start requestType=" + request.requestType + " authenticatorIndex=" + request.authenticatorIndex);

        // 受け取ったJsonをASMRequestに変換済みであるため、リクエストフレーム検証
        validateRequest(context, request);

        // 最初に処理すべき認証器の特定
        initState(context);

        // 最初の認証器のgetInfo実行
        fetchNextInfo(context);
    }

    /**
     * Every authenticator receives the same encoded GetInfoCommand; no per-authenticator field is
     * set on it.
     */
    public byte[] createRequestData() {
        GetInfoCommand cmd = new GetInfoCommand();
        return cmd.encode();
    }

    /**
     * ASMRequest(GetInfo)検証処理
     *
     * @param context
     *            コンテキスト
     * @param request
     *            リクエストフレーム
     * @throws FSException
     *             API例外
     */
    void validateRequest(Context context, ASMRequest request)
            throws FSException {
        // The request type must be GetInfo; extensions are then checked by the shared validator.
        validateRequestType(context, request,
                ASMRequestType.GetInfo.toString());
        validateExtensions(context, request);
    }

}
