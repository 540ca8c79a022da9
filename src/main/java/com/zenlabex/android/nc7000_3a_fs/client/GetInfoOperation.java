/*
 * Runs the GetInfo request and hands its outcome to the caller's completion on the main thread.
 * start launches the sub-operation with a GetInfoOperationCallback. That callback, or start itself
 * if launching throws, calls finish. finish resets the client's SDK state to 0, logs the result
 * and posts a CompletionRunnable to the main looper. toMapList turns the returned authenticator
 * descriptions into plain maps for the completion.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.Authenticator;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSGetInfoCompletion;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GetInfo APIの処理クラス。
 */
public final class GetInfoOperation {

    /**
     * AuthenticatorInfo一覧をMap一覧にJSONを介して変換するラッパー。
     *
     * @param authenticators AuthenticatorInfo一覧
     * @return MapのArrayList
     */
    static List<Map<String, Object>> toMapList(List<AuthenticatorInfo> authenticators) {
        // 結果
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

        // マッパーを取得
        Gson jsonMapper = null;
        // Each item goes from AuthenticatorInfo to JSON to Authenticator, which keeps only the
        // fields both classes share by JSON name, then to JSON again and into a HashMap.
        try {
            // JSONマッパーを初期化
            jsonMapper = new Gson();

            // すべてのオーセンティケータに対して処理
            for(AuthenticatorInfo authenticator : authenticators){

                String infoText = jsonMapper.toJson(authenticator, AuthenticatorInfo.class);
                // AuthenticatorInfoのデータをJSONのデータとしてAuthenticatorにコピーする。
                Authenticator aAuthenticator = (Authenticator) jsonMapper.fromJson(infoText, Authenticator.class);

                // Mapにシリアライズ
                String text = jsonMapper.toJson(aAuthenticator, Authenticator.class);
                // Gson fills a raw HashMap with its default types, so JSON numbers come back as
                // Double and nested objects come back as maps.
                Map map = jsonMapper.fromJson(text, HashMap.class);
                Logger.i("auth -> map text:"+text);

                // 一覧に格納
                maps.add(map);
            }
        }catch(Exception e){
            // 空のリストを返す。
            maps = new ArrayList<Map<String, Object>>();
        }

        // All or nothing: any exception, including one from a null input list, discards the maps
        // built so far and yields an empty list.
        return maps;
    }

    /**
     * GetInfoからSDK呼び出し完了時に使用する共通的な終了処理。
     *
     * @param fsClient fsClient
     * @param completion 完了インターフェース
     * @param authenticators オーセンティケータ一覧
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     */
    final void finish(FSClientImpl fsClient, FSGetInfoCompletion completion, List<Map<String, Object>> authenticators, int errorCode, String errorMessage){
        // SDKの状態を戻す。
        fsClient.setSdkState(0);

        // デバッグログを出力する。
        {
            // The SDK state is reset and the log is written on the calling thread; only the
            // completion is posted to the main thread.
            if(errorCode == 0){
                Logger.i("GetInfoOp end");
            }else{
                Logger.e("GetInfoOp end errorCode="+errorCode+" errorMsg="+errorMessage);
            }
        }

        // UIスレッドハンドラ
        Handler handler = new Handler(Looper.getMainLooper());

        // コールバック
        Runnable callbackRunnable = new CompletionRunnable(this, completion, authenticators, errorCode, errorMessage);

        // UIスレッドでコールバックを実行する。
        handler.post(callbackRunnable);
    }

    /**
     * GetInfo APIを開始する。
     *
     * @param context コンテキスト
     * @param fsClient fsClient
     * @param parameter パラメータ
     * @param completion 完了インターフェース
     */
    public final void start(Context context, FSClientImpl fsClient, FSParameter parameter, FSGetInfoCompletion completion){
        // 例外発生時は失敗を通知する。
        try {
            {
                // デバッグログを出力する。
                Logger.i("GetInfoOp start");
            }

            // GetInfoを実行する。
            GetInfoSubOp getInfoSubOp = new GetInfoSubOp();
            // On success the result arrives later through GetInfoOperationCallback; finish runs here only
            // if getInfo throws synchronously.
            getInfoSubOp.getInfo(context, parameter, new GetInfoOperationCallback(this, fsClient, completion));
            return;
        }catch(Exception e){
            // 失敗を通知する。
            this.finish(fsClient, completion, null, 99, e.getMessage());
            // A synchronous failure is reported with code 99 and the exception message, through
            // the same finish path as asynchronous results.
            return;
        }
    }

}
