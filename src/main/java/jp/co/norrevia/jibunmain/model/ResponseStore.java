package jp.co.norrevia.jibunmain.model;

/**
 * The key-exchange reply (IF 1101) that token activation goes on with.
 */
public class ResponseStore {
    /**
     * Every field stays null until its setter runs. Setters store values as given, with no checks.
     */
    private String serverDateTime;
    private String xfad;
    private String xerc;
    private String serverPublicKey;
    private String nonce;
    private String initialVector2;

    public void setServerDateTime(String value) {
        this.serverDateTime = value;
    }

    public String getXfad() {
        return xfad;
    }

    public void setXfad(String value) {
        this.xfad = value;
    }

    public String getXerc() {
        return xerc;
    }

    public void setXerc(String value) {
        this.xerc = value;
    }

    public String getServerPublicKey() {
        return serverPublicKey;
    }

    public void setServerPublicKey(String value) {
        this.serverPublicKey = value;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String value) {
        this.nonce = value;
    }

    public String getInitialVector2() {
        return initialVector2;
    }

    public void setInitialVector2(String value) {
        this.initialVector2 = value;
    }
}
