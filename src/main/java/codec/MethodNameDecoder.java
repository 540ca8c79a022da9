package codec;

/**
 * Hidden method names of kycasm. The original names are not in the source, so nothing is
 * decoded: every call returns the data it is given.
 */
public final class MethodNameDecoder {

    private MethodNameDecoder() {
    }

    /**
     * The keys are ignored; the result is data itself, null included.
     */
    public static String decodeName(String data, char seedKey, char comboKey) {
        return data;
    }

    public static String decodeNameWithThirdKey(String data, char seedKey, char comboKey, char finalKey) {
        return data;
    }
}
