package otp.engine.core.impl.responses;

/**
 * Result of an engine operation: the device status, the new dynamic vector, the activation tries
 * left and, after an activation, the static vector to keep.
 */
public class ProtocolResult extends BaseResult {

    private byte status;
    private byte[] dynamicVector;
    private int retries;
    private byte[] stateBytes;

    public ProtocolResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Failure form: status stays 0, and the dynamic vector and state bytes stay null.
     */
    public ProtocolResult(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * For results that carry no try count: retries is set to 0.
     */
    public ProtocolResult(int returnCode, byte status, byte[] dynamicVector) {
        this(returnCode, status, dynamicVector, 0);
    }

    public ProtocolResult(int returnCode, byte status, byte[] dynamicVector, int retries) {
        super(returnCode);
        this.status = status;
        this.dynamicVector = dynamicVector;
        this.retries = retries;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public byte[] getStateBytes() {
        return stateBytes;
    }

    /**
     * Only this setter fills stateBytes; every constructor leaves it null, as for any result other
     * than an activation.
     */
    public void setStateBytes(byte[] stateBytes) {
        this.stateBytes = stateBytes;
    }
}
