/*
 * Runs one search request on a worker thread for the Activity passed in as the callback, and
 * chooses the request by the IF_ID extra of that Activity's intent. run resolves the URL with
 * loadTemplate, builds the POST body with prepareRequest, executes it, waits for it to finish, and
 * hands the reply to a parser chosen by handleResponse. The parser's result, or -1 on failure, is
 * stored with setKind before postCallback notifies the caller. Only IF_ID values 4000 and 4001
 * have a URL mapping, a request builder and a parser.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class SearchRequestTask extends HttpRequestThread
{
    public SearchRequestTask(Handler handler, Runnable callback) {
        super(handler, callback);
        DebugLog.logEnter();
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback != null) {
            // The callback must be an Activity, since its intent supplies IF_ID and later the date
            // extras. IF_ID defaults to 1 when the extra is absent.
            Intent i = ((Activity) callback).getIntent();
            int ifId = i.getIntExtra("IF_ID", 1);

            if (loadTemplate(ifId)) {
                prepareRequest(ifId);

                // Assigned through the class name, so this charset applies to every
                // HttpRequestThread, not only to this task.
                HttpRequestThread.responseCharset = "Shift_JIS";
                if (execute()) {
                    // wait until the request has finished
                    while (getResultCode() == 1) {}
                    DebugLog.logInfo("COMM RESPONSE : " + getResponse());
                    handleResponse(ifId);
                } else {
                    // -1 marks a failed request. postCallback below still runs, so the caller is
                    // told either way.
                    setKind(-1);
                }
                postCallback();
                return;
            }
        }

        // Reached when there is no callback or loadTemplate found no URL.
        setKind(-1);
        postCallback();
    }

    // privates
    private boolean loadTemplate(int ifId) {
        DebugLog.logEnter();
        boolean result = false;

        int resId = 0;
        // 4000 and 4001 select fixed resource ids. Any other id leaves resId at 0.
        switch (ifId) {
            case 4000:
                resId = 183;
                break;
            case 4001:
                resId = 184;
                break;
        }

        String url = AppState.getLifecycleManager().getUrl(resId, 0);
        // A null URL makes run skip the request and report -1.
        if (url != null) {
            result = true;
            setUrl(url);
        }
        return result;
    }

    private void prepareRequest(int ifId) {
        DebugLog.logEnter();
        Activity activity = (Activity) this.getCallback();
        QueryXmlBuilder builder = new QueryXmlBuilder(activity);
        switch (ifId) {
            case 4000:
                buildDateRequest(builder);
                break;
            case 4001:
                buildRequest(builder);
                break;
        }
    }

    private void buildDateRequest(QueryXmlBuilder builder) {
        Runnable callback = getCallback();
        if (callback != null) {
            String param1;
            String param2;
            Activity activity = (Activity) callback;
            Intent intent = activity.getIntent();
            // The from and to dates come straight from the intent extras and go into the Request
            // XML without checks.
            String fromDate = intent.getStringExtra("KEY_FROM_DATE");
            String toDate = intent.getStringExtra("KEY_TO_DATE");

            builder.openElement(R.string.Request);
            builder.addElement(R.string.FromDate, fromDate);
            builder.addElement(R.string.ToDate, toDate);
            builder.closeElement(R.string.Request);
            // param1 is the send time as 14 digits from currentTimestamp. param2 is the Request
            // XML, URL-encoded as SHIFT-JIS, or an empty string if encoding throws.
            param1 = currentTimestamp();
            param2 = builder.getXml();
            builder.addParam(R.string.param1, param1);
            try {
                param2 = URLEncoder.encode(param2, "SHIFT-JIS");
            } catch (Exception e) {
                param2 = "";
            }
            builder.addParam(R.string.param2, param2);
            String postData = builder.getQuery();
            setPostData(postData);
        } else {
            setKind(-1);
            postCallback();
        }
    }

    private void buildRequest(QueryXmlBuilder builder) {
        DebugLog.logEnter();
        String param1;
        String param2;

        builder.openElement(R.string.Request);
        // This request sends an empty Request element, so only the timestamp changes from call to
        // call.
        builder.closeElement(R.string.Request);
        param1 = currentTimestamp();
        param2 = builder.getXml();
        builder.addParam(R.string.param1, param1);
        try {
            param2 = URLEncoder.encode(param2, "SHIFT-JIS");
        } catch (Exception e) {
            param2 = "";
        }
        builder.addParam(R.string.param2, param2);
        String postData = builder.getQuery();
        setPostData(postData);
    }

    private void handleResponse(int ifId) {
        DebugLog.logEnter();
        String responseText = getResponse();
        Activity activity = (Activity) this.getCallback();
        ResponseHandler handler = null;
        int result = -1;

        // Without a response text or an Activity, no parser runs and result stays -1.
        if (responseText != null && activity != null) {
            switch (ifId) {
                case 4000:
                    handler = new EconomicIndicatorParser(activity, responseText, ifId);
                    break;
                case 4001:
                    handler = new NewsXmlParser(activity, responseText, ifId);
                    break;
            }

            // An IF_ID with no parser returns here without calling setKind.
            if (handler == null) {
                DebugLog.logError("RESPONSE : null");
                postCallback();
                return;
            }
            handler.execute();
            result = handler.getResult();
        }

        setKind(result);
    }

    private String currentTimestamp() {
        DebugLog.logEnter();
        // yyyyMMddHHmmss gives 14 digits of local time, from the year down to the seconds.
        String datePattern = "{0,date,yyyyMMddHHmmss}";
        Calendar calendar = Calendar.getInstance();
        MessageFormat nowFormat = new MessageFormat(datePattern);
        Object[] nowDate = new Object[1];
        nowDate[0] = calendar.getTime();
        return nowFormat.format(nowDate);
    }
}
