/*
 * Runs one HTTP exchange on a worker thread for the Activity passed as the callback. run() reads
 * the IF_ID extra from that Activity and resolves the URL through the lifecycle manager's message
 * table. It then sets the post data and the response charset, executes, and waits for the result.
 * handleResponse feeds the reply to a BaseRequest subtype chosen by the same id, and its result
 * code becomes the kind before the callback is posted.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.os.Handler;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class IntentRequestRunner extends HttpRequestThread {
    public IntentRequestRunner(Handler handler, Runnable runnable) {
        super(handler, runnable);
        DebugLog.logEnter();
    }

    /**
     * A missing response or callback gives -1 without any parsing. Otherwise 5001 and 5002 pick a
     * parser, the parser's process() runs, and its result code becomes the kind.
     */
    private void handleResponse(int ifId) {
        BaseRequest request;
        int resultCode;
        DebugLog.logEnter();
        String response = getResponse();
        Runnable callback = getCallback();
        if (response == null || callback == null) {
            resultCode = -1;
        } else {
            if (ifId == 5001) {
                // The callback must be an Activity, because it is cast here and in run().
                request = new RateParser((Activity) callback, response);
            } else if (ifId != 5002) {
                request = null;
            } else {
                request = new TimelineTask((Activity) callback, response);
            }
            if (request == null) {
                postCallback();
                return;
            } else {
                request.process();
                resultCode = request.getResultCode();
            }
        }
        setKind(resultCode);
    }

    /**
     * Only id 5001 sets post data, and it sets an empty body.
     */
    private void preparePostData(int ifId) {
        DebugLog.logEnter();
        if (ifId == 5001) {
            setPostData("");
        }
    }

    /**
     * Maps the id to a message id: 5001 to 185, 5002 to 192, anything else to 0. A null message
     * makes run() report -1 and post the callback without sending anything.
     */
    private boolean resolveUrl(int ifId) {
        int messageId;
        DebugLog.logEnter();
        if (ifId == 5001) {
            messageId = 185;
        } else if (ifId != 5002) {
            messageId = 0;
        } else {
            messageId = 192;
        }
        String message = AppState.getLifecycleManager().getMessage(messageId, 0);
        if (message == null) {
            return false;
        }
        setUrl(message);
        return true;
    }

    @Override
    public void run() {
        int ifId;
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback != null) {
            // A missing IF_ID extra or a null callback falls back to 1.
            ifId = ((Activity) callback).getIntent().getIntExtra("IF_ID", 1);
        } else {
            ifId = 1;
        }
        if (!resolveUrl(ifId)) {
            setKind(-1);
            postCallback();
            return;
        }
        preparePostData(ifId);
        // Replies for 5002 are decoded as Shift_JIS; every other id uses UTF-8.
        responseCharset = ifId == 5002 ? "Shift_JIS" : "UTF-8";
        if (execute()) {
            // Spins until the result code leaves 1 before the response is read.
            while (getResultCode() == 1) {
            }
            DebugLog.logInfo("COMM RESPONSE : " + getResponse());
            handleResponse(ifId);
        } else {
            setKind(-1);
        }
        postCallback();
    }
}
