/*
 * Holds a label and a tag string, both starting empty, with getAppNo and getCustId returning the
 * same values.
 */
package jp.co.norrevia.jibunmain.model;

public class LabelPair {
    private String label;
    private String tag;

    public LabelPair() {
        DebugLog.logEnter();
        this.label = "";
        this.tag = "";
    }

    public String getLabel() {
        DebugLog.logEnter();
        return this.label;
    }

    /**
     * Both setters always return true, so the result never signals a failure.
     */
    public boolean setLabel(String value) {
        DebugLog.logEnter();
        this.label = value;
        return true;
    }

    public String getTag() {
        DebugLog.logEnter();
        return this.tag;
    }

    public boolean setTag(String value) {
        DebugLog.logEnter();
        this.tag = value;
        return true;
    }

    // The application of IF 1872: APP_NO (label) and CustId (tag).
    public String getAppNo() {
        return getLabel();
    }

    public String getCustId() {
        return getTag();
    }
}
