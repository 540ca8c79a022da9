package otp.engine.core.impl.responses;

public class SlotUpdateResult extends BaseResult {

    private byte[] dynamicVector;

    /**
     * Only the constructor taking a vector sets dynamicVector; the others leave it null.
     */
    public SlotUpdateResult(int returnCode) {
        super(returnCode);
    }

    public SlotUpdateResult(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public SlotUpdateResult(int returnCode, byte[] dynamicVector) {
        super(returnCode);
        this.dynamicVector = dynamicVector;
    }
}
