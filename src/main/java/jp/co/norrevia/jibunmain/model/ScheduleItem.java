/*
 * Holds one scheduled event: its date as a Calendar, weekday text, importance, currency code and
 * several text fields. Its getters format the date for display and map the importance string to an
 * icon and a description. Every setter except setPosition marks the item dirty.
 * CurrencySchedule.setItems assigns position from the item's index in the schedule's list.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

public class ScheduleItem {
    private int position;
    /**
     * Null until setDate; the date-formatting getters need it to be set.
     */
    private Calendar date;
    private String weekday;
    private String importance;
    private String owner;
    /**
     * Holds the currency code: getCurrencyCode and setCurrencyCode use this field, and
     * CurrencySchedule matches it against its code list.
     */
    private String title;
    private String category;
    private String detail;
    /**
     * Returned by getTitle.
     */
    private String subtitle;
    private String place;
    private String memo;
    private String label;
    private String note;
    /**
     * Starts false and becomes true after any setter except setPosition.
     */
    private boolean dirty;

    public ScheduleItem() {
        this.position = 0;
        this.date = null;
        this.weekday = null;
        this.importance = null;
        this.owner = null;
        this.title = null;
        this.category = null;
        this.detail = "";
        this.subtitle = "";
        this.place = "";
        this.memo = "";
        this.label = "";
        this.note = "";
        this.dirty = false;
    }

    public String getCurrencyCode() {
        return this.title;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setCurrencyCode(String value) {
        this.title = value;
        this.dirty = true;
    }

    public void setDate(Date value) {
        if (this.date == null) {
            // The Calendar is created once and reused afterwards, so a Calendar obtained earlier
            // from getDate also shows the new time.
            this.date = Calendar.getInstance();
        }
        this.date.setTime(value);
        this.dirty = true;
    }

    public String getCurrencyName() {
        // Uses the schedule returned by AppState.selectPage(2); a null schedule or a null code
        // gives "", and an unknown code also yields "" through currencyNameOf.
        CurrencySchedule cs = AppState.selectPage(2);
        String name = "";
        if (this.title != null && cs != null) {
            name = cs.currencyNameOf(this.title);
        }
        return name;
    }

    public void setWeekday(String value) {
        this.weekday = value;
        this.dirty = true;
    }

    public String getDateLabel() {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy/M/d", Locale.JAPANESE);
        // No zero padding, so day 5 of month 3 prints as year/3/5 followed by the weekday in
        // brackets; the weekday is the text from setWeekday, not one derived from the date.
        return fm.format(this.date.getTime()) + "(" + this.weekday + ")";
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
        this.dirty = true;
    }

    public String getWeekday() {
        return this.weekday;
    }

    public void setImportance(String value) {
        this.importance = value;
        this.dirty = true;
    }

    public String getShortDate() {
        SimpleDateFormat fm = new SimpleDateFormat("M/d", Locale.JAPANESE);
        // No zero padding, so day 5 of month 3 gives "3/5".
        return fm.format(this.date.getTime());
    }

    public void setLabel(String value) {
        this.label = value;
        this.dirty = true;
    }

    public String getTitle() {
        return this.subtitle;
    }

    public void setOwner(String value) {
        this.owner = value;
        this.dirty = true;
    }

    public String getImportance() {
        return this.importance;
    }

    public void setPlace(String value) {
        this.place = value;
        this.dirty = true;
    }

    public int getImportanceIcon() {
        int resId = 0;
        Context ctx = AppState.getAppContext();
        if (this.importance != null) {
            // Compared against three string resources in order; a null or unmatched importance
            // returns 0.
            if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE01))) {
                resId = R.drawable.importance_low;
            } else if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE02))) {
                resId = R.drawable.importance_middle;
            } else if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE03))) {
                resId = R.drawable.importance_high;
            }
        }
        return resId;
    }

    public void setNote(String value) {
        this.note = value;
        this.dirty = true;
    }

    public String getImportanceText() {
        Context ctx = AppState.getAppContext();
        String msg = "";
        if (this.importance != null) {
            // Same three comparisons as getImportanceIcon; unmatched or null gives "".
            // CurrencySchedule.filterItems compares this text, not the raw importance, with its
            // importance-items array.
            if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE01))) {
                msg = ctx.getString(R.string.TF0600_IMPORTANCE_TEXT01);
            } else if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE02))) {
                msg = ctx.getString(R.string.TF0600_IMPORTANCE_TEXT02);
            } else if (this.importance.equals(ctx.getString(R.string.TF0600_IMPORTANCE03))) {
                msg = ctx.getString(R.string.TF0600_IMPORTANCE_TEXT03);
            }
        }
        return msg;
    }

    public void setDetail(String value) {
        this.detail = value;
        this.dirty = true;
    }

    public int getPosition() {
        return this.position;
    }

    public void setMemo(String value) {
        this.memo = value;
        this.dirty = true;
    }

    public String getLabel() {
        return this.label;
    }

    public void setCategory(String value) {
        this.category = value;
        this.dirty = true;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getPlace() {
        return this.place;
    }

    public String getNote() {
        return this.note;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getCategory() {
        return this.category;
    }

    public Calendar getDate() {
        return this.date;
    }

    public String getTime() {
        // 24-hour time with zero padding, such as "09:05".
        SimpleDateFormat fm = new SimpleDateFormat("HH:mm", Locale.JAPANESE);
        return fm.format(this.date.getTime());
    }

    public String getDateString() {
        // Same date text as getDateLabel, without the weekday.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy/M/d", Locale.JAPANESE);
        return fm.format(this.date.getTime());
    }

    public boolean isDirty() {
        return this.dirty;
    }
}
