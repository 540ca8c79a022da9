/*
 * Holds two strings, both empty at construction.
 */
package jp.co.norrevia.jibunmain.model;

public class KeyValueHolder {
    private String value;
    private String key;

    public KeyValueHolder() {
        DebugLog.logEnter();
        this.value = "";
        this.key = "";
    }

    /**
     * getValue and setValue read and write the field named key, while getKey and setKey use the
     * field named value.
     */
    public String getValue() {
        DebugLog.logEnter();
        return this.key;
    }

    public boolean setValue(String value) {
        DebugLog.logEnter();
        this.key = value;
        return true;
    }

    public String getKey() {
        DebugLog.logEnter();
        return this.value;
    }

    public boolean setKey(String key) {
        DebugLog.logEnter();
        this.value = key;
        return true;
    }
}
