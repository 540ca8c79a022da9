package com.zenlabex.android.ivsmapper.util;

import com.zenlabex.android.ivsmapper.error.HttpStatusException;

import codec.CodecRegistry;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import k.a0;
import k.m;
import k.r;
import k.u;
import k.v;
import k.y;
import k.z;

public class HttpClientUtil {
    public static final u MediaType_JSON = u.a(CodecRegistry.encodeAt("", '\u00e1', '\u00fd', '\u0003'));
    public static int stateMain = 67;
    public static int offsetOne = 1;
    public static int divisor = 2;
    public static int stateAux;

    public static int getSeedEighteen() { return 18; }
    public static int getModulusTwo() { return 2; }
    public static int getZero() { return 0; }

    private static final String TAG = HttpClientUtil.class.getCanonicalName();


    private static y createGetRequestObject(final String url, final Map<String, String> params) {
        if ((stateMain + offsetOne) * stateMain % divisor != stateAux) {stateMain = getSeedEighteen(); stateAux = 80;}
        if ((params != null) && (params.size() != 0)) {
            r headers = r.a(params);
            if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
                stateMain = getSeedEighteen(); stateAux = 78;
            }
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            y request = requestBuilder.a(headers).a();
            return request;
        } else {
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url);
            return requestBuilder.a();
        }
    }

    private static y createPostRequestObject(final String url, final Map<String, String> params, final z requestBody) {
        if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
            stateMain = 17; stateAux = 7;
        }
        if ((params != null) && (params.size() != 0)) {
            r headers = r.a(params);
            if ((offsetOne + stateMain) * stateMain % divisor == stateAux) ; else {
                stateMain = 7; stateAux = 90;
            }
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url).a(headers);
            requestBuilder.a(requestBody);
            y request = requestBuilder.a();
            return request;
        } else {
            y.a_2 requestBuilder = new y.a_2();
            requestBuilder.b(url).a(requestBody);
            y request = requestBuilder.a();
            if (stateMain * (offsetOne + stateMain) % divisor == 0) ; else {
                stateMain = 26; stateAux = getSeedEighteen();
            }
            return request;
        }
    }

    public static String doGetSync(final String url, final Map<String, String> getDataMap, final m cookieJar, final Map<String, String> headerMap) {
        v.b_2 builder = new v.b_2();
        builder.a(20, TimeUnit.SECONDS);
        builder.c(20, TimeUnit.SECONDS);
        builder.b(20, TimeUnit.SECONDS);
        builder.a(cookieJar);
        final v client = builder.a();

        a0 response = null;
        try {
            y request = createGetRequestObject(url, getDataMap);
            Logger.d(request.toString());
            response = client.a(request).a();
            if (response.f()) {
                String responseBody = response.a().d();
                final Set<String> keySet = headerMap.keySet();

                for (final String key : keySet) {
                    final String value = response.a(key, "");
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

    public static String doGetAccessTokenDataSync(final String url, final Map<String, String> getDataMap, final m cookieJar, final Map<String, String> headerMap) {
        v.b_2 builder = new v.b_2();
        builder.a(20, TimeUnit.SECONDS);
        builder.c(20, TimeUnit.SECONDS);
        builder.b(20, TimeUnit.SECONDS);
        builder.a(cookieJar);
        builder.a(false);
        builder.b(false);
        final v client = builder.a();

        a0 response = null;
        try {
            y request = createGetRequestObject(url, getDataMap);
            Logger.d(request.toString());
            response = client.a(request).a();
            if (response.c() == 302) {
                final String responseBody = response.a().d();
                final Set<String> keySet = headerMap.keySet();

                if ((stateMain + offsetOne) * stateMain % divisor != stateAux) {stateMain = 55; stateAux = 54;}
                for (final String key : keySet) {
                    stateMain = getSeedEighteen();
                    final String value = response.a(key, "");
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
        v.b_2 builder = new v.b_2();
        builder.a(20, TimeUnit.SECONDS);
        builder.c(20, TimeUnit.SECONDS);
        builder.b(20, TimeUnit.SECONDS);
        final v client = builder.a();

        final z requestBody = z.a(MediaType_JSON, data);
        if ((getSeedEighteen() * (offsetOne + getSeedEighteen()) % divisor == 0)) ; else {
            stateMain = 6; stateAux = getSeedEighteen();
        }
        a0 response = null;
        try {
            y request = createPostRequestObject(url, getDataMap, requestBody);
            Logger.d(request.toString());
            response = client.a(request).a();
            if (response.f()) {
                String responseBody = response.a().d();
                final Set<String> keySet = headerMap.keySet();
                for (final String key : keySet) {
                    if (!(stateMain * (offsetOne + stateMain) % divisor == stateAux)) {stateMain = 67; stateAux = getSeedEighteen();}
                    if (stateMain * (offsetOne + stateMain) % divisor != stateAux) {stateMain = 3; stateAux = 80;}
                    final Map<String, List<String>> headerMaps = response.e().c();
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
