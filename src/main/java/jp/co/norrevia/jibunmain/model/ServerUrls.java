package jp.co.norrevia.jibunmain.model;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The table id -> URL (or text) of the bank's server. Every id has a distinct, stable URL under the
 * server's base URL, <base>/u/<id>; the base URL is the one setting BASE_URL_PROPERTY (a system
 * property, default DEFAULT_BASE_URL). The OCR SOAP ids 229-231 and 249 lie under the SOAP
 * namespace 228 (<base>/soap). The optional page URLs (OPTIONAL_IDS: the lock settings' outside
 * pages 7 and 8, the redirect 29, the wallet pages 94, 96 and 98) have none until a reply gives
 * them. Replies may replace entries (send, navigate); a value stored as null stays null. The CSV of
 * a currency and time period lies at <url of id>/<currency>/<page>.csv.
 * The second int of the getters is the variant; the table keeps one variant per id.
 */
public class ServerUrls {
    public static final String BASE_URL_PROPERTY = "jibunmain.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080";
    // The CSV page codes, one per time period of ItemList.TIME_PERIODS.
    public static final List<Integer> PAGE_CODES = Collections.unmodifiableList(Arrays.asList(0, 1, 2, 3, 4, 5));

    private static final int SOAP_NAMESPACE = 228;
    private static final List<Integer> SOAP_IDS = Arrays.asList(229, 230, 231, 249);
    private static final List<Integer> OPTIONAL_IDS = Arrays.asList(7, 8, 29, 94, 96, 98);

    private final String baseUrl;
    private final HashMap<Integer, String> table = new HashMap<>();
    private final ArrayList<String> loginCrnUrls = new ArrayList<>();
    private final ArrayList<String> faceCertifyUrls = new ArrayList<>();
    private final ArrayList<String> remindSkipUrls = new ArrayList<>();
    private byte noticeState;

    public ServerUrls() {
        DebugLog.logEnter();
        this.baseUrl = getBaseUrl();
    }

    public static String getBaseUrl() {
        String value = System.getProperty(BASE_URL_PROPERTY);
        if (value == null || value.isEmpty()) {
            value = DEFAULT_BASE_URL;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String get(int id) {
        if (table.containsKey(id)) {
            return table.get(id);
        }
        if (OPTIONAL_IDS.contains(id)) {
            return null;
        }
        if (id == SOAP_NAMESPACE) {
            return baseUrl + "/soap";
        }
        if (SOAP_IDS.contains(id)) {
            return baseUrl + "/soap/" + id;
        }
        return baseUrl + "/u/" + id;
    }

    // Replaces the entry of id (a reply's URL, e.g. 28 the SSO return URL).
    public void send(int id, int variant, String value) {
        table.put(id, value);
    }

    // Stores the redirect target of the last reply in id (29); null clears it.
    public void navigate(int id, int variant, String url) {
        table.put(id, url);
    }

    public String getUrl(int id) {
        return get(id);
    }

    public String getUrl(int id, int variant) {
        return get(id);
    }

    public String getUrl(int id, String kind) {
        String url = get(id);
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "kind=" + kind;
    }

    public String getMessageWithParam(int id, String kind) {
        return getUrl(id, kind);
    }

    public String getValue(int id, String kind) {
        return getUrl(id, kind);
    }

    public String getString(int id) {
        return get(id);
    }

    public String getString(int id, int variant) {
        return get(id);
    }

    public String getMessage(int id) {
        return get(id);
    }

    public String getMessage(int id, int variant) {
        return get(id);
    }

    public String getValue(int id, int variant) {
        return get(id);
    }

    public String getText(int id, int variant) {
        return get(id);
    }

    public String getConfigValue(int id) {
        return get(id);
    }

    public String selectPage(int id) {
        return get(id);
    }

    public String setPage(int id, int variant) {
        return get(id);
    }

    public String getLinkUrl(int id, int variant) {
        return get(id);
    }

    public String getLinkValue(int id) {
        return get(id);
    }

    public String getLinkText(int id) {
        return get(id);
    }

    public String getPageUrl(int id) {
        return get(id);
    }

    public String getPageUrl(int id, int variant) {
        return get(id);
    }

    public String getTermsUrl(int id) {
        return get(id);
    }

    public String getTextByCode(int id) {
        return get(id);
    }

    public String getTransition(int id) {
        return get(id);
    }

    public String getStatus(int id, int variant) {
        return get(id);
    }

    public String getStage(int id, int variant) {
        return get(id);
    }

    public String getSetting(int id, int variant) {
        return get(id);
    }

    public String getMenuEntry(int id, int variant) {
        return get(id);
    }

    public String getWebViewUrl(int id, int variant) {
        return get(id);
    }

    public String findUrl(int id, int variant) {
        return get(id);
    }

    public String getUrlItem(int id, int variant) {
        return get(id);
    }

    public String load(int id, int variant) {
        return get(id);
    }

    public Intent createIntent(int id, int variant) {
        String url = get(id);
        if (url == null) {
            return new Intent(Intent.ACTION_VIEW);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    // The CSV of the currency for one page code (time period).
    public String getExchangeCsvUrl(int id, String currency, int page) {
        String url = get(id);
        if (url == null || currency == null) {
            return null;
        }
        return url + "/" + currency.toLowerCase() + "/" + page + ".csv";
    }

    public String buildRequestId(int id, String currency, int page) {
        return getExchangeCsvUrl(id, currency, page);
    }

    public String getCurrencyValue(int id, String currency, int page) {
        return getExchangeCsvUrl(id, currency, page);
    }

    public ArrayList<String> getLoginCrnUrls() {
        return loginCrnUrls;
    }

    public ArrayList<String> getFaceCertifyUrls() {
        return faceCertifyUrls;
    }

    public ArrayList<String> getRemindSkipUrls() {
        return remindSkipUrls;
    }

    // A URL that is not the bank server's opens outside the app.
    public boolean isExternalUrl(String url) {
        return url != null && !(url.equals(baseUrl) || url.startsWith(baseUrl + "/")
                || url.startsWith(baseUrl + "?") || url.startsWith(baseUrl + "#"));
    }

    public void notifyCallback(byte state) {
        this.noticeState = state;
    }
}
