package jp.co.norrevia.jibunmain.model;

/**
 * The HTTP status and raw body a call handed back to the screen that waits for it (IF 1880).
 */
public class ProcessCallback {
    private final int code;
    private final String body;

    /**
     * Both values are final and set only here.
     */
    public ProcessCallback(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
