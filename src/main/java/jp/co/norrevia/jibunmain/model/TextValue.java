/*
 * Holds one string value that starts empty and changes only through setValue.
 */
package jp.co.norrevia.jibunmain.model;

// 文字列の値のみ
public class TextValue {
    private String value;
    public TextValue() {
        DebugLog.logEnter();
        this.value = "";
    }

    public String getValue() {
        return this.value;
    }

    public void setLabel(String label) {

    }

    public void setHelper(String helper) {

    }

    public void setValue(String value) {
        this.value = value;
    }
}
