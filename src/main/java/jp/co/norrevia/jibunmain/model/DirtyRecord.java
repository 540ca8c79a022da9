/*
 * Holds a title, a memo and an update time, plus a flag that is true from construction. The first
 * call to setTitle, setUpdatedAt or setMemo makes the flag false, and nothing sets it back, so
 * isDirty reports whether no setter has been called yet. updatedAt is created on first use and
 * reused afterwards.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

public class DirtyRecord {
    private String title;
    private Calendar updatedAt;
    private String memo;
    private boolean dirty;

    public DirtyRecord() {
        DebugLog.logEnter();
        this.updatedAt = null;
        this.title = "";
        this.memo = "";
        this.dirty = true;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.dirty = false;
    }

    public void setUpdatedAt(Date date) {
        if (this.updatedAt == null) {
            this.updatedAt = Calendar.getInstance();
        }
        this.updatedAt.setTime(date);
        this.dirty = false;
    }

    public void setMemo(String memo) {
        this.memo = memo;
        this.dirty = false;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public String getMemo() {
        return this.memo;
    }

    public Calendar getUpdatedAt() {
        return this.updatedAt;
    }
}
