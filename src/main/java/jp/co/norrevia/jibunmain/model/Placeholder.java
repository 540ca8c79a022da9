/*
 * Does nothing beyond logging its construction; accept ignores its argument.
 */
package jp.co.norrevia.jibunmain.model;

public class Placeholder {
    public Placeholder() {
        DebugLog.logEnter();
    }

    public void accept(String value) {
    }
}
