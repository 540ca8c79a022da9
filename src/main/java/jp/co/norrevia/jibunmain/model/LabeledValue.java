/*
 * Holds a label, a value, a description, two integers (count and limit), a timestamp string and an
 * enabled flag, all set at construction. Value, description, count and limit have setters, but
 * label, timestamp and enabled can't be changed afterwards. getFormattedDate turns the stored
 * timestamp into a slash-separated day string.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LabeledValue {
    private String label;
    private String value;

    private String description;
    private int count;
    private int limit;
    private String timestamp;
    private boolean enabled;

    public LabeledValue(String label, String value, String description, int count, int limit, String timestamp, boolean enabled) {
        this.label = label;
        this.value = value;
        this.description = description;
        this.count = count;
        this.limit = limit;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    public String getValue() {
        return this.value;
    }

    public void setLimit(int i) {
        this.limit = i;
    }

    public void setValue(String string) {
        this.value = string;
    }

    public String getTimestamp(){
        return this.timestamp;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setDescription(String string) {
        this.description = string;
    }

    // yyyyMMddHHmmss形式の値をyyyy/MM/dd形式に変換する。変換できない場合はnull
    public String getFormattedDate() {
        if( this.timestamp == null ) {
            return null;
        }

        // Expects fourteen digits running from year to second with no separators; text that fails
        // to parse makes the method return null.
        SimpleDateFormat from = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            String adjusted = this.timestamp;
            Date parsed = from.parse(adjusted);
            // Reuses the same formatter by switching its pattern, which drops the time of day from
            // the output; both catch blocks map a failure to null.
            from.applyPattern("yyyy/MM/dd");
            return from.format(parsed);
        } catch (ParseException ex) {}
        catch( NullPointerException ex ) {}
        return null;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getLimit() {
        return this.limit;
    }

    public String getDescription() {
        return this.description;
    }

    public int getCount() {
        return this.count;
    }
}
