package jp.co.norrevia.jibunmain.response;

import java.nio.charset.Charset;

/**
 * The rules of the account-opening form: names, addresses, nationality and status of residence
 * are full-width text (two bytes each in Shift_JIS); kana names are full-width katakana, with the
 * long vowel mark and full-width spaces.
 */
public final class InputValidator {
    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");

    private InputValidator() {
    }

    private static boolean isFullWidth(String text) {
        // Null or empty fails, so every field checked here is required.
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each char is encoded on its own. Half-width katakana and ASCII take one byte and
            // fail. A char Shift_JIS cannot map, or half of a surrogate pair, is replaced by a
            // single byte and fails too.
            if (String.valueOf(text.charAt(i)).getBytes(SHIFT_JIS).length != 2) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidName(String text) {
        return isFullWidth(text);
    }

    public static boolean isValidKanaName(String text) {
        // U+30A1 to U+30FA runs from small ァ to ヺ. Hiragana and the middle dot U+30FB are outside
        // the range and fail.
        return isFullWidth(text) && text.matches("[\\u30A1-\\u30FA\\u30FC\\u3000]+");
    }

    public static boolean isValidAddress(String text) {
        return isFullWidth(text);
    }

    public static boolean isValidNationality(String text) {
        return isFullWidth(text);
    }

    public static boolean isValidResidenceStatus(String text) {
        return isFullWidth(text);
    }
}
