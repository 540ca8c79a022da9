/*
 * Decides whether a facet ID may use a given endpoint, reporting 0 for a match or a non-zero code
 * with a message otherwise. verifyFacet accepts an empty, identical or same-origin endpoint and
 * rejects a non-https one. Otherwise it checks a cached trusted facet list for that endpoint, or
 * downloads the list. The download returns through FacetFetchCallback into loadFacets, which
 * parses the JSON, replaces the cache and calls verifyAgainstCache. The cache holds one list and
 * its endpoint, shared by all callers and guarded by synchronized blocks on one shared lock
 * object. Callbacks from the cache check run while that lock is held.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TrustedFacetList;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TrustedFacets;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.HttpService;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Facet Lists（ここでは単一のFacet IDのみ）の検証を行う機能を提供するクラス。
 */
final class FacetVerifier {

    /** キャッシュ */
    private static List<TrustedFacets> cachedFacets = null;
    /**
     * The endpoint whose list is in cachedFacets; only a full string match with the requested
     * endpoint reuses the cache.
     */
    private static String cachedEndpoint = "";

    /**
     * facetIdがキャッシュに存在するかを判定する。
     *
     * @param context コンテキスト
     * @param facetId Facet ID
     * @param callback コールバック
     */
    private static void verifyAgainstCache(Context context, String facetId, FacetVerificationCallback callback) {
        // ロックを取得する。
        synchronized("") {
            // No list has been loaded yet, which counts as a mismatch with code 1001.
            if (cachedFacets == null) {
                // Facet Listsがない場合、ミスマッチとする。
                try {
                    callback.onResult(1001, context.getResources().getString(R.string.FS_EMSG_01524, facetId));
                } catch (Exception e) {
                    // 何もしない。
                }
                return;
            }

            // 各要素ごとに処理する。
            URI uri = URI.create(facetId);
            // Only entries whose version is exactly 1.0 are searched; null entries and other
            // versions are skipped.
            for (TrustedFacets device : cachedFacets) {
                // バージョンを確認する。
                if(device == null || device.getVersion() == null || ! device.getVersion().getMajor().equals(1) || ! device.getVersion().getMinor().equals(0)){
                    // バージョンが1.0でない場合、次の要素へ進む。
                    continue;
                }

                // Facet IDごとに処理する。
                for (String authenticatorFacet : device.getIds()) {
                    // An https facet ID matches a listed entry by origin, which requires that
                    // entry to be https; any other facet ID must equal the entry exactly.
                    if(uri.getScheme().equals("https")) {
                        // Facet IDとFacet Listsのoriginが一致した場合、true
                        if (isSameOrigin(facetId, authenticatorFacet)) {
                            try {
                                callback.onResult(0, null);
                            } catch (Exception e) {
                                // 何もしない。
                            }
                            return;
                        }
                    }else{
                        // Facet IDとFacet Listsが完全一致した場合、true
                        if (authenticatorFacet.equals(facetId)) {
                            try {
                                callback.onResult(0, null);
                            } catch (Exception e) {
                                // 何もしない。
                            }
                            return;
                        }
                    }
                }
            }

            // 取得したFacet Listに存在しない場合ミスマッチとする
            try {
                // Reached after every 1.0 entry was searched without a match.
                callback.onResult(1001, context.getResources().getString(R.string.FS_EMSG_01524, facetId));
            } catch (Exception e) {
                // 何もしない。
            }
            return;
        }
    }

    /**
     * Facet Lists（ここでは単一のFacet IDのみ）の検証を行う。
     *
     * @param context コンテキスト
     * @param facetId Facet ID
     * @param endpointUrl エンドポイントURL
     * @param callback コールバック
     */
    public static void verifyFacet(Context context, String facetId, String endpointUrl, FacetVerificationCallback callback) {
        // エンドポイントが空、Facet IDと同一、またはorigin(scheme, host, port)が一致している場合、成功とする。
        if(endpointUrl != null && ! endpointUrl.isEmpty() && ! endpointUrl.equals(facetId) ? isSameOrigin(endpointUrl, facetId) : true) {
            // 成功をコールバックし終了
            try {
                // Reached without any network use when the endpoint is null, empty, equal to the
                // facet ID, or shares its https origin; a null endpoint never gets to the URI
                // parsing below.
                callback.onResult(0, null);
            } catch (Exception e) {
            }
            return;
        }

        // エンドポイントのスキームがHTTPSかどうかを判定する。
        if(! "https".equals(URI.create(endpointUrl).getScheme())){
            // HTTPSでない場合、コールバックしてから終了する。
            try {
                // A non-https endpoint is refused with 1001 before any cache lookup or download.
                callback.onResult(1001, context.getResources().getString(R.string.FS_EMSG_01523, endpointUrl, facetId));
            } catch (Exception e) {
            }
            return;
        }

        // キャッシュに存在する場合、キャッシュの中からFacet IDが存在するかを判定する。
        synchronized("") {
            // A cache hit needs the same endpoint string and a loaded list; otherwise the list is
            // fetched again and replaces the cache.
            if (endpointUrl.equals(cachedEndpoint) && cachedFacets != null) {
                // キャッシュの中からFacet IDが存在するかを判定する。
                verifyAgainstCache(context, facetId, callback);
                return;
            }
        }

        // HTTPSリクエストを送信する。
        new HttpService().download(context, endpointUrl, new FacetFetchCallback(callback, context, facetId, endpointUrl));
    }

    /**
     * テキストを解析して、FacetListsを読み込み、キャッシュに保存する。
     *
     * @param context コンテキスト
     * @param text HTTPレスポンスから取得したFacetList(JSON)
     * @param facetId Facet ID
     * @param endpointUrl エンドポイントURL
     * @param callback コールバック
     */
    public static void loadFacets(Context context, String text, String facetId, String endpointUrl, FacetVerificationCallback callback){
        // 指定されたテキストをJSONとして解析する。
        Gson jsonMapper = new Gson();
        List<TrustedFacets> devices = null;

        try {
            // Only a parse error from the mapper is caught; an empty body parses to null and is
            // reported as a parse error below.
            TrustedFacetList authSet = jsonMapper.fromJson(text, TrustedFacetList.class);
            // A parsed object whose trusted facet list is absent also leaves devices null.
            devices = authSet == null ? null : authSet.getTrustedFacets();
        } catch (JsonSyntaxException e) {
            // JSON形式が不正な場合、例外を無視する。
        }

        if (devices == null) {
            // 解析できない場合、コールバックして終了する。
            try {
                // Parse failures use code 4002, and the message embeds the raw response text.
                callback.onResult(4002, context.getResources().getString(R.string.FS_EMSG_04004
                        ,text));

            } catch (Exception e) {
                // 不用処理
            }
            return;
        }

        // キャッシュ保存
        synchronized(""){
            // The cache is replaced only after a successful parse, so a bad response keeps the
            // previous list and endpoint.
            cachedFacets      = devices;
            cachedEndpoint = endpointUrl;

            // コールバックを実行する。
            if(callback != null) {
                // コールバックが存在する場合
                verifyAgainstCache(context, facetId, callback);
            }
        }
    }

    /**
     * 2つのURLのoriginが一致するかを判定する。
     *
     * @param url URL
     * @param uri 比較対象のURL(HTTPSのみ一致とする)
     * @return true：一致、false：不一致
     */
    private static boolean isSameOrigin(String url, String uri) {
        // プロトコル、ホスト、ポートがすべて同一の場合、originが一致とする。
        try{
            URL url1 = new URL(url);
            URL url2 = new URL(uri);

            // Only the second URL must use https; when both are https the protocols are compared
            // too, so an http first URL never matches.
            if(! url2.getProtocol().equals("https")){
                return false;
            }else{
                // A missing port (-1) is replaced by the protocol default, for example 443 for
                // https, so an explicit :443 and no port compare equal.
                int port1 = url1.getPort() == -1 ? url1.getDefaultPort() : url1.getPort();
                int port2 = url2.getPort() == -1 ? url2.getDefaultPort() : url2.getPort();

                // 一致する場合、true
                if(url1.getProtocol().equals(url2.getProtocol()) && url1.getHost().equals(url2.getHost()) && port1 == port2){
                    return true;
                }
            }
        }catch(MalformedURLException exc){
            return false;
        }
        return false;
    }

}
