/*
 * Turns an HTTP reply with a JSON body into an ApiResult that goes to AppState.acceptL2, with one
 * overridden handler for each status. The 400 and 500 handlers need string code and message
 * fields. The 302 handler takes its URL from the lifecycle manager, not from the body. The 200
 * handler needs a string APP_NO. Each handler calls applyResult once on every normal return path,
 * and passes true only after onOk has sent its result. A body that cannot be used ends in
 * applyResult(false) and sends nothing.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.norrevia.jibunmain.model.ApiResult;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class JsonResultHandler extends HttpStatusHandler {
    public JsonResultHandler(final Activity activity, final String response, final int statusCode) {
        super(activity, response, statusCode);
    }

    /**
     * Packs the five values into a new ApiResult and passes it to AppState.acceptL2; every caller
     * passes empty strings, not null, for fields that do not apply to its status.
     */
    private void sendResult(final int status,
                            final String appNo,
                            final String url,
                            final String code,
                            final String message) {
        DebugLog.logEnter();
        ApiResult result = new ApiResult();
        result.setStatus(status);
        result.setAppNo(appNo);
        result.setUrl(url);
        result.setCode(code);
        result.setMessage(message);
        
        AppState.acceptL2(result);
    }
    
    @Override
    protected void onBadRequest() {
        DebugLog.logEnter();
        try {
            // The response body is parsed as JSON.
            final JSONObject json = new JSONObject(super.responseBody);
            
            // JSONObject.get throws when the key is absent, so a missing code ends in the catch
            // below. A present but non-string value, such as the number 12, is caught by the
            // instanceof check and also ends in failure.
            Object code = json.get("code");
            if (!(code instanceof String)) {
                applyResult(false);
                return;
            }

            Object message = json.get("message");
            if (!(message instanceof String)) {
                applyResult(false);
                return;
            }
            
            // The details go out with status 400, but the handler still finishes with
            // applyResult(false) below, so the outcome counts as a failure even when the error
            // body was complete.
            sendResult(400, "", "", (String) code, (String) message);
            
        } catch (Exception ignore) {
            applyResult(false);
            return;
        }
        applyResult(false);
    }

    @Override
    protected void onRedirect() {
        DebugLog.logEnter();
        // When the lifecycle manager has no URL, only the failure flag is set. Otherwise the URL
        // is sent with status 302 and an empty code and message.
        String url = AppState.getLifecycleManager().getUrl(29);
        if (url == null) {
            applyResult(false);
            return;
        }
        sendResult(302, "", url, "", "");
        applyResult(false);
    }

    @Override
    protected void onServerError() {
        DebugLog.logEnter();
        try {
            final JSONObject json = new JSONObject(super.responseBody);
            
            Object code = json.get("code");
            if (!(code instanceof String)) {
                applyResult(false);
                return;
            }

            Object message = json.get("message");
            if (!(message instanceof String)) {
                applyResult(false);
                return;
            }
            
            // Same rules as the 400 branch, with 500 as the status sent.
            sendResult(500, "", "", (String) code, (String) message);
            
        } catch (Exception ignore) {
            applyResult(false);
            return;
        }
        applyResult(false);
    }

    @Override
    protected void onOk() {
        DebugLog.logEnter();
        try {
            final JSONObject json = new JSONObject(super.responseBody);
            
            // APP_NO must be a JSON string; a number such as 123 is rejected, not converted.
            Object appNo = json.get("APP_NO");
            if (!(appNo instanceof String)) {
                applyResult(false);
                return;
            }
            
            sendResult(200, (String) appNo, "", "", "");
        } catch (Exception ignore) {
            applyResult(false);
            return;
        }
        // Reached only after sendResult returned, which makes this the single call in the class
        // that passes true.
        applyResult(true);
    }
}
