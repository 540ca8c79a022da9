package app.auth.codec.crypto.data;

/**
 * What ChallengeCodec.buildRequest returns. The public key (the session public key and the
 * confirmation field, encrypted under the encoded data) and the initial vector go to the server;
 * the encoded data, the private key and the confirmation field stay with the caller for
 * ChallengeCodec.openResponse.
 */
public class RequestData {

    private final String data;
    private final String publicKey;
    /**
     * Stays on the client side; it is never part of what goes to the server.
     */
    private final String privateKey;
    private final String initialVector;
    private final String confirmation;

    /**
     * All five are Strings, so swapped arguments compile silently; keep the order data, public
     * key, private key, initial vector, confirmation.
     */
    public RequestData(String data, String publicKey, String privateKey, String initialVector, String confirmation) {
        this.data = data;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.initialVector = initialVector;
        this.confirmation = confirmation;
    }

    public String getData() {
        return data;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getInitialVector() {
        return initialVector;
    }

    public String getConfirmation() {
        return confirmation;
    }
}
