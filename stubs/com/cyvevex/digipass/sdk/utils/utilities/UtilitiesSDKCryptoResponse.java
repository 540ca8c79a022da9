// Stand-in for the one-time-password SDK utilities library crypto response (vendor library, not served).
package com.cyvevex.digipass.sdk.utils.utilities;

public class UtilitiesSDKCryptoResponse {

    private final int returnCode;
    private final byte[] outputData;

    public UtilitiesSDKCryptoResponse(int returnCode) {
        this(returnCode, null);
    }

    public UtilitiesSDKCryptoResponse(int returnCode, byte[] outputData) {
        this.returnCode = returnCode;
        this.outputData = outputData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getOutputData() {
        return outputData;
    }
}
