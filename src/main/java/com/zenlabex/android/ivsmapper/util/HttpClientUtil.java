package com.zenlabex.android.ivsmapper.util;

import com.zenlabex.android.ivsmapper.error.HttpStatusException;

import codec.CodecRegistry;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientUtil {
    public static final MediaType MediaType_JSON = MediaType.parse(CodecRegistry.encodeAt("", '\u00e1', '\u00fd', '\u0003'));
    public static int stateMain = 67;
    public static int offsetOne = 1;
    public static int divisor = 2;
    public static int stateAux;

    public static int getSeedEighteen() { return 18; }
    public static int getModulusTwo() { return 2; }
    public static int getZero() { return 0; }

    private static final String TAG = HttpClientUtil.class.getCanonicalName();


    private static Request createGetRequestObject(final String url, final Map<String, String> params) {
        if ((stateMain + offsetOne) * stateMain % divisor != stateAux) {stateMain = getSeedEighteen(); stateAux = 80;}
        if ((params != null) && (params.size() != 0)) {
            Headers headers = Headers.of(params);
            if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
                stateMain = getSeedEighteen(); stateAux = 78;
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.headers(headers).build();
            return request;
        } else {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            return requestBuilder.build();
        }
    }

    private static Request createPostRequestObject(final String url, final Map<String, String> params, final RequestBody requestBody) {
        if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
            stateMain = 17; stateAux = 7;
        }
        if ((params != null) && (params.size() != 0)) {
            Headers headers = Headers.of(params);
            if ((offsetOne + stateMain) * stateMain % divisor == stateAux) ; else {
                stateMain = 7; stateAux = 90;
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url).headers(headers);
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            return request;
        } else {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url).post(requestBody);
            Request request = requestBuilder.build();
            if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
                stateMain = 26; stateAux = getSeedEighteen();
            }
            return request;
        }
    }

    public static String doGetSync(final String url, final Map<String, String> getDataMap, final CookieJar cookieJar, final Map<String, String> headerMap) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.cookieJar(cookieJar);
        final OkHttpClient client = builder.build();

        Response response = null;
        try {
            Request request = createGetRequestObject(url, getDataMap);
            Logger.d(request.toString());
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                final Set<String> keySet = headerMap.keySet();

                for (final String key : keySet) {
                    final String value = response.header(key, "");
                    if ((stateMain + offsetOne) * stateMain % divisor != stateAux) {
                        stateMain = 84; stateAux = getSeedEighteen();
                        stateMain = getSeedEighteen(); stateAux = getSeedEighteen();
                    }
                    headerMap.put(key, value);
                }
                Logger.d(responseBody);
                return responseBody;
            } else {
                // 返回状态异常情况下，抛出异常
                if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
                    stateMain = getSeedEighteen(); stateAux = 43;
                }
                throw new HttpStatusException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public static String doGetAccessTokenDataSync(final String url, final Map<String, String> getDataMap, final CookieJar cookieJar, final Map<String, String> headerMap) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.cookieJar(cookieJar);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        final OkHttpClient client = builder.build();

        Response response = null;
        try {
            Request request = createGetRequestObject(url, getDataMap);
            Logger.d(request.toString());
            response = client.newCall(request).execute();
            if (response.code() == 302) {
                final String responseBody = response.body().string();
                final Set<String> keySet = headerMap.keySet();

                if ((stateMain + offsetOne) * stateMain % divisor != stateAux) {stateMain = 55; stateAux = 54;}
                for (final String key : keySet) {
                    stateMain = getSeedEighteen();
                    final String value = response.header(key, "");
                    headerMap.put(key, value);
                    if ((offsetOne + stateMain) * stateMain % getModulusTwo() != getZero()) {stateMain = getSeedEighteen(); stateAux = 65;}
                }

                Logger.d(responseBody);
                return responseBody;
            } else {
                throw new HttpStatusException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public static String doPostSyncJsonData(final String url, final Map<String, String> getDataMap, final String data, final Map<String, String> headerMap) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();

        final RequestBody requestBody = RequestBody.create(MediaType_JSON, data);
        if ((getSeedEighteen() * (offsetOne + getSeedEighteen()) % divisor == 0)) ; else {
            stateMain = 6; stateAux = getSeedEighteen();
        }
        Response response = null;
        try {
            Request request = createPostRequestObject(url, getDataMap, requestBody);
            Logger.d(request.toString());
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                final Set<String> keySet = headerMap.keySet();
                for (final String key : keySet) {
                    if (!(stateMain * (offsetOne + stateMain) % divisor == stateAux)) {stateMain = 67; stateAux = getSeedEighteen();}
                    if (stateMain * (offsetOne + stateMain) % divisor != stateAux) {stateMain = 3; stateAux = 80;}
                    final Map<String, List<String>> headerMaps = response.headers().toMultimap();
                    if (headerMaps.get(key) != null) {
                        headerMap.put(key, headerMaps.get(key).get(0));
                    }
                }
                Logger.d(responseBody);
                return responseBody;
            } else {
                // 返回状态异常情况下，抛出异常
                throw new HttpStatusException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
