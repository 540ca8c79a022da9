/*
 * Checks a reply's fixed set of keyed fields, then applies them and saves the Key through
 * SecureStore when it is included. hasRequiredFields and applyFields walk responseKeys by index
 * with the same limit: 4 when the char mode is non-zero and 5 when it is zero. As a result the Key
 * is checked and applied only in char mode 0. A failed Key save fills the shared resource loader
 * with an error screen.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.session.AppState;

public class ResponseVerifier extends ResponseBase {

    /**
     * Position matters: both loops switch on the index, so reordering these entries changes which
     * check or apply step each key gets.
     */
    private static final ArrayList<String> responseKeys = new ArrayList<String>() {
        {
            add("Response");
            add("ResponseCode");
            add("ExtendedResponseCode");
            add("ExtendedResponseMessage");
            add("Key");
        }
    };

    public ResponseVerifier(
            Activity activity, String value, int charMode) {
        super(activity, value, charMode);
        DebugLog.logEnter();
    }

    /**
     * Only sets a priority, a count, an error title and a message saying the app will close;
     * nothing here closes the app.
     */
    private void exitWithError() {
        DebugLog.logEnter();
        AppState.getResourceLoader().setPriority((byte) 1);
        AppState.getResourceLoader().setTitle("ERROR");
        AppState.getResourceLoader().setCount(1);
        AppState.getResourceLoader().setSubtitle(
                "エラーが発生したため、アプリを終了します。");
    }

    /**
     * Accepts only a value whose byte length is exactly 16, whatever its content.
     */
    private boolean detectNewline(String value) {
        DebugLog.logEnter();
        boolean result = true;
        result &= this.isValidByteLength(value, 16, 16);
        return result;
    }

    private boolean parseParams(String value) {
        DebugLog.logEnter();
        boolean result = true;
        StateStore store = AppState.getDbHandler();
        SecureStore storage = new SecureStore();
        // The new SecureStore is attached to the database handler only when saveCode succeeds;
        // after a failed save it is not attached.
        result &= (storage.saveCode(value, this.getActivity()));
        if (result) {
            store.setSecureStore(storage);
        }
        return result;
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        boolean result = true;
        ArrayList<String> keys = ResponseVerifier.responseKeys;
        HashMap<String, String> params = this.getParams();
        this.setCharMode(this.getCharMode());
        // The "Key" entry is only checked when the char mode is 0
        int limit = this.getCharMode() != 0 ? 4 : 5;
        for (int i = 0; i < limit; i++) {
            String key = keys.get(i);
            String value = params.get(key);
            switch (i) {
                case 0:
                    // Response only needs to be present; ResponseCode at index 1 is not checked
                    // here but is still applied by applyFields.
                    result &= params.containsKey(key);
                    break;
                case 1:
                    break;
                case 2:
                    result &= isValidCode(value);
                    break;
                case 3:
                    result &= this.isValidText(value);
                    break;
                case 4:
                    result &= this.detectNewline(value);
                    break;
                default:
                    result = false;
                    break;
            }
            // The loop stops at the first failed check, so later keys are not examined.
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        ArrayList<String> keys = ResponseVerifier.responseKeys;
        int limit = this.getCharMode() != 0 ? 4 : 5;
        for (int i = 0; i < limit; i++) {
            String key = keys.get(i);
            String value = this.getParams().get(key);
            switch (i) {
                case 0:
                    break;
                case 1:
                    this.applyByteValue(value);
                    break;
                case 2:
                    this.applyDetails(value);
                    break;
                case 3:
                    this.applyMessage(value);
                    break;
                case 4:
                    if (!parseParams(value)) {
                        this.exitWithError();
                    }
                    break;

            }
        }
    }
}
