/*
 * Base for handlers of a signed plain-text response. execute splits name=value lines and forwards
 * param1 as a timestamp. It accepts param2 as the body only if param3 equals a digest of param1,
 * param2 and a key from CryptoUtil. The body then goes to the subclass's parseBody, its cd field
 * (0, 1 or 2) becomes apiType, and the subclass's validate and onSuccess run. setResult turns the
 * outcome and any err_cd into a result code, shared through the resource loader's count. The
 * protected helpers give validate numeric, flag and Shift_JIS length checks, and some of these
 * loosen when apiType is 0.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public abstract class ValidatedResponseHandler {
    /**
     * Maps server error codes to a pattern name, which errorCodeToNumber turns into a result code.
     */
    private static final HashMap<String, String> errorPatterns = new HashMap<String, String>(){
        {
            put("ECOMN0001", "ERROR_PATTERN1");
            put("WCOMN0005", "ERROR_PATTERN1");
            put("WCOMN0006", "ERROR_PATTERN1");
            put("WCOMN0007", "ERROR_PATTERN1");
            put("WCOMN0008", "ERROR_PATTERN1");
            put("WCOMN0101", "ERROR_PATTERN1");
            put("WCOMN0102", "ERROR_PATTERN1");
            put("WCOMN0103", "ERROR_PATTERN1");
            put("WCOMN0104", "ERROR_PATTERN1");
            put("WCOMN0105", "ERROR_PATTERN1");
            put("WAVRD0000", "ERROR_PATTERN3");
            put("WAVRD0001", "ERROR_PATTERN3");
            put("WAVRD0002", "ERROR_PATTERN3");
            put("WAVRD0003", "ERROR_PATTERN3");
            put("WAVRD0004", "ERROR_PATTERN3");
            put("WAVRD0005", "ERROR_PATTERN3");
            put("WAVRD0006", "ERROR_PATTERN3");
            put("WAVRD0007", "ERROR_PATTERN3");
            put("WAVRD0008", "ERROR_PATTERN3");
            put("WAVRD0009", "ERROR_PATTERN3");
            put("WAFCR0001", "ERROR_PATTERN3");
            put("WAFCR0002", "ERROR_PATTERN3");
            put("WAFCR0006", "ERROR_PATTERN3");
            put("WAFCR0007", "ERROR_PATTERN3");
            put("WALPC0001", "ERROR_PATTERN3");
            put("WALPC0002", "ERROR_PATTERN3");
        }
    };

    protected Activity activity;
    private String responseText;
    /**
     * 0 for success, 1 when the shared count already read 1, and otherwise a negative code chosen
     * by setResult.
     */
    private int result;
    /**
     * Set from the body's cd field during execute and read by setResult, checkErrorCode and
     * checkErrorMessage; it stays 0 until then unless setApiType changes it.
     */
    private Byte apiType;
    /**
     * Holds the outer response pairs until the digest check passes, then is replaced and filled by
     * parseBody with the body's fields.
     */
    private HashMap<String, String> params;

    public ValidatedResponseHandler(Activity activity, String responseText) {
        DebugLog.logEnter();

        this.params = new HashMap<>();
        this.result = 0;
        this.apiType = 0;
        this.responseText = responseText;
        this.activity = activity;
    }

    private String lineSeparatorOf(String str) {
        DebugLog.logEnter();

        if (str.indexOf("\r\n") == -1) {
            return Character.toString((char) 10);
        }

        return "\r\n";
    }

    // Reads "name=value" lines into params; true if at least one pair was found
    private boolean parseParams(String str) {
        DebugLog.logEnter();

        String[] input = str.split(this.lineSeparatorOf(str));
        boolean hasSecretB = false;

        for (int i = 0; i < input.length; ++i) {
            String[] nameAndValue = input[i].split("=", 2);

            if (nameAndValue[0].equals(input[i])) continue;
            if (nameAndValue[1] == null) return false;

            this.params.put(nameAndValue[0], nameAndValue[1]);
            hasSecretB = true;
        }

        return hasSecretB;
    }

    public void setApiType(byte type) {
        DebugLog.logEnter();
        this.apiType = type;
    }

    protected void setResult(boolean isSuccess) {
        DebugLog.logEnter();

        // When the shared count already holds 1, the result becomes 1 whatever the outcome, and
        // the count is left as it is.
        if (AppState.getResourceLoader().getCount() == 1) {
            this.result = 1;
        }

        else {
            String errorCode;
            if (isSuccess) {
                // Success with apiType 0 is plain success; for other types the body's err_cd
                // decides, e.g. "WAVRD0003" gives -3 and a missing or empty err_cd gives -1.
                if (apiType == 0) {
                    this.result = 0;
                } else {
                    errorCode = (String) this.params.get("err_cd");

                    if (errorCode == null || "".equals(errorCode)) {
                        this.result = -1;
                    } else {
                        this.result = this.errorCodeToNumber(errorCode);
                    }
                }
            } else {
                this.result = -1;
            }

            // This branch writes only 0 or a negative code, so it never itself sets the count to
            // 1.
            AppState.getResourceLoader().setCount((int) this.result);
        }
    }

    public abstract boolean validate();

    protected boolean isLong(String q) {
        DebugLog.logEnter();

        boolean valid = false;

        if (q != null) {
            try {
                // Accepts an optional sign and the full long range, so "2147483648" passes here
                // but fails isInt.
                Long.parseLong(q);
                valid = true;
            } catch (Exception e) {
            }
        }

        return valid;
    }

    // Length is counted in Shift_JIS bytes
    protected boolean isLengthInRange(String str, int min, int max) {
        DebugLog.logEnter();
        int byteLength = 0;

        // Null and empty both count as 0 bytes, and so does a string whose encoding throws.
        if ("".equals(str) || str == null) {
            byteLength = 0;
        } else {
            try {
                // Double-byte Shift_JIS characters such as kanji count as 2, so one kanji plus
                // "ab" is 4 bytes.
                byteLength = str.getBytes("SHIFT-JIS").length;
            } catch (Exception e) {
            }
        }

        // Equal bounds demand an exact length, e.g. (str, 8, 8) passes only for 8 bytes; otherwise
        // both bounds are inclusive.
        return min == max ? byteLength == max : byteLength >= min && byteLength <= max;
    }

    protected boolean checkErrorCode(String str, boolean isEmpty) {
        DebugLog.logEnter();
        boolean valid = false;

        // The flag is true when the err_cd tag was present; when it is false the check fails and
        // logs the missing tag.
        if (isEmpty) {
            // apiType 0 tolerates an empty code (0-10 bytes); other types need 1-10 bytes.
            if (apiType == 0) {
                valid = this.isLengthInRange(str, 0, 10);
            } else {
                valid = isLengthInRange(str, 1, 10);

                if (valid) {
                    String err_pat = errorPatterns.get(str);
                }
            }

        } else {
            DebugLog.logError("ERROR : err_cd tag is not contained.");
        }

        return valid;
    }

    public int getResult() {
        DebugLog.logEnter();
        return this.result;
    }

    protected boolean isFloat(String q) {
        DebugLog.logEnter();

        boolean valid = false;

        if (q != null) {
            try {
                // Also accepts forms such as "1e3", "NaN" and surrounding whitespace, which isInt
                // and isLong reject.
                Float.parseFloat(q);
                valid = true;
            } catch (Exception err) {
            }
        }

        return valid;
    }

    protected boolean checkLength(String minLen, int maxLen, int length) {
        DebugLog.logEnter();

        // Arguments pass on in order: minLen is the string measured, and maxLen and length are its
        // lower and upper byte bounds.
        boolean valid = this.isLengthInRange(minLen, maxLen, length);

        if (!valid) {
            DebugLog.logError("CHECK PARAM ERROR : LENGTH " + maxLen + "-" + length + " <= " + minLen);
        }

        return valid;
    }

    protected boolean checkErrorMessage(String str, boolean isEmpty) {
        DebugLog.logEnter();
        boolean valid = false;

        if (isEmpty) {
            // As with err_cd, apiType 0 allows an empty message (0-256 bytes), while other types
            // need 1-256.
            valid = this.apiType == 0 ? this.isLengthInRange(str, 0, 256) : this.isLengthInRange(str, 1, 256);
        } else {
            DebugLog.logError("ERROR : err_msg tag is not contained.");
        }

        return valid;
    }

    public byte getApiType() {
        DebugLog.logEnter();
        return this.apiType;
    }

    protected boolean isInt(String q) {
        DebugLog.logEnter();

        boolean valid = false;

        if (q != null) {
            try {
                Integer.parseInt(q);
                valid = true;
            } catch (Exception e) {
            }
        }

        return valid;
    }

    public HashMap<String, String> getParams() {
        DebugLog.logEnter();
        return this.params;
    }

    protected boolean isFlag(String str) {
        DebugLog.logEnter();

        boolean valid;
        // Only the exact strings "0" and "1" (chars 48 and 49) pass; null, "" and "01" fail and
        // are logged.
        if (!Character.toString((char)48).equals(str) && !Character.toString((char)49).equals(str)) {

            valid = false;
        } else {
            valid = true;
        }

        if (!valid) {
            DebugLog.logError("CHECK FLAG ERROR : " + str);
        }

        DebugLog.logExit();
        return valid;
    }

    public int errorCodeToNumber(String errorCode) {
        DebugLog.logEnter();
        String err_pat = (String)errorPatterns.get(errorCode);
        // Codes missing from errorPatterns keep the default -1, the same value as pattern 1.
        int errcds = -1;

        if ("ERROR_PATTERN1".equals(err_pat)) {
            errcds = -1;
        } else if ("ERROR_PATTERN2".equals(err_pat)) {
            errcds = -2;
        } else if ("ERROR_PATTERN3".equals(err_pat)) {
            errcds = -3;
        }

        return errcds;
    }

    public abstract void onSuccess();

    public void execute() {
        DebugLog.logEnter();

        // With no name=value line the handler fails at once with -1, and apiType keeps its earlier
        // value.
        boolean bl = this.parseParams(this.responseText);
        if (!bl) {
            this.setResult(bl);
            return ;
        }

        String secretB = params.get("param1");
        String content = params.get("param2");
        String secretA = params.get("param3");
        AppState.getResourceLoader().setTimestamp((String)secretB);

        // param3 must match the digest of param1, param2 and the stored key
        String id1 = secretB + "!" + content + "!" + CryptoUtil.decryptSecretB();
        String s = CryptoUtil.digest2(id1, 1);

        if (!s.equals(secretA)) {
            this.setResult(false);
            return ;
        }

        // The outer pairs are dropped before parseBody, so the body's fields, including the err_cd
        // that setResult reads, come only from param2.
        params = new HashMap<>();
        bl = this.parseBody(content);

        if (!bl) {
            this.setResult(bl);
            return;
        }

        String cd = params.get("cd");
        if (cd == null || "".equals(cd)) {
            this.setResult(false);
            return ;
        }

        try {
            int cd_i = Integer.parseInt(cd);
            // Only 0, 1 and 2 are accepted; "3", "-1" or "abc" end in -1.
            if (cd_i != 0 && cd_i != 2 && cd_i != 1) {
                this.setResult(false);
                return ;
            }
        }

        catch (NumberFormatException e) {
            this.setResult(false);
            return;
        }

        catch (Exception e) {
            this.setResult(false);
            return;
        }

        // apiType must be set before validate, because the length checks and setResult branch on
        // it.
        this.apiType = Byte.parseByte(cd);
        bl = this.validate();
        if (bl) {
            this.onSuccess();
        }

        this.setResult(bl);
    }

    public abstract boolean parseBody(String bodyStr);

    protected void reportMessage(String msg) {
        DebugLog.logEnter();
        AppState.getResourceLoader().setSubtitle((String)msg);
    }

    protected void reportStatus(String s) {
        DebugLog.logEnter();

        // A null or empty code leaves the loader's code unchanged.
        if (s != null && !"".equals(s)) {
            AppState.getResourceLoader().setCode((String)s);
        }
    }

    protected void setStatusByte(String q) {
        DebugLog.logEnter();
        // Throws NumberFormatException for non-numbers or values outside -128..127, e.g. "200".
        byte b = Byte.parseByte((String)q);
        AppState.getResourceLoader().setPriority((byte)b);
    }

    protected String parseResultCode(String code) {
        DebugLog.logEnter();
        String str = null;
        int result = -1;

        // Maps "ok", "err" and "warn" to "0", "1" and "2"; anything else, including null, gives
        // null.
        if ("ok".equals(code)) {
            result = 0;
            str = Integer.toString((int)result);
        } else if ("err".equals(code)) {
            result = 1;
            str = Integer.toString((int)result);
        } else if ("warn".equals(code)) {
            result = 2;
            str = Integer.toString((int)result);
        } else {
            str = null;
        }

        DebugLog.logExit();
        return str;
    }
}
