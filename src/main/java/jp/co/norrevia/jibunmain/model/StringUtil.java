package jp.co.norrevia.jibunmain.model;

public final class StringUtil {
    /**
     * Static helpers only; no instances.
     */
    private StringUtil() {
    }

    /**
     * The rule lives in FormState.isYes; this only forwards to it.
     */
    public static boolean isYes(String str) {
        return FormState.isYes(str);
    }
}
