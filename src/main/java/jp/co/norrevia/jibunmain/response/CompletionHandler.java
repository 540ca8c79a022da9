/*
 * Validates a completion reply and, when the result is normal, loads 8-character codes taken from
 * the HDN_COMPLETEDURL parameter into the shared GiftCodes store. The constructor installs a fresh
 * GiftCodes object in secure storage. validate length-checks the parameter and splits it into
 * params2, and notifyResults hands params2 to that GiftCodes object, so validate must run first.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.exceptions.AppException;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.storage.GiftCodes;
import jp.co.norrevia.jibunmain.storage.SecureStorage;

public class CompletionHandler extends ResultParser {

    private HashMap<String, String> params2;

    public CompletionHandler(Activity classContext, String callingContext, int characterType) {
        super(classContext, callingContext, characterType);
        DebugLog.logEnter();
        AppState.getSecureStorage().setGiftCodes(new GiftCodes(classContext));
        params2 = new HashMap<String, String>();
    }

    private void checkErrorCode() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        // The first character is dropped and the rest is split on "&" and then "=". For example,
        // "?k1=12345678&k2=87654321" gives k1→12345678 and k2→87654321, each code checked by
        // checkLength(code, 8, 8), and a repeated key keeps its last value.
        String[] completedurl = getParams().get(getActivity().getString(R.string.HDN_COMPLETEDURL)).
                substring(1).
                split("&", 0);
        for (String s : completedurl) {
            String[] keyvalue = s.split("=");
            String responseCode = keyvalue[0];
            String code = keyvalue[1];
            checkLength(code, 8, 8);
            params2.put(responseCode, code);
        }
    }

    private void checkErrorMessage() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        checkLength(getParams().get(getActivity().getString(R.string.HDN_COMPLETEDURL)), 37, 37);
    }

    private void checkResultCode() {
        DebugLog.logEnter();
        AppState.getSecureStorage().getGiftCodes().loadGiftNumbers(params2);
    }

    @Override
    public void validate() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        super.validate();
        boolean isNormal = isResultOk();
        boolean isWarning = isResultWarning();
        // Legacy files are deleted on a normal or a warning result, but only a normal result goes
        // on to the 37-length check of the whole parameter and then to the split.
        if (isNormal || isWarning) {
            SecureStorage.deleteLegacyFiles(getActivity());
        }
        if (isNormal) {
            checkErrorMessage();
            checkErrorCode();
        }
    }

    @Override
    public void notifyResults() {
        DebugLog.logEnter();
        super.notifyResults();
        if (isResultOk()) {
            checkResultCode();
        }
    }
}
