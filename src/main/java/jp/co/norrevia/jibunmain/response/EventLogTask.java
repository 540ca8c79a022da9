/*
 * Sends one event-log request on a background thread and then posts the callback. setParam must be
 * called before run, because loadUrl refuses to build the URL while param is null, and the run
 * then ends with kind -1. startEventLog sets the user agent from a Context beforehand.
 */
package jp.co.norrevia.jibunmain.response;

import android.content.Context;
import android.os.Handler;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class EventLogTask extends HttpRequestThread {

    private String param;

    // コンストラクタ
    public EventLogTask(Handler handler, Runnable runnable) {
        super(handler, runnable);
    	DebugLog.logEnter();
    	param = null;
    }

    // 実行
    @Override
    public void run() {
        DebugLog.logEnter();

        // A missing URL or param skips both the request and release(), sets kind -1, and goes
        // straight to the callback.
        if(loadUrl(503) == false) {
            setKind(-1);
        }
        else {
            // サーバ種別に応じた文字コードを設定
            responseCharset = "Shift_JIS";

            onProgress(5000);

            if(execute() == true) {
                // サーバからのレスポンスを待機
                while(1 == getResultCode()) {
                }

                DebugLog.logInfo("COMM RESPONSE : (IF_EVENTLOG)");
            } else {
                setKind(-1);
            }
            release();
        }
        // コールバックを実行
        postCallback();
    }

    private boolean loadUrl(int ifDiv) {
        DebugLog.logEnter();

        boolean ret = false;

        int mode = 0;
        switch(ifDiv) {
            case 503:
                mode = 138;
                break;
        }

        String url = AppState.getLifecycleManager().getUrl(mode, 0);

        // param is appended as the param1 query value exactly as given.
        if (null != url && param != null) {
            ret = true;

            url += "?param1=" + param;

            setUrl(url);
        }
        return ret;
    }

    public void startEventLog(Context ctx) {

        // A null Context leaves the user agent as it was.
        if( ctx != null ){
            String userAgent = UserAgentHelper.buildUserAgent(ctx);

            setUserAgent(userAgent);
        }
    }

    public void setParam(String param) {
        this.param = param;
    }

}
