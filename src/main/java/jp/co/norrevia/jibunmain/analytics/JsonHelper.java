/*
 * Thin wrappers around org.json that log exceptions through DebugLog and swallow them instead of
 * throwing.
 */
package jp.co.norrevia.jibunmain.analytics;

import jp.co.norrevia.jibunmain.model.DebugLog;

import org.json.JSONObject;

/**
 * jsonユーティリティクラス
 */
public class JsonHelper {
    public static String getJsonString(String json, String key) {
        DebugLog.logEnter();

        try {
            JSONObject jObj = new JSONObject(json);
            // getString throws when the key is missing, and the catch then returns null. It also
            // returns non-string values, such as numbers, as their text.
            String s = jObj.getString(key);
            return s;
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return null;
    }

    public static JSONObject putJsonString(JSONObject json, String key, String value) {
        DebugLog.logEnter();

        try {
            // Storing JSONObject.NULL keeps the key present with an explicit null, whereas putting
            // a Java null would remove the key. The same object is returned so calls can be
            // chained.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return json;
    }
}
