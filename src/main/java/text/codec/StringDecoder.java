package text.codec;

/**
 * Hidden-string runtime of kycasm. The original text is not in the source, so nothing is decoded:
 * every call returns the data it is given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * The key characters never affect the result, and a null data comes back as null.
     */
    public static String decode(String data, char seedKey, char comboKey) {
        return data;
    }

    public static String decode(String data, char seedKey, char comboKey, char finalKey) {
        return data;
    }

    public static String decodeWithThirdKey(String data, char seedKey, char comboKey, char finalKey) {
        return data;
    }
}
