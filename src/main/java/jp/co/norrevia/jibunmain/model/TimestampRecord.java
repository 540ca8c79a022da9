/*
 * Holds a tag, a status flag byte, an epoch time and a fourteen-digit date-time string together
 * with the Calendar parsed from it. setDateText stores the string and parses it at once through
 * parseDateText, so getCalendar reflects the last string set, or null if it could not be parsed.
 * The epoch time is a separate field that setDateText does not touch.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimestampRecord {

    /**
     * 8桁の日付、6桁の時間で表される文字列。
     */
    private String dateText = null;

    /**
     * 日時情報。
     */
    private Calendar calendar = null;

    /**
     * エポックタイム
     */
    private long timestamp = 0L;

    /**
     * タグ。
     */
    private String tag = null;

    /**
     * ステータスフラグ。
     */
    private byte flag = (byte)0;

    /**
     * エポックタイムを取得する。
     *
     * @return エポックタイム
     */
    public long getTimestamp() {
        DebugLog.logEnter();

        return this.timestamp;
    }

    /**
     * ステータスフラグを設定する。
     *
     * @param flag ステータスフラグ
     * @return 無条件にtrueを返す。
     */
    public boolean setFlag(byte flag) {
        DebugLog.logEnter();

        this.flag = flag;

        return true;
    }

    /**
     * エポックタイムを設定する。
     *
     * @param timestamp エポックタイム
     * @return 無条件にtrueを返す。
     */
    public boolean setTimestamp(long timestamp) {
        DebugLog.logEnter();

        this.timestamp = timestamp;

        return true;
    }

    /**
     * タグを設定する。
     *
     * @param tag タグ
     * @return 無条件にtrueを返す。
     */
    public boolean setTag(String tag) {
        DebugLog.logEnter();

        this.tag = tag;

        return true;
    }

    /**
     * フラグを取得する。
     *
     * @return フラグ
     */
    public byte getFlag() {
        DebugLog.logEnter();

        return this.flag;
    }

    /**
     * 日時文字列を設定し、日時情報を更新する。
     *
     * @param buf 8桁の日付、6桁の時間で表される文字列
     * @return 無条件にtrueを返す。
     */
    public boolean setDateText(String buf) {
        DebugLog.logEnter();

        this.dateText = buf;
        
        Date date;
        // A new Calendar is made on each successful parse, so one returned earlier by getCalendar
        // is not changed; a failed parse sets the calendar to null.
        date = this.parseDateText();
		if(date != null) {
            this.calendar = Calendar.getInstance();
            this.calendar.setTime(date);
    	} else {
            this.calendar = null;
    	}

        return true;
    }

    /**
     * タグを取得する。
     *
     * @return タグ
     */
    public String getTag() {
        DebugLog.logEnter();

        return this.tag;
    }

    /**
     * 引数をスキップする。
     *
     * @param buf 無視される文字列
     * @return 無条件にtrueを返す。
     */
    public boolean setIgnoredText(String buf) {
        DebugLog.logEnter();

        // The argument is discarded and no field changes.
        return true;
    }

    /**
     * カレンダー(時間)情報を取得する。
     *
     * @return カレンダー(時間)情報
     */
    public Calendar getCalendar() {
        DebugLog.logEnter();

        return this.calendar;
    }

    /**
     * 8桁の日付、6桁の時間で表される文字列をDateオブジェクトに変換する。<br>
     * 文字列がnullの場合や変換できない場合はnullを返す。
     *
     * @return Dateオブジェクト
     */
    public Date parseDateText() {
        DebugLog.logEnter();

        // The pattern runs from year to second with no separators. The formatter is lenient by
        // default, and parse reads only a leading match, so characters after a valid
        // fourteen-digit prefix are ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        Date date = null;
        try {
            date = sdf.parse(this.dateText);
        } catch (ParseException pe) {
            return null;
        }catch(NullPointerException ne){
            // A null dateText lands here, so the result is null until setDateText has been called.
            return null;
        }

        return date;
    }
}
