package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * A handler for return URL responses.
 */
public class ReturnUrlResponse extends ResponseBase {
    /**
     * The switch statements below address these keys by position, so reordering or inserting
     * entries changes which check and which apply step each key receives.
     */
    private static final ArrayList<String> responseKeys = new ArrayList<String>() {{
        add("Response");
        add("ResponseCode");
        add("ExtendedResponseCode");
        add("ExtendedResponseMessage");
        add("ReturnUrl");
    }};

    /**
     * Validates that the parameter has a length between 1 and 256.
     *
     * @param value a value that should be checked for length
     *
     * @return true when the value is deemed valid
     */
    private boolean detectNewline(String value) {
        DebugLog.logEnter();
        // The bounds are inclusive, so a value with a byte length of exactly 1 or 256 passes.
        final byte minLength = 1;
        final int maxLength = 256;
        return isValidByteLength(value, minLength, maxLength);
    }

    /**
     * Passes the return URL to the lifecycle manager.
     *
     * @param value the return URL
     */
    private void parseParams(String value) {
        DebugLog.logEnter();
        AppState.getLifecycleManager().send(28, 0, value);
    }

    /**
     * Validates required response fields.
     *
     * @return true is all required values are valid
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        ArrayList<String> keys = ReturnUrlResponse.responseKeys;
        HashMap<String, String> map = getParams();
        boolean b = false;
        setCharMode(getCharMode());
        final byte begin = 0;
        final int endFull = 5;
        final int endExt = 4;
        // In a non-zero character mode only the first four keys are checked, so "ReturnUrl" is
        // neither required nor validated.
        int end = (getCharMode() != 0 ? endExt : endFull);
        for (int i = begin; i < end; i++) {
            String s = keys.get(i);
            String v = map.get(s);
            switch (i) {
                case 0:
                    b = map.containsKey(s);
                    break;
                case 1:
                    // "ResponseCode" is accepted unconditionally, even when absent.
                    b = true;
                    break;
                case 2:
                    b = isValidCode(v);
                    break;
                case 3:
                    b = isValidText(v);
                    break;
                case 4:
                    b = detectNewline(v);
                    break;
                default:
                    b = false;
                    break;
            }
            // The loop stops at the first failing key, so the result is false as soon as any
            // checked key fails.
            if (!b) {
                break;
            }
        }
        return b;
    }

    /**
     * Makes any state changes arising from the response received.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        ArrayList<String> keys = ReturnUrlResponse.responseKeys;
        String s;
        final byte begin = 0;
        final int endFull = 5;
        final int endExt = 4;
        // This end value must match the one in hasRequiredFields, so that only validated keys are
        // applied; in a non-zero character mode the return URL is never passed on.
        int end = (getCharMode() != 0 ? endExt : endFull);
        for (int i = begin; i < end; i++) {
            String key = keys.get(i);
            s = getParams().get(key);
            switch (i) {
                // Index 0 ("Response") has no apply step; it is only checked for presence.
                case 1:
                    applyByteValue(s);
                    break;
                case 2:
                    applyDetails(s);
                    break;
                case 3:
                    applyMessage(s);
                    break;
                case 4:
                    parseParams(s);
                    break;
                default:
                    break;
            }
        }
    } 

    /**
     * ReturnUrlResponse constructor.
     *
     * @param activity the current UI activity.
     * @param result the response text
     * @param charMode the character mode
     */
    public ReturnUrlResponse(Activity activity,
                             String result,
                             int charMode) {
        super(activity, result, charMode);
        DebugLog.logEnter();
    }
}
