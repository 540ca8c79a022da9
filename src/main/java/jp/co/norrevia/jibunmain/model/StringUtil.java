package jp.co.norrevia.jibunmain.model;

/**
 * String helpers of the parsers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    // True for "Y".
    public static boolean isYes(String str) {
        return FormState.isYes(str);
    }
}
