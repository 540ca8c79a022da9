package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * This builds an application/x-www-form-urlencoded string whose keys come from string resources
 * and whose values are encoded in SHIFT-JIS.
 */
public class QueryBuilder {

    private String query;
    private Activity activity;

    public QueryBuilder(Activity activity) {
        DebugLog.logEnter();
        query = "";
        this.activity = activity;
    }

    public String getQueryString() {
        DebugLog.logEnter();
        // Every append starts with "&", so substring(1) drops the first one. With nothing
        // appended, query is empty and substring(1) throws StringIndexOutOfBoundsException.
        return query.substring(1);
    }

    public void appendParamByResId(int idKey, int idValue) throws UnsupportedEncodingException {
        DebugLog.logEnter();
        String value = activity.getString(idValue);
        String encoded = URLEncoder.encode(value, "SHIFT-JIS");

        query += "&";

        // Keys are appended without encoding, so resource keys must already be URL-safe.
        String key = activity.getString(idKey);
        query += key;

        query += "=";

        query += encoded;
    }

    public void appendParam(int idKey, String value) throws UnsupportedEncodingException {
        DebugLog.logEnter();
        String key = activity.getString(idKey);
        // URLEncoder.encode throws NullPointerException for a null value, so callers must supply
        // non-null values.
        String temp = URLEncoder.encode(value, "SHIFT-JIS");

        query += "&";
        query += key;
        query += "=";
        query += temp;
    }
}
