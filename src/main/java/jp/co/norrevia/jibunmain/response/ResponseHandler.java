/*
 * Turns a plain-text response of name=value lines into a params map, then runs a fixed pipeline
 * over it. The value of param1 is pushed to the shared resource loader as a timestamp, param2 goes
 * through checkValue and then validate, and onSuccess runs only if both pass. setResult stores the
 * outcome as 0 or -1 and mirrors it into the resource loader's count.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class ResponseHandler {
    private Activity activity;
    /**
     * 0 means success and -1 failure; it starts at 0, so getResult reports success until execute
     * has run.
     */
    private int result;
    private String responseText;
    private HashMap<String, String> params;

    public ResponseHandler(Activity activity, String responseText, int status) {
        DebugLog.logEnter();

        this.params = new HashMap<>();
        this.result = 0;
        this.responseText = responseText;
        this.activity = activity;

        initState(status);
    }

    /**
     * The status given to the constructor reaches only this method, and nothing from it is stored.
     */
    private void initState(int status) {
        DebugLog.logEnter();
    }

    private String lineSeparatorOf(String str) {
        DebugLog.logEnter();

        // A CRLF anywhere makes CRLF the separator for the whole text, so in mixed text a bare LF
        // stays inside a line; otherwise LF (char 10) is used.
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
            // A limit of 2 splits at the first '=' only and keeps an empty value, so "param2=a=b"
            // stores "a=b" and "param1=" stores "".
            String[] nameAndValue = input[i].split("=", 2);

            // A line without '=' splits into just itself, so it is skipped rather than failing the
            // parse; blank lines are skipped the same way.
            if (nameAndValue[0].equals(input[i])) continue;
            if (nameAndValue[1] == null) return false;

            // A repeated name keeps its last value.
            this.params.put(nameAndValue[0], nameAndValue[1]);
            hasSecretB = true;
        }

        return hasSecretB;
    }

    public void setResult(boolean isSuccess) {
        DebugLog.logEnter();
        this.result = isSuccess ? 0 : -1;

        AppState.getResourceLoader().setCount((int)this.result);
    }

    protected boolean validate() {
        DebugLog.logEnter();
        return true;
    }

    protected boolean checkValue(String q) {
        throw null;
    }

    public Activity getActivity() {
        DebugLog.logEnter();
        return this.activity;
    }

    public int getResult() {
        DebugLog.logEnter();
        return this.result;
    }

    public HashMap<String, String> getParams() {
        DebugLog.logEnter();
        return this.params;
    }

    protected void onSuccess() {
        DebugLog.logEnter();
    }

    public void execute() {
        DebugLog.logEnter();
        boolean result = false;
        boolean parsed = this.parseParams(this.responseText);

        if (!parsed) {
            this.setResult((boolean) result);
            return ;
        }
        String param1 = (String)this.params.get("param1");
        String param2 = (String)this.params.get("param2");
        // If param1 is absent, null is passed on.
        AppState.getResourceLoader().setTimestamp((String)param1);

        // From here on, getParams no longer holds the outer name=value pairs.
        this.params = new HashMap<>();

        // Without param2 the result stays false and setResult records -1.
        if (param2 != null) {
            result = this.checkValue((String)param2);

            if (result) {
                result = this.validate();

                if (result) {
                    this.onSuccess();
                }
            }
        }

        this.setResult(result);
    }
}
