/*
 * Accepts any input: validate logs its entry and returns true without reading the string.
 */
package jp.co.norrevia.jibunmain.model;

public class Validator {
    public Validator() {
        DebugLog.logEnter();
    }

    public boolean validate(String input) {
        // always passes
        DebugLog.logEnter();
        return true;
    }
}
