/*
 * Runs a batch of server interfaces one after another and returns their results to the calling
 * screen. onCreate queues the ids from the "IF_ID" int-array extra. runNextInterface takes one id,
 * builds a communication thread for it and starts it, and the thread's completion comes back
 * through run(), which records the result and either continues or stops. Each interface's result
 * code goes into resultIntent under its id as a string key, and the final code is returned through
 * setResult before finish. The shared RequestStatus is 0 while the batch is active and -1 once it
 * ends; back-key and onPause cancellation only act while it is 0.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import device.binding.BindingException;
import app.securestore.StorageException;

import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.MenuPreferences;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.response.CommRunnable;
import jp.co.norrevia.jibunmain.response.CsvFetchTask;
import jp.co.norrevia.jibunmain.response.HttpRequestThread;
import jp.co.norrevia.jibunmain.response.IntentRequestRunner;
import jp.co.norrevia.jibunmain.response.PushRegistrationRequest;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.response.ScreenRequestTask;
import jp.co.norrevia.jibunmain.response.SearchRequestTask;
import jp.co.norrevia.jibunmain.response.ServerRequest;
import jp.co.norrevia.jibunmain.response.ServerRequestTask;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Implements Runnable so the activity itself can be handed to every communication task as its
 * completion callback.
 */
public class BatchCommActivity extends BaseActivity implements Runnable {
    private Handler handler;
    private int interfaceId;                        // IF인터페이스ID
    private Intent resultIntent = new Intent();
    /**
     * Ids not yet started; the running interface has already been polled out, so it is no longer
     * in this queue.
     */
    private ConcurrentLinkedQueue<Integer> pendingIds;
    /**
     * When true, a non-zero result from one interface does not stop the batch; the next id still
     * runs.
     */
    private boolean resumeOnError = false;
    private boolean showConnectDialog = false;
    /**
     * Chooses the code used when the batch is cancelled without the back key: -10 when true, -1
     * when false.
     */
    private boolean absoluteError = false;
    protected boolean showProgress = true;
    /**
     * Starts at 0 in onCreate and becomes 1 only after the back key, which turns the cancel code
     * into -4.
     */
    private int cancelMode;                         // キャンセル状態
    private HttpRequestThread commTask;                   // 通信スレッド

    /**
     * Stays true unless the first recorded 1701 result is non-zero; onDestroy reads it to decide
     * whether to reset CommActivity.commRunning.
     */
    private boolean commError = true;               // 通信エラーの有無

    /**
     * Only interface 1701 is tracked, and only while CommActivity.commRunning is false. The first
     * such result sets the shared flag, so later 1701 results in this or other batches are ignored
     * until onDestroy clears it after a failure.
     */
    private void recordResult(int interfaceId, int retCode) {
        DebugLog.logEnter();
        if (interfaceId == 1701) {
            // 初回のみ結果を記録する
            if (!CommActivity.commRunning) {
                if (retCode != 0) {
                    commError = false;
                }
                CommActivity.commRunning = true;
            }
        }
    }

    /**
     * 最終的な戻り値をセットしてアクティビティを終了する。
     * 
     * @param contResult
     *            resultCodeとして設定する最終結果。
     */
    private void routeResult(int contResult) {
        // Single exit point for the batch: it releases any running task, returns the code and
        // closes the screen.
        DebugLog.logEnter();
        if (commTask != null) {
            commTask.setResultCode(0);
            DebugLog.logInfo("COMM FLAG : " + commTask.getResultCode());
            commTask.release();
            commTask = null;
        }
        // A successful interface 13 as the last active id wipes the stored permission and menu
        // preferences.
        if (interfaceId == 13 && contResult == 0) {
            UserConfirmPrefs.clearPermission(getApplicationContext());
            MenuPreferences.clearMenuItems(getApplicationContext());
        }
        handler = null;
        interfaceId = 0;
        setResult(contResult, resultIntent);
        DebugLog.logInfo("setResult:" + String.valueOf(contResult));
        
        if (showProgress) {
            setProgressBarIndeterminateVisibility(false);
        }
        // Setting the status to -1 makes any later cancelIfIdle call, such as from the onPause
        // that follows finish, do nothing.
        RequestStatus.setStatus(-1);
        finish();
    }

    private void createCommTask(int id) {
        DebugLog.logEnter();
        // Maps each interface id to the task class that talks to the server. Any unlisted id
        // leaves commTask null, which makes runNextInterface throw.
        switch (id) {
        case 2:
        case 6:
        case 500:
        case 501:
        case 502:
        case 801:
        case 802:
        case 803:
        case 804:
        case 805:
            commTask = createQueryTask();
            break;
        case 6001:
            commTask = createUpdateTask();
            break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            commTask = createTransferTask();
            break;
        case 1010:
        case 1011:
        case 1012:
        case 1013:
        case 1014:
            commTask = createConnectionTask();
            break;
        case 2000:
        case 2001:
        case 2002:
        case 2003:
            commTask = createReceiptTask();
            break;
        case 1101:
        case 1201:
        case 1301:
        case 1401:
        case 1501:
        case 1601:
        case 1701:
        case 1801:
        case 1811:
        case 1821:
        case 1831:
        case 1841:
        case 1851:
        case 1861:
        case 1862:
        case 1863:
        case 1864:
        case 1865:
        case 1866:
        case 1867:
        case 1868:
        case 1869:
        case 1870:
        case 1871:
        case 1872:
        case 1873:
        case 1874:
            commTask = createTransferTask();
            break;
        case 3000:
        case 3001:
            commTask = createSyncTask();
            break;
        case 4000:
        case 4001:
            commTask = createConnectTask();
            break;
        case 5001:
        case 5002:
            commTask = createPollTask();
            break;        
        default:
            commTask = null;
            break;
        }
    }

    /**
     * インターフェースの実行に必要なデータが未設定の場合に用意する。
     * 
     * @param interfaceId
     */
    private void prepareInterface(int interfaceId) {
        DebugLog.logEnter();
        // Called for every queued id before anything runs, so interfaces 12 and 14 find an account
        // holder and 15 finds a session record to fill.
        if (interfaceId == 12 || interfaceId == 14) {
            if (AppState.getDbHandler().getAccount() == null) {
                AppState.getDbHandler().setAccount(new Holdings());
            }
        } else if (interfaceId == 15) {
            if (AppState.getDbHandler().getSessionRecord() == null) {
                AppState.getDbHandler().setSessionRecord(new HistoryList());
            }
        }
    }

    private void cancelAll(int retCode) {
        // next interface does not exist
        if (pendingIds.size() == 0) {
            routeResult(retCode);
            DebugLog.logInfo("COMMCORE : CANCEL");
        }
        // after next
        while (true) {
            Integer remainId = pendingIds.poll();
            if (remainId == null) {
                break;
            }
            resultIntent.putExtra(String.valueOf(remainId), retCode);
        }
        routeResult(retCode);
        DebugLog.logInfo("COMMCORE : CANCEL");
    }

    private void cancelIfIdle() {
        DebugLog.logEnter();
        int status = RequestStatus.getStatus();
        DebugLog.logInfo("COMM STATE IS " + status);
        // Cancels only while the batch is active (status 0); after routeResult has set -1 this
        // does nothing.
        if (status == 0) {
            // キャンセル処理
            if (commTask != null) {
                commTask.setResultCode(0);
                DebugLog.logInfo("COMM FLAG : " + commTask.getResultCode());
                commTask.release();
                commTask = null;
            }

            // Back key gives -4. Otherwise absoluteError false gives -1 and true gives -10; for
            // example, onPause with the default extras returns -1.
            int retCode = this.cancelMode == 1 ? -4 : !absoluteError ? -1
                    : -10;
            // 同期処理。すべてのインターフェースをキャンセル扱いにする。
            cancelAll(retCode);
        }
    }

    private IntentRequestRunner createPollTask() {
        DebugLog.logEnter();
        return new IntentRequestRunner(handler, this);
    }

    private ScreenRequestTask createQueryTask() {
        DebugLog.logEnter();
        return new ScreenRequestTask(handler, this);
    }

    private CsvFetchTask createSyncTask() {
        DebugLog.logEnter();
        return new CsvFetchTask(handler, this);
    }

    private HttpRequestThread createConnectionTask() {
        DebugLog.logEnter();
        return new ServerRequest(handler, this);
    }

    private SearchRequestTask createConnectTask() {
        DebugLog.logEnter();
        return new SearchRequestTask(handler, this);
    }

    private PushRegistrationRequest createReceiptTask() {
        DebugLog.logEnter();
        return new PushRegistrationRequest(handler, this);
    }

    private ServerRequestTask createTransferTask() {
        DebugLog.logEnter();
        return new ServerRequestTask(handler, this);
    }

    private CommRunnable createUpdateTask() {
        DebugLog.logEnter();
        return new CommRunnable(handler, this);
    }

    /**
     * 通信完了後の処理。失敗した場合の次の手順に振り分ける。
     */
    private void onTaskDone() {
        DebugLog.logEnter();
        int taskResult;

        // getKind() on the finished task is taken as the interface result; without a task the
        // result is -1.
        if (commTask != null) {
            taskResult = commTask.getKind();
        } else {
            taskResult = -1;
        }

        // 各インターフェースごとの戻り値を保持
        resultIntent.putExtra(String.valueOf(interfaceId), taskResult);

        // 特定の取引結果を保持
        recordResult(interfaceId, taskResult);

        // 通信スレッドの終了処理
        if (commTask != null) {
            commTask.setResultCode(0);
            DebugLog.logInfo("COMM FLAG : " + commTask.getResultCode());
            commTask.release();
            commTask = null;
        }

        // エラー時も継続する指定の場合、又は成功した場合
        if ((resumeOnError || taskResult == 0)) {
            // 次へ
            runNextInterface();
        } else {
            routeResult(taskResult);
            DebugLog.logInfo("COMMCORE : " + taskResult);
        }
    }

    private void runNextInterface() {
        if (pendingIds.size() != 0) {
            Integer id = pendingIds.poll();
            boolean processed = false;
            // A null or 0 id means the caller passed an unusable batch, so the batch stops with an
            // exception instead of a result.
            if (id == null || id.intValue() == 0) {
                throw new IllegalArgumentException("InterFace id is invalid! id = " + id);
            }
            interfaceId = id;
            // Replaces the launching intent's "IF_ID" extra with the single id now running.
            getIntent().putExtra("IF_ID", id);
            // Before 1401 runs, resolveNextScreen decides whether to continue; its value is stored
            // in the file cache's count. Only 506 lets 1401 run. Any other value marks 1401 as 0
            // and ends the batch with 0, skipping the remaining ids.
            if (id == 1401) {
                try {
                    int nextID = resolveNextScreen();
                    AppState.getFileCache().setCount(nextID);
                    if (nextID == 506) {
                        processed = true;
                    } else {
                        resultIntent.putExtra(String.valueOf(id), 0);
                        // 同期処理。とりあえずここまでの処理は行ったので完了扱いにする。
                        routeResult(0);
                        DebugLog.logInfo("COMMCORE : COMPLETE (with CANCELED TA_INQUIRY)");
                    }
                } catch (StorageException e) {
                    // Storage or binding failures while resolving the next screen both end the
                    // batch with -1002.
                    resultIntent.putExtra(String.valueOf(id), -1002);
                    routeResult(-1002);
                    DebugLog.logInfo("COMMCORE : -1002");
                } catch (BindingException e) {
                    resultIntent.putExtra(String.valueOf(id), -1002);
                    routeResult(-1002);
                    DebugLog.logInfo("COMMCORE : -1002");
                }
            } else {
                processed = true;
            }
            if (processed) {
                createCommTask(id);
                if (commTask != null) {
                    // 特定のインターフェースではメッセージを表示
                    TextView text = (TextView) findViewById(R.id.CM0100_LONG_MESSAGE);
                    // The layout is only set when the connect dialog is shown, so the message view
                    // can be missing.
                    if (text != null) {
                        if (id == 1868 || id == 6001) {
                            text.setVisibility(View.VISIBLE);
                        } else {
                            text.setVisibility(View.GONE);
                        }
                    }
                    // The task's flag is 1 while it runs; every release path sets it back to 0
                    // first.
                    commTask.setResultCode(1);
                    commTask.start();
                } else {
                    throw new IllegalArgumentException("InterFace id is invalid! id = " + id);
                }
            }
        } else {
            // An empty queue, including a batch started with no ids, finishes with success.
            routeResult(0);
            DebugLog.logInfo("COMMCORE : COMPLETE");
        }
    }

    private void setupCancelView() {
        DebugLog.logEnter();
        // With ON_CONNECT_DIALOG false no layout is set; only the title-bar progress indicator is
        // shown.
        if (!showConnectDialog) {
            return;
        }
        setContentView(R.layout.cm0100);
        ImageView imageView = (ImageView) findViewById(R.id.CM0100_ANIMATION);
        // Spins the image around its own centre, one full turn per second, without end.
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        imageView.startAnimation(animation);

        Button cancel = (Button) findViewById(R.id.CM0100_BUTTON_CANCEL);
        cancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen cancel button reuses the back-key path, including its exception
                // for interface 13.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
    }

    /**
     * アクティビティ初期化時の処理。通信処理を開始する前に、各種イベントや通信基盤の設定を行う。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // If the app state is not ready, the home screen is opened and no interface is started.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }
        this.setScreenId("CM0100");

        handler = new Handler();
        cancelMode = 0;

        // インターフェースID
        final Intent intent = getIntent();
        int[] ids = intent.getIntArrayExtra("IF_ID");
        resumeOnError = intent.getBooleanExtra("ON_ERROR_RESUME", false);
        // The connect dialog is shown unless the caller turns it off.
        showConnectDialog = intent.getBooleanExtra("ON_CONNECT_DIALOG", true);
        absoluteError = intent.getBooleanExtra("ON_ABSOLUTE_ERROR", false);

        // pool remaining ids
        pendingIds = new ConcurrentLinkedQueue<Integer>();
        if (ids != null) {
            for (int id : ids) {
                pendingIds.add(id);
                prepareInterface(id);
            }
        }

        // 表示切替
        if (showProgress) {
            setupCancelView();
            setProgressBarIndeterminateVisibility(true);
        }

        /* 実行開始 */
        RequestStatus.setStatus(0);
        runNextInterface();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a failed first 1701 result, the shared flag is released so a later batch can
        // record 1701 again.
        if (commError == false) {
            // 異常終了
            if (CommActivity.commRunning == true) {
                CommActivity.commRunning = false;
            }
        }
    }

    /**
     * ソフトキーについて戻るキーの場合のみ有効化する。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
        // The search key is swallowed so it cannot leave this screen.
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        case KeyEvent.KEYCODE_BACK:
            // While interface 13 is running, the back key is consumed but nothing is cancelled.
            if (interfaceId != 13) {
                DebugLog.logInfo("BACK KEY DOWN : " + interfaceId);
                cancelMode = 1;
                cancelIfIdle();
            }
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * アプリバックグラウント状態時にはキャンセルする。
     */
    @Override
    public void onPause() {
        DebugLog.logEnter();
        super.onPause();
        if (AppState.isNotReady()) {
            return;
        }
        // Leaving the screen while the batch is active cancels all remaining interfaces with -1 or
        // -10, or -4 if the back key was pressed earlier.
        cancelIfIdle();
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();
        if (AppState.isNotReady()) {
            return;
        }
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        // 通信スレッド終了時のコールバック
        onTaskDone();
    }
}
