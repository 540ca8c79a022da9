/*
 * Holds a title, a subtitle and a link, each starting as an empty string; every setter stores its
 * argument, null included, and always returns true.
 */
package jp.co.norrevia.jibunmain.model;

public class Label {
    private String title;
    private String subtitle;
    private String link;

    public Label() {
        DebugLog.logEnter();
        this.title = "";
        this.link = "";
        this.subtitle = "";
    }

    public String getTitle() {
        DebugLog.logEnter();
        return this.title;
    }

    public boolean setTitle(String title) {
        DebugLog.logEnter();
        this.title = title;
        return true;
    }

    public String getSubtitle() {
        DebugLog.logEnter();
        return this.subtitle;
    }

    public boolean setSubtitle(String subtitle) {
        DebugLog.logEnter();
        this.subtitle = subtitle;
        return true;
    }

    public String getLink() {
        DebugLog.logEnter();
        return this.link;
    }

    public boolean setLink(String link) {
        DebugLog.logEnter();
        this.link = link;
        return true;
    }
}
