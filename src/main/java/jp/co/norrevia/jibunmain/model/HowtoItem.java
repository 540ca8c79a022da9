package jp.co.norrevia.jibunmain.model;

/**
 * One how-to row: the record fields, its category label and its body text.
 */
public class HowtoItem extends Record {
    private String label;
    private String body;

    /**
     * Label and body start empty rather than null; the setters store whatever they are given.
     */
    public HowtoItem() {
        DebugLog.logEnter();
        this.label = "";
        this.body = "";
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
