/*
 * Shares cookies between java.net HTTP connections and Android's WebView. Both get and put go
 * straight to the WebView cookie manager, using the full URI string as the key. get turns the
 * stored cookie string into a Cookie request header, and put copies each Set-Cookie and
 * Set-Cookie2 response value into WebView. getCookieStore is not supported and always throws.
 */
package jp.co.norrevia.jibunmain.net;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// WebView のクッキーを java.net のクッキー処理と共有する
public class WebViewCookieManager extends CookieManager {
    /**
     * Set once in the constructor to the app-wide WebView cookie manager; every read and write
     * below goes through it, so a cookie set by a WebView page is sent on java.net requests too.
     */
    private android.webkit.CookieManager webCookieManager;

    public WebViewCookieManager(CookieStore store, CookiePolicy policy) {
        super(null, policy);
        webCookieManager = android.webkit.CookieManager.getInstance();
    }

    public void clearCookies() {
        webCookieManager.removeAllCookie();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        String profile = uri.toString();
        Map<String, List<String>> cookieHeader = new HashMap<>();
        // When WebView holds no cookie for this URI, the returned map is empty rather than null,
        // so the caller adds no Cookie header.
        String cookie  = webCookieManager.getCookie(profile);
        if (cookie != null) {
            cookieHeader.put("Cookie",
                Arrays.asList(cookie));
        }
        return cookieHeader;
    }

    @Override
    public CookieStore getCookieStore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        if (uri == null || responseHeaders == null) {
            return;
        }
        String profile = uri.toString();
        for (String key: responseHeaders.keySet()) {
            if (key != null && (
                key.equalsIgnoreCase("Set-Cookie2") ||
                key.equalsIgnoreCase("Set-Cookie"))) {
                for (String value : responseHeaders.get(key)) {
                    webCookieManager.setCookie(profile, value);
                }
            }
        }
    }
}
