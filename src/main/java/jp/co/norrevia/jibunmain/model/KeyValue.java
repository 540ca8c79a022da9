/*
 * A mutable key and value string pair, both starting empty, with plain accessors and no logging.
 */
package jp.co.norrevia.jibunmain.model;

public class KeyValue {
    private String key;
    private String value;

    public KeyValue() {
        this.key = "";
        this.value = "";
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
