package otp.engine.core.impl.responses;

/** A return code (0 for success) and, for unexpected failures, their cause. */
public class BaseResult {

    private final int returnCode;
    private final Throwable cause;

    public BaseResult(int returnCode) {
        this(returnCode, null);
    }

    /**
     * cause may be null; the one-argument constructor passes null.
     */
    public BaseResult(int returnCode, Throwable cause) {
        this.returnCode = returnCode;
        this.cause = cause;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
