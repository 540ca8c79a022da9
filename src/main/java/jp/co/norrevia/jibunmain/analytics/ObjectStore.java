/*
 * Process-wide key/value holder built around one eagerly created instance wrapping a HashMap. get
 * returns null for unknown keys, and put replaces any earlier value.
 */
package jp.co.norrevia.jibunmain.analytics;

import java.util.HashMap;

/**
 * オブジェクトのコンテナクラス
 */
public class ObjectStore {
    public static ObjectStore instance = new ObjectStore();

    private HashMap<String, Object> values = new HashMap<String, Object>();

    private ObjectStore()
    {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
