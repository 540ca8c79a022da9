/*
 * Background task that reads an IF_ID and a list of CSV URLs from the calling activity's intent,
 * downloads each CSV and hands the rows to a record task. It then reports the outcome by setting a
 * kind code and posting the callback. run drives the steps in order: read the id, load the URL
 * list into pendingUrls, then run the branch for that id, where 3000 selects the exchange CSVs and
 * 3001 the past-record CSVs. Each of run's branches posts the callback exactly once, with kind -1
 * on failure and 0 on success. The callback must be an Activity, since its intent is read through
 * a cast.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AccessKeyUrl;
import jp.co.norrevia.jibunmain.analytics.CsvLoader;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.RecordHolder;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * インテントの IF_ID に応じて CSV の URL 一覧を取得し、<br>
 * 各 CSV を読み込んで登録する。
 */

public class CsvFetchTask extends HttpRequestThread {
    /**
     * URLs for the current run; replaced by the list from the intent when loadUrlList succeeds.
     */
    private List<String> pendingUrls;

    /**
     * Unknown ids return false, which run turns into kind -1.
     */
    private boolean runMatchingStep(final int ifId) {
        if (ifId == 3000) {
            return processExchangeCsv();
        } else if (ifId == 3001) {
            return processPastRecordCsv();
        } else {
            return false;
        }
    }
    /**
     * Returns false when the id is neither 3000 nor 3001 or the intent lacks the extra. An empty
     * list still counts as ready, and the processing step then rejects it.
     */
    private boolean loadUrlList(final int ifId) {
        DebugLog.logEnter();
        ArrayList<String> urls = null;
        if (ifId == 3000) {
            urls = readExchangeUrls();
        } else if (ifId == 3001) {
            urls = readPastRecordUrls();
        }
        boolean ready = false;
        if (urls != null) {
            ready = true;
            pendingUrls = urls;
        }
        return ready;
    }

    /**
     * Stops at the first download whose result code is not 1, skipping the remaining URLs. A
     * record task that returns non-zero marks the run failed and records its status as the kind,
     * but later URLs are still processed.
     */
    private boolean processExchangeCsv() {
        if (pendingUrls.isEmpty()) {
            return false;
        }
        boolean success = true;
        setKind(0);

        for (int i = 0; i < pendingUrls.size(); i ++) {
            final String url = pendingUrls.get(i);
            List<List> rows = CsvLoader.fetchCsvValidated(url, 0, 61, 15, this);
            if (getResultCode() != 1) {
                return false;
            }
            RequestTask obj = new RecordTask(rows, url);
            obj.execute();
            int status = obj.getResult();
            if (obj.getResult() != 0) {
                success = false;
                setKind(status);
            }
        }
        return success;
    }

    private boolean processPastRecordCsv() {
        if (pendingUrls.isEmpty()) {
            return false;
        }

        boolean success = true;
        setKind(0);

        // Clears the RecordHolder in AppState before any sheet is read.
        AppState.setNetwork((RecordHolder) null);
        for (int i = 0; i < pendingUrls.size(); i ++) {
            // Each listed URL goes through buildAccessKeyUrl, and the built URL, not the listed
            // one, is both fetched and given to RecordSheet.
            final String url = AccessKeyUrl.buildAccessKeyUrl(pendingUrls.get(i));
            List<List> rows = CsvLoader.fetchCsvPlain(url,0, -1, 3, this);
            if (getResultCode() != 1) {
                return false;
            }

            RequestTask obj = new RecordSheet(rows, url);
            obj.execute();
            int status = obj.getResult();
            if (obj.getResult() != 0) {
                success = false;
                setKind(status);
            }
        }
        return success;
    }

    private ArrayList<String> readExchangeUrls() {
        // A callback that is not an Activity makes this cast throw ClassCastException.
        return ((Activity) getCallback()).getIntent().getStringArrayListExtra("KEY_EXCHANGE_CSV_URL");
    }
    private ArrayList<String> readPastRecordUrls() {
        return ((Activity) getCallback()).getIntent().getStringArrayListExtra("KEY_PASTRECORD_CSV_URL");
    }

    public CsvFetchTask(Handler handler, Runnable callback) {
        super(handler, callback);
        DebugLog.logEnter();
        pendingUrls = new ArrayList<>();
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        boolean error = false;
        // The default id 1 matches neither branch, so a missing IF_ID extra ends in kind -1.
        int ifId = 1;

        Runnable callback = getCallback();
        if (callback != null) {
            ifId = ((Activity) callback).getIntent().getIntExtra("IF_ID", 1);
        } else {
            setKind(-1);
            error = true;
            postCallback();
        }
        // The error check stops a second callback from being posted after the null-callback case,
        // where ifId is still 1 and loading would also fail.
        if (!loadUrlList(ifId) && (! error)) {
            setKind(-1);
            error = true;
            postCallback();
        }
        if (! error) {
            // The kind set here replaces any status stored by the per-file loop, so the callback
            // only sees -1 or 0.
            if (!runMatchingStep(ifId)) {
                setKind(-1);
            } else {
                setKind(0);
            }
            postCallback();
        }
    }
}
