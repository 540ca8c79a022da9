/*
 * Holds the text fields and optional date of one entry, with a flag that starts true and is
 * cleared by every setter.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

public class DepositBalance {
    private Calendar calendar;
    private String title;
    private String memo;
    private String place;
    private String label;
    private String category;
    private String note;
    /**
     * True only until the first setter call, because every setter resets it to false; isDirty
     * therefore reports whether any field has been set since construction.
     */
    private boolean dirty;

    public DepositBalance() {
        DebugLog.logEnter();
        // getCalendar returns null until setDate has been called.
        this.calendar = null;
        this.title = "";
        this.memo = "";
        this.place = "";
        this.label = "";
        this.category = "";
        this.note = "";
        this.dirty = true;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String value) {
        this.label = value;
        this.dirty = false;
    }

    public void setDate(Date d) {
        // The Calendar is created once and reused afterwards, so a Calendar obtained earlier from
        // getCalendar also shows the new time.
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime(d);
        this.dirty = false;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String value) {
        this.note = value;
        this.dirty = false;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String value) {
        this.category = value;
        this.dirty = false;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setTitle(String value) {
        this.title = value;
        this.dirty = false;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public void setPlace(String value) {
        this.place = value;
        this.dirty = false;
    }

    public String getTitle() {
        return this.title;
    }

    public void setMemo(String value) {
        this.memo = value;
        this.dirty = false;
    }

    public String getPlace() {
        return this.place;
    }

    public String getMemo() {
        return this.memo;
    }
}
