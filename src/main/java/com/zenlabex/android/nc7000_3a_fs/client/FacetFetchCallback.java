/*
 * Receives the downloaded trusted facet list for one verification request and carries it on. A
 * failed download passes its code and message straight to the verification callback. A successful
 * one hands the body to FacetVerifier.loadFacets, which parses, caches and checks it.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;


/**
 * HTTPSリクエスト結果を受け取るコールバック。
 *
 */
final class FacetFetchCallback implements com.zenlabex.android.nc7000_3a_fs.common.DownloadCallback {

    private FacetVerificationCallback callback;
    private Context context;
    private String facetId;
    private String endpointUrl;

    /**
     * コンストラクタ(非公開)。
     *
     * @param callback コールバック
     * @param context コンテキスト
     * @param facetId Facet ID
     * @param endpointUrl endpointURL
     */
    FacetFetchCallback(FacetVerificationCallback callback, Context context, String facetId, String endpointUrl){
        this.callback = callback;
        this.context = context;
        this.facetId = facetId;
        this.endpointUrl = endpointUrl;
    }

    @Override
    public final void onResult(String text, int resultCode, String message) {
        // 結果コードを判定する。
        if(resultCode != 0) {
            // エラーの場合
            try {
                // Exceptions thrown by the caller's callback are swallowed, so they cannot escape
                // the download path.
                callback.onResult(resultCode, message);
            } catch (Exception e) {
                // 不用処理
            }
            return;
        }

        // 取得に成功した場合

        // Facet Listを解析し、キャッシュを保存する。
        FacetVerifier.loadFacets(this.context, text, this.facetId, this.endpointUrl, this.callback);
    }

}
