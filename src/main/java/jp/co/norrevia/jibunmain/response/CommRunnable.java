package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

import jp.co.norrevia.jibunmain.analytics.JsonHelper;
import jp.co.norrevia.jibunmain.model.AddressRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Communication thread that sends a login request and processes the response.
 */
public class CommRunnable extends HttpRequestThread {
    /**
     * Handles the result of a request.
     * <p>
     * This method processes the response with a task chosen by the IF identifier and
     * stores the task's result.
     * </p>
     *
     * @param ifId the IF identifier, to identify the request which made the call
     */
    private void handleResult(int ifId) {
        DebugLog.logEnter();
        int result = -1;
        String body = getResponse(); 
        Runnable callback = getCallback();
        if (body != null &&
            callback != null) { 
            BaseTask task = null;
            // Only IF id 6001 has a task; for any other id the callback is posted here and setKind
            // is skipped.
            switch (ifId) {
                case 6001:
                    task = new CardInfoResponse(body);
                    break;
                default:
                    break;
            }
            // For an unknown id the callback is posted here, and run posts it again after this
            // method returns.
            if (task == null) {
                postCallback();
                return;
            }
            task.execute();
            result = task.getResultCode();
        }
        // -1 remains the result when the body or the callback is null.
        setKind(result);
    }

    /**
     * Builds the login request for the given IF identifier, if that is supported.
     *
     * @param ifId the IF identifier, to identify the request which made the call
     *
     * @return true when the login request was built
     */
    private boolean checkCode(int ifId) {
        DebugLog.logEnter();
        boolean b = false;
        switch (ifId) {
            case 6001:
                b = buildLoginRequest();
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Loads the URL for the call if a suitable identifier is available.
     *
     * @param ifId the IF identifier, to identify the request which made the call
     *
     * @return true when the URL was loaded
     */
    private boolean loadContent(int ifId) {
        DebugLog.logEnter();
        boolean b = false;
        int kind = 0; 
        switch (ifId) {
            case 6001:
                // For an unsupported id, kind stays 0 and is passed to load as it stands.
                kind = 197;
                break;
            default:
                break;
        }
        String url = AppState.getLifecycleManager().load(kind, 0); 
        if (url != null) {
            b = true;
            setUrl(url);
        }
        return b;
    }

    private boolean buildLoginRequest() {
        DebugLog.logEnter();

        boolean b = false;
        AddressRecord record = AppState.getCallback();

        if (record == null) {
            return false;
        }
        String loginKey = AppState.getCallback().getGivenName();
        // The login key must have a byte length of 33 to 42, inclusive.
        b = isByteLengthValid(loginKey, 33, 42); 

        if (!b) {
            return false;
        }
        try {
            final Runnable callback = getCallback();
            JSONObject postData = new JSONObject();
            JsonHelper.putJsonString(postData, "loginKey", loginKey);
            JsonHelper.putJsonString(postData, "contentRequestKbn", (
                                         (Activity) callback).getIntent().getStringExtra(
                                             "KEY_REQUEST_KBN"));
            JsonHelper.putJsonString(postData, "osKbn", null);
            JsonHelper.putJsonString(postData, "osVersion", null);
            JsonHelper.putJsonString(postData, "aplVersion", null);
            setPostData(postData.toString());
        } catch (Exception e) {
            b = false;
            DebugLog.logError(e.getMessage());
        }
        return b;
    }

    /**
     * Thread run method.
     * An early exit is taken when the URL or the login request cannot be prepared.
     */
    @Override 
    public void run() {
        DebugLog.logEnter();
        // This defaults to 1 when there is no callback or the intent has no "IF_ID" extra; 1 is
        // not a supported id, so the run then fails early.
        int ifId = 1; 
        Runnable callback = getCallback();
        if (callback != null) {
            ifId = ((Activity) callback).getIntent().getIntExtra(
                       "IF_ID", 1);
        } 
        boolean b = loadContent(ifId);
        if (!b ||
            !checkCode(ifId)) {
            setKind(-1);
            postCallback();
            return;
        }
        // This is a static field, so the charset applies to every HttpRequestThread, not only this
        // one.
        HttpRequestThread.responseCharset = "UTF-8";
        b = execute();
        if (b) {
            // Wait until the request is no longer in progress.
            while (getResultCode() == 1) {
            }
            DebugLog.logInfo("COMM RESPONSE : " + getResponse());
            handleResult(ifId);
        } else {
            setKind(-1);
        }
        postCallback();
    }

    /**
     * CommRunnable constructor.
     *
     * @param handler the handler for the thread
     * @param callback the disposition for the response
     */
    public CommRunnable(Handler handler,
                        Runnable callback) {
        super(handler,
              callback);
        DebugLog.logEnter();
    }
}
