package jp.co.norrevia.jibunmain.model;

/**
 * The reply of a JSON call that succeeded: HTTP status, application number, URL, code, message.
 */
public class ApiResult {
    /**
     * status stays 0 and the strings stay null until their setters run.
     */
    private int status;
    private String appNo;
    private String url;
    private String code;
    private String message;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
