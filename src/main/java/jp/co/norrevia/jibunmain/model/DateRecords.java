/*
 * Collects a title and three growing lists: dates parsed from slash-separated text, plus labels
 * and texts stored as given. Items are only ever appended. The getters return the live lists, so
 * changes made through them show up here. formatDate reads the dates list back by position and
 * renders one entry with a pattern the caller chooses.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//日付用のレコードクラス
public class DateRecords {

    private String title;

    private List<Calendar> dates;

    private List<String> labels;

    private List<String> texts;

    public DateRecords() {
        DebugLog.logEnter();
        this.title = "";
        this.dates = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.texts = new ArrayList<>();
    }

    /**
     * An index equal to or past the list size yields "" instead of throwing; Locale.JAPANESE makes
     * month and weekday name letters in the pattern render in Japanese.
     */
    public String formatDate(int index, String formatString) {
        if( this.dates.size() <= index ) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, Locale.JAPANESE);
        Calendar entry = this.dates.get(index);
        Date date = entry.getTime();
        String formatted = dateFormat.format(date);
        return formatted;
    }

    public List<Calendar> getDates() {
        return this.dates;
    }

    // 空または解析できない値の場合はnullを追加する
    public void addDate(String value) {
        // Appending null for empty input keeps one slot per call, so the nth addDate call always
        // maps to index n-1 of getDates.
        if( value == null || value.isEmpty() ) {
            this.dates.add(null);
            return;
        }

        Calendar cal = Calendar.getInstance();
        try {
            // SimpleDateFormat is lenient by default and need not consume the whole string, so
            // some malformed text still yields a date; only a thrown exception takes the null path
            // below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date parsedDate = dateFormat.parse(value);
            cal.setTime(parsedDate);
            this.dates.add(cal);
        } catch( Exception ex ) {
            DebugLog.logError(ex.getMessage());
            this.dates.add(null);
        }
    }

    // 文字列の取得

    public List<String> getTexts()
    {
        return this.texts;
    }

    public void addText(String s) {
        this.texts.add(s);
    }

    // ラベルの文字列

    public List<String> getLabels() {
        return this.labels;
    }

    public void addLabel(String s) {
        this.labels.add(s);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String s) {
        this.title = s;
    }
}
