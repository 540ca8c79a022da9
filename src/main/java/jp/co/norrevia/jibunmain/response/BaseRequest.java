/*
 * Runs one validation pipeline over a response string. process() asks the subclass hook
 * isInputValid about the stored content, then asks isValid, and calls onSuccess only when both
 * pass. Either failure gives the same outcome: setResult stores 0 or -1 and passes it to the app's
 * resource loader. Subclasses fill params and can use parseDate for fixed-width date fields.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class BaseRequest {

    private HashMap<String, String> params;
    private String content;

    private byte resultCode;

    public BaseRequest(Activity activity, String content) {
        DebugLog.logEnter();
        this.params = new HashMap<>();
        this.resultCode = 0;
        this.content = content;
    }

    /**
     * Empty text returns null without parsing. So does text that fails the byte-length check,
     * which gets length as both bounds. A ParseException is logged and also yields null, so
     * callers must treat null as invalid.
     */
    protected Date parseDate(SimpleDateFormat simpleDateFormat, String text, int length) {
        Date date = null;
        if (text.length() != 0) {
            if (!AndroidUtil.isByteLengthInRange(text, length, length)) {
                return date;
            }
            try {
                date = simpleDateFormat.parse(text);
            } catch (ParseException e) {
                DebugLog.logError("ERROR : ParseException occured.");
            }
        }
        return date;
    }

    public void setResult(boolean success) {
        DebugLog.logEnter();
        // Success becomes 0 and failure -1; the byte -1 widens back to -1 when getResultCode
        // returns it as an int.
        this.resultCode = (byte) (success ? 0 : -1);
        AppState.getResourceLoader().setCount(this.resultCode);
    }

    // Overridden by subclasses
    protected boolean isValid() {
        throw null;
    }

    // Overridden by subclasses
    protected boolean isInputValid(String content) {
        throw null;
    }

    public int getResultCode() {
        DebugLog.logEnter();
        return this.resultCode;
    }

    public HashMap<String, String> getParams() {
        DebugLog.logEnter();
        return this.params;
    }

    // Overridden by subclasses
    protected void onSuccess() {
        throw null;
    }

    public void process() {
        DebugLog.logEnter();
        boolean isInputValid = isInputValid(this.content);
        if (isInputValid) {
            boolean isValid = isValid();
            // The input-check flag is reused as the overall outcome, so a failing isValid is
            // reported to setResult as failure as well.
            isInputValid = isValid;
            if (isValid) {
                onSuccess();
            }
        }
        setResult(isInputValid);
    }
}
