/*
 * Mutable holder for a selected day, that day's notification list and a category code. A new
 * instance has no date, no list and an empty code until the setters fill them.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付と通知データリスト、カテゴリコードを保持する。
 */
public class Selection {

    /** 選択された日付 */
    private Calendar date;

    /** 選択された日の通知データリスト。 */
    private ArrayList<NotificationData> entries;

    /** カテゴリコード */
    private String code;

    public Selection(){
        DebugLog.logEnter();
        this.date = null;
        this.entries = null;
        this.code = "";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEntries(ArrayList<NotificationData> entries) {
        this.entries = entries;
    }

    public void setDate(Date date) {
        // The Calendar is created on the first call and reused afterwards. getDate returns null
        // before any setDate call and the same object after it.
        if (this.date == null){
            this.date = Calendar.getInstance();
        }
        this.date.setTime(date);
    }

    public ArrayList<NotificationData> getEntries() {
        return entries;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * True only when the code is exactly "C00001"; a null, empty or other code gives false.
     */
    public boolean isStandard() {
        String   category = this.getCode();
        if (category != null) {
            switch (category) {
                case "C00001":
                    return true;
            }
        }
        return false;
    }
}
