// Stand-in for the one-time-password SDK utilities library exception (vendor library, not served).
package com.cyvevex.digipass.sdk.utils.utilities;

public class UtilitiesSDKException extends Exception {

    private final int returnErrorCode;

    public UtilitiesSDKException(int returnErrorCode) {
        super("" + returnErrorCode);
        this.returnErrorCode = returnErrorCode;
    }

    public int getReturnErrorCode() {
        return returnErrorCode;
    }
}
