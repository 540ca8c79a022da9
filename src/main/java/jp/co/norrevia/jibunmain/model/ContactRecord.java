/*
 * Holds four independent text fields: title, subtitle, summary and note. Each getter and setter
 * logs its entry through DebugLog.logEnter, and the setters store values unchecked and always
 * return true.
 */
package jp.co.norrevia.jibunmain.model;

public class ContactRecord {
    private String title;
    private String subtitle;
    private String summary;
    private String note;

    /**
     * The defaults are empty strings, not null, so the getters return "" until a setter runs.
     */
    public ContactRecord() {
        DebugLog.logEnter();
        this.title = "";
        this.subtitle = "";
        this.summary = "";
        this.note = "";
    }

    public String getNote() {
        DebugLog.logEnter();
        return this.note;
    }

    public boolean setNote(String str) {
        DebugLog.logEnter();
        this.note = str;
        return true;
    }

    public String getSummary() {
        DebugLog.logEnter();
        return this.summary;
    }

    public boolean setSummary(String str) {
        DebugLog.logEnter();
        this.summary = str;
        return true;
    }

    public String getSubtitle() {
        DebugLog.logEnter();
        return this.subtitle;
    }

    public boolean setSubtitle(String str) {
        DebugLog.logEnter();
        this.subtitle = str;
        return true;
    }

    public String getTitle() {
        DebugLog.logEnter();
        return this.title;
    }

    public boolean setTitle(String str) {
        DebugLog.logEnter();
        this.title = str;
        return true;
    }
}
