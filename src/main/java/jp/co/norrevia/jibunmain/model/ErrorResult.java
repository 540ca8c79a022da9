package jp.co.norrevia.jibunmain.model;

/**
 * The outcome of a JSON call (IF 8001/8002): HTTP status, result, redirect URL, error code, message.
 */
public class ErrorResult {
    /**
     * httpStatus stays 0 and the four strings stay null until set, so an unset status reads the
     * same as a status of 0.
     */
    private int httpStatus;
    private String resultCode;
    private String url;
    private String errorCode;
    private String errorMessage;

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
