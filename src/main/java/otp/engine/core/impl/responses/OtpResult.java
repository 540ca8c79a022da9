package otp.engine.core.impl.responses;

/** Result of a password check: status, new dynamic vector, tries left and the derived data. */
public class OtpResult extends BaseResult {

    private byte status;
    private byte[] dynamicVector;
    private int remainingTries;
    private byte[] data;

    /**
     * Without data, getDynamicVector and getData return null, and status and remainingTries return
     * 0.
     */
    public OtpResult(int returnCode) {
        super(returnCode);
    }

    public OtpResult(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * The arrays are kept by reference, so later changes made by the caller show through the
     * getters.
     */
    public OtpResult(int returnCode, byte status, byte[] dynamicVector, int remainingTries, byte[] data) {
        super(returnCode);
        this.status = status;
        this.dynamicVector = dynamicVector;
        this.remainingTries = remainingTries;
        this.data = data;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public int getRemainingTries() {
        return remainingTries;
    }

    public byte[] getData() {
        return data;
    }
}
