/*
 * Holds an entry's subject, sender, kind, body, a numeric timestamp and two Calendars. The
 * timestamp starts at -1 with timestampSet false, and setTimestamp sets both, so isTimestampSet
 * tells an explicitly stored -1 apart from no timestamp at all. createdAt and updatedAt are
 * created on their first set and reused after that.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.Calendar;
import java.util.Date;

public class Offer {
    private long timestamp;
    private Calendar createdAt;
    private Calendar updatedAt;
    private String kind;
    private String body;
    private String sender;
    private String subject;
    private boolean timestampSet;

    public Offer() {
        DebugLog.logEnter();
        this.subject = "";
        this.sender = "";
        this.kind = "";
        this.timestamp = -1;
        this.timestampSet = false;
        this.createdAt = null;
        this.updatedAt = null;
        this.body = "";
    }

    public String getBody() {
        return this.body;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.timestampSet = true;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUpdatedAt(Date date) {
        if (this.updatedAt == null) {
            this.updatedAt = Calendar.getInstance();
        }
        this.updatedAt.setTime(date);
    }

    public Calendar getUpdatedAt() {
        return this.updatedAt;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCreatedAt(Date date) {
        if (this.createdAt == null) {
            this.createdAt = Calendar.getInstance();
        }
        this.createdAt.setTime(date);
    }

    public Calendar getCreatedAt() {
        return this.createdAt;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public boolean isTimestampSet() {
        return this.timestampSet;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getKind() {
        return this.kind;
    }

    public String getSender() {
        return this.sender;
    }

    /**
     * True for every kind except exactly "C" and "D", so the empty default, null and lower-case
     * "c" all give true.
     */
    public boolean isNotClosed() {
        return !"C".equals(this.kind) && !"D".equals(this.kind);
    }
}
