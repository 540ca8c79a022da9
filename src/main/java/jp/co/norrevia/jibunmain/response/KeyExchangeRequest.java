/*
 * Validates a key-exchange response and, in char mode 0, keeps its server time and key values in
 * the shared file cache. hasRequiredFields checks the keys in list order, stops at the first
 * failure and copies values into a static ResponseStore as it goes. applyFields passes the result
 * codes and message to the base class and then publishes that store. Each constructor call
 * replaces the store, so hasRequiredFields and then applyFields must run on the instance
 * constructed last.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ResponseStore;
import jp.co.norrevia.jibunmain.session.AppState;

public class KeyExchangeRequest extends ResponseBase
{
    /**
     * The position of each key selects its check; the first four are checked in every char mode.
     */
    private static final ArrayList<String> responseKeys = new ArrayList<String>() {
        {
            add("Response");
            add("ResponseCode");
            add("ExtendedResponseCode");
            add("ExtendedResponseMessage");
            add("ServerDateTime");
            add("XFAD");
            add("XERC");
            add("ServerPublickey");
            add("Nonce");
            add("InitialVector2");
        }
    };
    private static ResponseStore responseStore;

    public KeyExchangeRequest(Activity activity, String url, int flags)
    {
        super(activity, url, flags);
        DebugLog.logEnter();
        KeyExchangeRequest.responseStore = new ResponseStore();
    }

    /**
     * Checks InitialVector2 against bounds 1 and 32.
     */
    private boolean detectNewline(String s) {
        DebugLog.logEnter();
        return isValidByteLength(s, 1, 32);
    }

    /**
     * Checks Nonce against bounds 1 and 32.
     */
    private boolean parseParams(String s) {
        DebugLog.logEnter();
        return isValidByteLength(s, 1, 32);
    }

    private boolean isValidServerDateTime(String s) {
        DebugLog.logEnter();
        // ServerDateTime must lie within bounds 1 and 19 and also pass isLong.
        return isValidByteLength(s, 1, 19) && isLong(s);
    }

    private boolean isValidPublicKey(String s) {
        DebugLog.logEnter();
        return isValidByteLength(s, 1, 128);
    }

    private boolean isValidMessage(String s) {
        DebugLog.logEnter();
        // XERC must be non-null and lie within bounds 0 and 91.
        return s != null ? isValidByteLength(s, 0, 91) : false;
    }

    private boolean isValidXfad(String s) {
        DebugLog.logEnter();
        return isValidByteLength(s, 1, 4142);
    }


    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();

        boolean flag = false;
        ArrayList<String> responseKeys = KeyExchangeRequest.responseKeys;
        HashMap<String, String> params = getParams();
        setCharMode(getCharMode());
        // A nonzero char mode checks only Response through ExtendedResponseMessage; mode 0 checks
        // all ten keys.
        int keyNumber = getCharMode() != 0 ? 4 : 10;

        for (int i = 0; i < keyNumber; i++) {
            String key, value;
            key = responseKeys.get(i);
            value = params.get(key);

            switch(i) {
                case 0:
                    // Response only has to exist as a key, and ResponseCode always passes because
                    // its value is used in applyFields.
                    flag = params.containsKey(key);
                    break;
                case 1:
                    flag = true;
                    break;
                case 2:
                    flag = isValidCode(value);
                    break;
                case 3:
                    flag = isValidText(value);
                    break;
                case 4:
                    flag = isValidServerDateTime(value);
                    // ServerDateTime is stored only after it passes, while the later fields are
                    // stored before their check, so a failing value still reaches the store before
                    // the loop stops.
                    if (flag) {
                        KeyExchangeRequest.responseStore.setServerDateTime(value);
                    }
                    break;
                case 5:
                    flag = isValidXfad(value);
                    KeyExchangeRequest.responseStore.setXfad(value);
                    break;
                case 6:
                    flag = isValidMessage(value);
                    KeyExchangeRequest.responseStore.setXerc(value);
                    break;
                case 7:
                    flag = isValidPublicKey(value);
                    KeyExchangeRequest.responseStore.setServerPublicKey(value);
                    break;
                case 8:
                    flag = parseParams(value);
                    KeyExchangeRequest.responseStore.setNonce(value);
                    break;
                case 9:
                    flag = detectNewline(value);
                    KeyExchangeRequest.responseStore.setInitialVector2(value);
                    break;
                default:
                    flag = false;
                    break;
            }

            if (!flag) {
            	break;
            }
        }
        return flag;
    }

    @Override
    public void applyFields() {
    	DebugLog.logEnter();    	
        ArrayList<String> keys = KeyExchangeRequest.responseKeys;
        // Index 0 has no action; indices 1, 2 and 3 feed applyByteValue, applyDetails and
        // applyMessage.
        for (int i = 0; i < 4; i++) {
            String key, value;
            key = keys.get(i);
            value = getParams().get(key);

            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        applyMessage(value);
                    }
                }
                else {
                    applyDetails(value);
                }
            }
            else {
                applyByteValue(value);
            }
        }

        // Other char modes leave the cached key-exchange data untouched.
        if (getCharMode() == 0) {
            AppState.getFileCache().setKeyExchangeData(KeyExchangeRequest.responseStore);
        }
    }
}
