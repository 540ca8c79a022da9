/*
 * Immutable-except-read record for one displayed notice. The constructor turns a yyyyMMddHHmmss
 * timestamp into a short "MM/dd" label and keeps the id, title, body, priority, read flag and
 * pinned flag as given.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotice {
    private String id;
    private String title;
    private String body;
    private String date;
    private int priority;
    private boolean read;
    private boolean pinned;

    public PushNotice(String mid, String title, String body, String dateText,
                      int pri, boolean read, boolean pin) {
        this.id = mid;
        this.title = title;
        this.body = body;
        // Parsed with the device's default locale and time zone, then reformatted with the same
        // formatter. For example, a timestamp with month 07 and day 09 becomes "07/09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date objDate = sdf.parse(dateText);
            sdf.applyPattern("MM/dd");
            this.date = sdf.format(objDate);
        } catch (ParseException e) {
            this.date = null;
        } catch (NullPointerException e) {
            this.date = null;
            DebugLog.logError("ERROR : NullPointerException occured.");
        }

        this.priority = pri;
        this.read = read;
        this.pinned = pin;
    }

    /**
     * May return null when the constructor could not parse the timestamp.
     */
    public String getDate() {
        return date;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getId() {
        return this.id;
    }

    public boolean isRead() {
        return this.read;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getBody() {
        return body;
    }
}
