package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

/**
 * One balance point of a currency (IF 1865): the month it belongs to and the balance text.
 */
public class DateHolder {
    private Calendar calendar;
    private String text;

    public DateHolder() {
        DebugLog.logEnter();
        this.calendar = null;
        this.text = null;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setDate(Date date) {
        // A new Calendar in the default time zone each time; it holds the instant, so later
        // changes to date do not reach it.
        Calendar value = Calendar.getInstance();
        value.setTime(date);
        this.calendar = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * True only while neither the month nor the text has been set.
     */
    public boolean isUnset() {
        return calendar == null && text == null;
    }
}
