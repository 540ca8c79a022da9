package otp.engine.core.impl.model;

/** Carries an engine return code. */
public class ProtocolException extends Exception {

    private final int code;

    public ProtocolException(int code) {
        // The message is the code in decimal, such as "-4003".
        super("" + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
