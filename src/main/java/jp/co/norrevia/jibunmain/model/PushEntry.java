/*
 * Mutable record of one push message: sender, title, body, URL, channel, tag, note and an optional
 * scheduled time. All text fields start empty and the time starts null. DeliveryTimeline sorts
 * these entries by the scheduled time and skips any that have none.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

public class PushEntry {
    private String sender;
    private String title;
    private String body;
    private String url;
    private String channel;
    private String tag;
    private String note;

    private Calendar scheduledDate;

    public PushEntry() {
        DebugLog.logEnter();
        // Null means unscheduled, and DeliveryTimeline skips such entries.
        this.scheduledDate = null;

        this.sender = "";
        this.title = "";
        this.body = "";
        this.url = "";
        this.channel = "";
        this.tag = "";
        this.note = "";
    }

    public Calendar getScheduledDate() {
        return scheduledDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Creates the Calendar on first use and updates that same instance afterwards. A reference
     * obtained earlier from getScheduledDate therefore sees later changes.
     */
    public void setScheduledDate(Date date) {
        if (scheduledDate == null) {
            scheduledDate = Calendar.getInstance();
        }
        scheduledDate.setTime(date);
    }

    public String getNote() {
        return note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Alias of getScheduledDate; both read the same field.
     */
    public Calendar getBaseDate() {
        return getScheduledDate();
    }

    /**
     * Alias of setScheduledDate, with the same instance reuse.
     */
    public void setBaseDate(Date date) {
        setScheduledDate(date);
    }
}
