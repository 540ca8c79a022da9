package validation.text.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Whether a text can be sent to the bank: every character exists in Shift_JIS (the server's
 * encoding) and none is a control character.
 */
public final class CharacterValidator {
    private CharacterValidator() {
    }

    public static boolean isValid(String text) {
        if (text == null) {
            return false;
        }
        // A fresh encoder per call, since CharsetEncoder instances keep state and are not for
        // concurrent use.
        CharsetEncoder encoder = Charset.forName("Shift_JIS").newEncoder();
        // An empty string passes. canEncode refuses lone surrogate chars, so characters outside
        // the BMP fail.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) || !encoder.canEncode(c)) {
                return false;
            }
        }
        return true;
    }
}
