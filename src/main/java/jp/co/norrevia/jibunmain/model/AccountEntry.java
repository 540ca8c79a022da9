/*
 * Holds one keyed entry with a label, a value and a separator. It has no setters, and each getter
 * logs entry and returns its field as stored.
 */
package jp.co.norrevia.jibunmain.model;

import android.text.TextUtils;

public class AccountEntry {
    private String key;
    private String value;
    private String label;
    private String separator;

    public AccountEntry(String key, String label, String value, String separator, String defValue) {
        DebugLog.logEnter();
        this.key       = key;
        this.label     = label;
        this.value     = value;
        // A null or empty separator is replaced by "-", so getSeparator never returns null or an
        // empty string.
        if (TextUtils.isEmpty(separator)){
            this.separator = Character.toString('-');
        } else {
            this.separator = separator;
        }
    }

    public String getKey() {
        DebugLog.logEnter();
        return key;
    }

    public String getValue() {
        DebugLog.logEnter();
        return value;
    }

    public String getLabel() {
        DebugLog.logEnter();
        return label;
    }

    public String getSeparator() {
        DebugLog.logEnter();
        return separator;
    }
}
