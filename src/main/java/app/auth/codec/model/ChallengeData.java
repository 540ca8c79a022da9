package app.auth.codec.model;

/** The derived key (hex), the proof of it and the proof's initial vector. */
public class ChallengeData {

    private final String key;
    private final String proof;
    private final String iv;

    /**
     * All three are Strings, so swapped arguments compile; pass key, proof, iv in this order.
     */
    public ChallengeData(String key, String proof, String iv) {
        this.key = key;
        this.proof = proof;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getProof() {
        return proof;
    }

    public String getIv() {
        return iv;
    }
}
