/*
 * Parses a plain-text reply of key=value lines into params, validates it, and publishes the
 * outcome to the app's resource loader. execute() drives a fixed order: parseParams, then
 * validate, then notifyResults, then setResult(true). Any exception along the way falls to
 * setResult(false), so a missing key, bad length or non-numeric code gives -1. Keys are read
 * through string resources of the held Activity, so the same resource names must match the reply's
 * keys.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.exceptions.AppException;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class ResultParser {

    /**
     * Maps server error codes to result codes 0, -2, -3 or -5. setResult uses this only when the
     * result code is not the OK value, and codes not listed become -1.
     */
    private static final HashMap<String, Integer> errorCodeMap = new HashMap<String, Integer>() {
        {
            put("E0000000", 0);
            put("E0300011", -3);
            put("E0200011", -3);
            put("E0200012", -3);
            put("E0200013", -3);
            put("E0200014", -2);
            put("E0200015", -3);
            put("E0200016", 0);
            put("E0200017", 0);
            put("E0700003", -2);
            put("E5116002", -5);
            put("E5116004", -2);
            put("E5116028", -2);
            put("E5123101", -2);
            put("E5112007", -2);
            put("E5130002", -2);
            put("E5112089", -5);
            put("E5112214", -2);
            put("E5130004", -2);
            put("E514022", -2);
            put("E514021", -2);
            put("E5112215", -5);
            put("E5112216", -5);
            put("E5112159", -2);
            put("E070013", -2);
            put("E070014", -2);
        }
    };
    private Activity activity;
    private String content;

    private HashMap<String, String> params;
    private int resultCode;

    public ResultParser(Activity activity, String content, int statusCode) {
        DebugLog.logEnter();
        this.activity = activity;
        this.content = content;
        this.params = new HashMap<>();
        this.resultCode = 0;
    }

    /**
     * For example, "E0200014" gives -2, "E5116002" gives -5 and an unlisted code gives -1.
     */
    private int lookupErrorCode(String errorCode) {
        DebugLog.logEnter();
        return errorCodeMap.containsKey(errorCode) ? errorCodeMap.get(errorCode) : -1;
    }

    /**
     * Any CRLF in the content makes the whole reply split on CRLF; otherwise it splits on LF
     * alone.
     */
    private String detectLineBreak(String content) {
        DebugLog.logEnter();
        return content.indexOf("\r\n") == -1 ? "\n" : "\r\n";
    }

    /**
     * The error code must be 0 to 9 Shift-JIS bytes when the result is OK, and 1 to 9 bytes
     * otherwise. A missing key throws while measuring and fails the whole parse.
     */
    private void checkErrorCode() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        String errorCode = getParams().get(getActivity().getString(R.string.ERROR_CODE));
        int minLen = isResultOk() ? 0 : 1;
        checkLength(errorCode, minLen, 9);
    }

    /**
     * Same rule as the error code but with a 600-byte ceiling, so a non-OK reply must carry a
     * non-empty message.
     */
    private void checkErrorMessage() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        String errorMessage = getParams().get(getActivity().getString(R.string.ERROR_MESSAGE));
        int minLen = isResultOk() ? 0 : 1;
        checkLength(errorMessage, minLen, 600);
    }

    /**
     * The result code must equal one of three resource values, or an AppException is thrown. A
     * missing key gives a null here, and the exception from equals also ends in setResult(false).
     */
    private void checkResultCode() throws AppException {
        DebugLog.logEnter();
        HashMap<String, String> params2 = getParams();
        String resultCodeStr = getActivity().getString(R.string.RESULT_CODE);
        String resultCode = params2.get(resultCodeStr);
        String code0 = getActivity().getString(R.string.RESULT_CODE_0);
        String code1 = getActivity().getString(R.string.RESULT_CODE_1);
        String code2 = getActivity().getString(R.string.RESULT_CODE_2);

        boolean flg0 = resultCode.equals(code0);
        boolean flg1 = resultCode.equals(code1);
        boolean flg2 = resultCode.equals(code2);
        if (!flg0 && !flg1 && !flg2) {
            String result2 = resultCodeStr + " is ERROR";
            throw new AppException(result2);
        }
    }

    private void showErrorCode() {
        DebugLog.logEnter();
        String errorCode = getParams().get(getActivity().getString(R.string.ERROR_CODE));
        AppState.getResourceLoader().setCode(errorCode);
    }

    private void showErrorMessage() {
        DebugLog.logEnter();
        String errorMessage = getParams().get(getActivity().getString(R.string.ERROR_MESSAGE));
        // Turns each <BR> marker in the message into a line break before it is shown.
        String replaced = errorMessage.replace("<BR>", "\n");
        AppState.getResourceLoader().setSubtitle(replaced);
    }

    private void showResultCode() {
        DebugLog.logEnter();
        String resultCodeText = getParams().get(getActivity().getString(R.string.RESULT_CODE));
        // Byte.valueOf throws for text that is not an integer in -128 to 127, which fails the
        // whole parse.
        byte code = Byte.valueOf(resultCodeText);
        AppState.getResourceLoader().setPriority(code);
    }


    /**
     * checkResultCode must run first, because the other two checks call isResultOk, which needs
     * the result code key present.
     */
    public void validate() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        checkResultCode();
        checkErrorCode();
        checkErrorMessage();
    }

    // Checks the Shift-JIS byte length; equal bounds require an exact length
    protected void checkLength(String text, int minLen, int maxLen) throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        // Lengths are counted in Shift-JIS bytes, so a full-width character counts as 2. For
        // example, "エラー" measures 6 and passes bounds 1 to 9.
        byte[] byteData = text.getBytes("SHIFT-JIS");
        int currentLength = byteData.length;
        if (minLen == maxLen) {
            if (currentLength != maxLen) {
                throw new AppException("length error");
            }
        } else {
            if (currentLength < minLen) {
                throw new AppException("length error : less than minLen");
            } else if (maxLen < currentLength) {
                throw new AppException("length error : more than minLen");
            }
        }
    }

    /**
     * Failure gives -1. On success, a result code equal to the OK value gives 0, and otherwise the
     * error code is looked up in errorCodeMap.
     */
    protected void setResult(boolean success) {
        DebugLog.logEnter();
        int code = -1;
        if (success) {
            String errorCode = getParams().get(getActivity().getString(R.string.ERROR_CODE));
            if (isResultOk()) {
                code = 0;
            } else {
                code = lookupErrorCode(errorCode);
            }
        }
        this.resultCode = code;
        AppState.getResourceLoader().setCount(this.resultCode);
    }

    /**
     * Throws if the result code key is missing, since equals is called on the looked-up value.
     */
    public boolean isResultOk() {
        DebugLog.logEnter();
        String resultCode = getParams().get(getActivity().getString(R.string.RESULT_CODE));
        String code0 = getActivity().getString(R.string.RESULT_CODE_0);
        return resultCode.equals(code0);
    }

    public boolean isResultWarning() {
        DebugLog.logEnter();
        String resultCode = getParams().get(getActivity().getString(R.string.RESULT_CODE));
        String code1 = getActivity().getString(R.string.RESULT_CODE_1);
        return resultCode.equals(code1);
    }

    public Activity getActivity() {
        DebugLog.logEnter();
        return activity;
    }

    public int getResultCode() {
        DebugLog.logEnter();
        return resultCode;
    }

    /**
     * Example: "A=1\r\nB=x=y" becomes {A="1", B="x=y"}. String.split drops trailing empty strings,
     * so a final line break adds no entry, and a later duplicate key overwrites an earlier one.
     */
    public void parseParams() {
        DebugLog.logEnter();
        String lineBreak = detectLineBreak(this.content);
        String[] paramTokens = this.content.split(lineBreak);
        for (String token : paramTokens) {
            // The limit of 2 keeps any further '=' inside the value. A line with no '=' yields one
            // element, and index 1 then throws.
            String[] keyValuePair = token.split("=", 2);
            this.params.put(keyValuePair[0], keyValuePair[1]);
        }
    }

    public HashMap<String, String> getParams() {
        DebugLog.logEnter();
        return this.params;
    }

    public void notifyResults() {
        DebugLog.logEnter();
        showResultCode();
        showErrorCode();
        showErrorMessage();
    }

    /**
     * notifyResults runs before setResult, so if it throws partway, the values already pushed stay
     * in place while the result becomes -1.
     */
    public void execute() {
        DebugLog.logEnter();
        try {
            parseParams();
            validate();
            notifyResults();
            setResult(true);
        } catch (Exception e) {
            setResult(false);
        }
    }
}
