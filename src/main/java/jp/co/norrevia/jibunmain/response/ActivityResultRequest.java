package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ProcessCallback;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 応答の結果に応じて完了処理を行う
 */
public class ActivityResultRequest extends ResponseDispatcher {

    int requestCode = 0;
    String response = "";

    public ActivityResultRequest(Activity act, String data, int code) {
        super(act, data, code);
        requestCode = code;
        response = data;
    }

    private void sendResult() {
        DebugLog.logEnter();
        ProcessCallback callback = new ProcessCallback(requestCode, response);
        AppState.acceptD1(callback);
    }

    @Override
    protected void onBadRequest() { super.complete(false); }

    @Override
    protected void onRedirect() { super.complete(false); }

    /**
     * A server error still publishes the response for later handling, but completes as failure.
     */
    @Override
    protected void onServerError() {
        sendResult();
        super.complete(false);
    }

    /**
     * The request code and raw response are published through AppState before completion.
     */
    @Override
    protected void onSuccess() {
        sendResult();
        super.complete(true);
    }
}
