package otp.engine.core.impl.responses;

import otp.engine.core.impl.model.SecureChannelFrame;

public class SecureChannelResult extends BaseResult {

    private SecureChannelFrame frame;

    /**
     * Without a frame argument getFrame returns null, so callers check the return code before
     * reading the frame.
     */
    public SecureChannelResult(int returnCode) {
        super(returnCode);
    }

    public SecureChannelResult(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public SecureChannelResult(int returnCode, SecureChannelFrame frame) {
        super(returnCode);
        this.frame = frame;
    }

    public SecureChannelFrame getFrame() {
        return frame;
    }
}
