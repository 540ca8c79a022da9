package jp.co.norrevia.jibunmain.model;

/**
 * One campaign row: the record fields plus title, subtitle, its key and the notebook flag value.
 */
public class CampItem extends Record {
    private String title;
    private String subtitle;
    private String key;
    private String value;

    /**
     * Every text field starts as "", so the getters return null only after a setter was given
     * null.
     */
    public CampItem() {
        DebugLog.logEnter();
        this.title = "";
        this.subtitle = "";
        this.key = "";
        this.value = "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
