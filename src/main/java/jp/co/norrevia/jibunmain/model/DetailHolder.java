/*
 * Pairs a list of Contact objects with a Calendar, and both stay null until set. The Calendar is
 * created by the first setCalendar call and then reused, so a reference from getCalendar reflects
 * later dates.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DetailHolder {
    private Calendar calendar;
    private ArrayList<Contact> details;

    public DetailHolder() {
        DebugLog.logEnter();
        this.details = null;
        this.calendar = null;
    }

    public ArrayList<Contact> getDetails() {
        return this.details;
    }

    public void setDetails(ArrayList<Contact> details) {
        this.details = details;
    }

    public void setCalendar(Date date) {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime(date);
    }

    public Calendar getCalendar() {
        return this.calendar;
    }
}
