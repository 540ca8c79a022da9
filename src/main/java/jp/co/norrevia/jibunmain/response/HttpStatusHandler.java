package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * レスポンスの基底クラス
 */
public abstract class HttpStatusHandler {
    protected String responseBody;
    private int httpStatus;
    private byte resultCode;

    public HttpStatusHandler(Activity activity, String responseBody, int statusCode) {
        DebugLog.logEnter();
        this.responseBody = responseBody;
        this.httpStatus = statusCode;
    }

    /**
     * Success maps to 0 and failure to -1, and the value is also pushed to the resource loader.
     */
    protected void applyResult(boolean success) {
        DebugLog.logEnter();
        this.resultCode = success ? (byte) 0 : (byte) -1;
        AppState.getResourceLoader().setCount(resultCode);
    }

    protected abstract void onServerError();

    protected abstract void onRedirect();

    protected abstract void onBadRequest();

    protected abstract void onOk();

    /**
     * Returns 0 until applyResult has run, because the byte field starts at its default.
     */
    public int getResultCode() {
        DebugLog.logEnter();
        return this.resultCode;
    }

    /**
     * Only 200, 302, 400 and 500 reach a subclass handler. Any other status is recorded as failure
     * directly.
     */
    public void handleStatus() {
        DebugLog.logEnter();
        switch (httpStatus) {
            case 200:
                //　OK
                onOk();
                break;
            case 302:
                //　REDIRECT
                onRedirect();
                break;
            case 400:
                onBadRequest();
                break;
            case 500:
                onServerError();
                break;
            default:
                applyResult(false);
                break;
        }
    }
}
