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

    public int getCount() {
        DebugLog.logEnter();
        return this.count;
    }

    /**
     * The priority is ignored and not stored.
     */
    public boolean setPriority(byte priority) {
        DebugLog.logEnter();
        return true;
    }

    public boolean setCount(int value) {
        DebugLog.logEnter();
        this.count = value;
        return true;
    }

    public boolean setTimestamp(String value) {
        DebugLog.logEnter();
        this.timestamp = value;
        return true;
    }

    /**
     * Expects "yyyyMMddHHmmss" and returns "yyyy/MM/dd HH:mm". A null or unparsable timestamp
     * returns the dashed placeholder.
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

    public boolean setCode(String code) {
        DebugLog.logEnter();
        this.code = code;
        return true;
    }

    public String getCode() {
        DebugLog.logEnter();
        return this.code;
    }

    public boolean setSubtitle(String subtitle) {
        DebugLog.logEnter();
        this.subtitle = subtitle;
        return true;
    }

    public String getSubtitle() {
        DebugLog.logEnter();
        return this.subtitle;
    }

    // The reply's status: 0 OK, a negative kind on failure, 1 for an error that ends the app.
    public int getStatus() {
        return getCount();
    }

    public boolean setStatus(int value) {
        return setCount(value);
    }

    public boolean setResult(int value) {
        return setCount(value);
    }

    public boolean setResultCode(int value) {
        return setCount(value);
    }

    public boolean setResultStatus(int value) {
        return setCount(value);
    }

    public boolean setErrorCode(int value) {
        return setCount(value);
    }

    // The reply's own status byte (ResponseCode, RESULT_CODE, cd).
    public boolean setByteValue(byte value) {
        return setPriority(value);
    }

    public boolean setStatusByte(byte value) {
        return setPriority(value);
    }

    public boolean showResultCode(byte value) {
        return setPriority(value);
    }

    public boolean setCharMode(byte value) {
        return setPriority(value);
    }

    public boolean setErrorType(byte value) {
        return setPriority(value);
    }

    public boolean setErrorLevel(byte value) {
        return setPriority(value);
    }

    // The server's error code (ExtendedResponseCode, ERROR_CODE, err_cd).
    public boolean setErrorCode(String value) {
        return setCode(value);
    }

    public boolean setExtendedResponseCode(String value) {
        return setCode(value);
    }

    public boolean setExtendedCode(String value) {
        return setCode(value);
    }

    public boolean setDetails(String value) {
        return setCode(value);
    }

    public boolean showErrorCode(String value) {
        return setCode(value);
    }

    public boolean setStatusText(String value) {
        return setCode(value);
    }

    public String getErrorCode() {
        return getCode();
    }

    public String getServiceCode() {
        return getCode();
    }

    // The message shown to the user.
    public boolean setMessage(String value) {
        return setSubtitle(value);
    }

    public boolean setErrorMessage(String value) {
        return setSubtitle(value);
    }

    public boolean showErrorMessage(String value) {
        return setSubtitle(value);
    }

    public String getMessage() {
        return getSubtitle();
    }

    public String getErrorMessage() {
        return getSubtitle();
    }

    public String getDefaultErrorMessage() {
        return getSubtitle();
    }

    public String getCommErrorMessage() {
        return getSubtitle();
    }

    // param1 of a reply: the server's date and time (yyyyMMddHHmmss), as param1 of a request.
    public boolean setSessionId(String value) {
        return setTimestamp(value);
    }

    public boolean setParam1(String value) {
        return setSessionId(value);
    }

    public String getSessionId() {
        return this.timestamp;
    }

    // The server date as yyyy/MM/dd HH:mm.
    public String getServerDate() {
        return formatTimestamp();
    }

    public String getBaseDate() {
        return getServerDate();
    }

    public String getSystemErrorMessage() {
        return getSubtitle();
    }
}
