/*
 * Runs one HTTP exchange on its own thread for the Activity passed as callback. The "IF_ID" intent
 * extra of that Activity chooses the URL, the post body and the response parser. run loads the
 * URL, builds the post data and executes the request. It then waits while the result code is 1 and
 * hands the response to a CommTaskBase subclass, whose result code becomes the kind. A missing
 * URL, a failed execution or a missing response sets kind -1, and run ends by posting the
 * callback.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Generic HTTP communication task. 1875 → KeyValueResponseRequest, 1876 →
 * AccountInfoResponse.
 */
public class CommTask extends HttpRequestThread {

    public CommTask(Handler handler, Runnable callback) {
        super(handler, callback);
        DebugLog.logEnter();
    }

    /**
     * The parser's result code is 0 on success and -1 on failure, because CommTaskBase stores 0xff
     * in a byte that widens to -1; for an IF_ID other than 1875 or 1876 no parser is built and the
     * callback is posted without setting a kind.
     */
    private void dispatchRequest(int appState) {
        DebugLog.logEnter();
        int flag = -1;
        String response = getResponse();
        Runnable returnCallback = getCallback();
        if (response == null || returnCallback == null) {
            setKind(flag);
            return;
        }

        CommTaskBase task;
        if (appState != 1875) {
            // The callback is cast to Activity, so both parsers need the callback to be an
            // Activity.
            task = (appState != 1876) ? null : new AccountInfoResponse((Activity) returnCallback, response);
        }
        else {
            task = new KeyValueResponseRequest((Activity) returnCallback, response);
        }
        if (task == null) {
            postCallback();
            return;
        }
        task.execute();
        flag = task.getResultCode();
        setKind(flag);
    }

    private void prepareRequest(int appState) {
        DebugLog.logEnter();
        if (appState != 1875) {
            if (appState != 1876) {
                return;
            }
            buildRequestFromIntent();
            return;
        }
        buildRequestWithTimestamp();
    }

    private boolean loadRequestParams(int appState) {
        DebugLog.logEnter();
        // IF_ID 1875 reads URL slot 208, 1876 reads slot 209 and any other value reads slot 0; a
        // null URL makes run report kind -1.
        int index = (appState == 1875) ? 208 : (appState == 1876) ? 209 : 0;
        String baseUrl = AppState.getLifecycleManager().getUrl(index, 0);
        if (baseUrl == null) {
            return false;
        }
        setUrl(baseUrl);
        return true;
    }

    private void buildRequestFromIntent() {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback == null) {
            setKind(-1);
            postCallback();
            return;
        }
        Activity activity = (Activity) callback;
        String requestId = activity.getIntent().getStringExtra("KEY_REQUEST_ID");
        String hash = activity.getIntent().getStringExtra("attr_info_hash");
        // The extras are joined into the body as they are, without URL encoding, and a missing
        // extra appears as the text "null".
        setPostData("RequestID=" + requestId + "&req_param1=&req_param2=" + hash);
    }

    private void buildRequestWithTimestamp() {
        DebugLog.logEnter();
        Date currentDate = new Date();
        // The pattern gives 14 digits, a dot and 3 millisecond digits, 18 characters in all, in
        // the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

        setPostData("req_param1=01&req_param2=" + dateFormat.format(currentDate));
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        // Without a callback IF_ID defaults to 1, which reads URL slot 0 and builds no post data.
        int appState = (callback != null) ? ((Activity) callback).getIntent().getIntExtra("IF_ID", 1) : 1;
        if (loadRequestParams(appState)) {
            prepareRequest(appState);
            if (!(execute())) {
                setKind(-1);
            }
            else {
                // Spins without sleeping until the result code leaves 1; the loop ends only when
                // another thread updates it.
                while (getResultCode() == 1) {}

                DebugLog.logInfo("COMM RESPONSE : " + getResponse());

                dispatchRequest(appState);
            }
        }
        else {
            setKind(-1);
        }

        postCallback();
    }

}
