package app.auth.codec.crypto.data;

/**
 * What ChallengeCodec.openResponse returns: the decrypted payload and confirmation (null when
 * none was sent), and the nonce (the encrypted reply that proves the derived key) with its
 * initial vector, for the server.
 */
public class AuthResult {

    /**
     * Stored as given, null included; nothing is checked or copied.
     */
    private final String payload;
    private final String confirmation;
    private final String nonce;
    /**
     * The initial vector of the nonce, not of the payload.
     */
    private final String initialVector;

    /**
     * All four are Strings, so swapped arguments compile; keep the order payload, confirmation,
     * nonce, vector.
     */
    public AuthResult(String payload, String confirmation, String nonce, String initialVector) {
        this.payload = payload;
        this.confirmation = confirmation;
        this.nonce = nonce;
        this.initialVector = initialVector;
    }

    public String getPayload() {
        return payload;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getNonce() {
        return nonce;
    }

    public String getInitialVector() {
        return initialVector;
    }
}
