/*
 * Holds a title, a body and a save time, plus a flag that starts true and becomes false on the
 * first call to setBody, setSavedAt or setTitle, never returning to true. savedAt is null until
 * setSavedAt, which creates the Calendar once and reuses it afterwards.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

public class Note {
    private String title;
    private String body;
    private Calendar savedAt;
    private boolean dirty;

    public Note() {
        DebugLog.logEnter();
        this.savedAt = null;
        this.title = "";
        this.body = "";
        this.dirty = true;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
        this.dirty = false;
    }

    public void setSavedAt(Date date) {
        if (this.savedAt == null) {
            this.savedAt = Calendar.getInstance();
        }
        this.savedAt.setTime(date);
        this.dirty = false;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.dirty = false;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public Calendar getSavedAt() {
        return this.savedAt;
    }
}
