// Stand-in for the one-time-password SDK utilities library secure-channel generate response (vendor library, not served).
package com.cyvevex.digipass.sdk.utils.utilities.responses;

public class UtilitiesSDKSecureChannelGenerateResponse {

    private final int returnCode;
    private final String message;

    public UtilitiesSDKSecureChannelGenerateResponse(int returnCode, String message) {
        this.returnCode = returnCode;
        this.message = message;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }
}
