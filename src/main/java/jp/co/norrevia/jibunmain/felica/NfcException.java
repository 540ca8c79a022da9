/*
 * Carries an integer code for why NFC can't be used: 21 for no NFC and 22 for NFC turned off; the
 * message argument is not kept.
 */
package jp.co.norrevia.jibunmain.felica;

public class NfcException extends Exception {

    public NfcException() {
        errorCode = DEVICE_SETTING_ERROR;
    }

    public NfcException(int code, String msg) {
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private int errorCode;
    public static final int DEVICE_SETTING_ERROR  = -1;
    public static final int DEVICE_NO_NFC_ERROR   = 21;
    public static final int SETTING_NFC_OFF       = 22;
}
