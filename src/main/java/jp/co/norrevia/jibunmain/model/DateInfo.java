/*
 * Holds one optional date as a Calendar, together with seven text fields such as code, title,
 * place and category. The text fields start empty. The calendar stays null until setDate is first
 * called, and later calls reuse that same Calendar. Only the constructor logs through DebugLog;
 * the accessors do not.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

//日付情報をまとめて持つクラス
public class DateInfo {
    private Calendar calendar;                 //日付
    private String code;
    private String title;            //タイトル
    private String note;             //日付備考
    private String place;                    //場所名
    private String source;          //場所備考
    private String category;
    private String remark;

    public DateInfo() {
        DebugLog.logEnter();
        // A null calendar means no date has been set yet, so callers of getCalendar must handle
        // null.
        this.calendar = null;
        this.code = "";
        this.title = "";
        this.note = "";
        this.place = "";
        this.source = "";
        this.category = "";
        this.remark = "";
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Creates the Calendar lazily in the default time zone and locale, then overwrites its time on
     * each call; because the instance is reused, a Calendar obtained earlier from getCalendar
     * changes along with it.
     */
    public void setDate(Date date) {
        if( this.calendar == null ) {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime(date);
    }

    public String getRemark() {
        return this.remark;
    }

    public void setCategory(String string) {
        this.category = string;
    }

    public String getCategory() {
        return this.category;
    }

    public void setSource(String string) {
        this.source = string;
    }

    public String getSource() {
        return this.source;
    }

    public void setPlace(String string) {
        this.place = string;
    }

    public String getPlace() {
        return this.place;
    }

    public void setCode(String string) {
        this.code = string;
    }

    public String getCode() {
        return this.code;
    }

    public void setTitle(String string) {
        this.title = string;
    }

    public String getTitle() {
        return this.title;
    }

    public void setNote(String string) {
        this.note = string;
    }

    public String getNote() {
        return this.note;
    }
}
