package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EntryRecord {
    private String title;
    private String subtitle;
    private String code;
    private int count;
    private String timestamp;

    public EntryRecord() {
        this.title = null;
        this.subtitle = "";
        this.code = null;
        this.count = 0;
        this.timestamp = null;
    }

    // The reply's status: 0 OK, a negative kind on failure, 1 for an error that ends the app.
    public int getCount() {
        DebugLog.logEnter();
        return this.count;
    }

    // Takes the reply's own status byte (ResponseCode, RESULT_CODE, cd) and stores nothing.
    public boolean setPriority(byte priority) {
        DebugLog.logEnter();
        return true;
    }

    public boolean setCount(int value) {
        DebugLog.logEnter();
        this.count = value;
        return true;
    }

    // param1 of a reply: the server's date and time (yyyyMMddHHmmss), as param1 of a request.
    public boolean setTimestamp(String value) {
        DebugLog.logEnter();
        this.timestamp = value;
        return true;
    }

    /**
     * Expects "yyyyMMddHHmmss" and returns "yyyy/MM/dd HH:mm". A null or unparsable timestamp
     * returns the dashed placeholder.
     * The server date of the reply.
     */
    public String formatTimestamp() {
        DebugLog.logEnter();
        String currentValue = "----/--/-- --:--";
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat fm2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            currentValue = fm2.format(fm.parse(this.timestamp));
        } catch (ParseException | NullPointerException ex) {
            // ignore
        }
        return currentValue;
    }

    public boolean setTitle(String title) {
        DebugLog.logEnter();
        this.title = title;
        return true;
    }

    public String getTitle() {
        DebugLog.logEnter();
        return this.title;
    }

    // The server's error code (ExtendedResponseCode, ERROR_CODE, err_cd).
    public boolean setCode(String code) {
        DebugLog.logEnter();
        this.code = code;
        return true;
    }

    public String getCode() {
        DebugLog.logEnter();
        return this.code;
    }

    // The message shown to the user.
    public boolean setSubtitle(String subtitle) {
        DebugLog.logEnter();
        this.subtitle = subtitle;
        return true;
    }

    public String getSubtitle() {
        DebugLog.logEnter();
        return this.subtitle;
    }
}
