/*
 * Runs one server or device task chosen by the IF_ID extra behind a progress screen, then returns
 * a numeric result to the caller through setResult and finishes. onCreate picks the task with
 * selectCommTask, prepares session objects and starts it. The Activity passes itself and its
 * Handler to each task, so the task can finish the screen through run(). RequestStatus is set to 0
 * while a run is open and to -1 once a result is routed. That lets onPause and the back key route
 * a result only while the task has not yet finished.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import jp.co.norrevia.jibunmain.analytics.ObjectStore;
import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.MenuPreferences;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.response.AdditionalIdentityTask;
import jp.co.norrevia.jibunmain.response.CommRunnable;
import jp.co.norrevia.jibunmain.response.CommTask;
import jp.co.norrevia.jibunmain.response.CsvFetchTask;
import jp.co.norrevia.jibunmain.response.HttpRequestTask;
import jp.co.norrevia.jibunmain.response.HttpRequestThread;
import jp.co.norrevia.jibunmain.response.IntentRequestRunner;
import jp.co.norrevia.jibunmain.response.MultipartUploader;
import jp.co.norrevia.jibunmain.response.MyNumberCardTask;
import jp.co.norrevia.jibunmain.response.PushRegistrationRequest;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.response.DriverLicenseTask;
import jp.co.norrevia.jibunmain.response.ScreenRequestTask;
import jp.co.norrevia.jibunmain.response.SearchRequestTask;
import jp.co.norrevia.jibunmain.response.ServerRequest;
import jp.co.norrevia.jibunmain.response.ServerRequestTask;
import jp.co.norrevia.jibunmain.response.SoapRecognitionTask;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 通信用Activity.
 */
public class CommActivity extends BaseActivity implements Runnable {
	/**
	 * Read from ON_ABSOLUTE_ERROR; when set, an interrupted run for any ID except 2 ends with -10
	 * instead of -1.
	 */
	private boolean absoluteError = false;
	protected boolean showProgress = true;
	/**
	 * Created before selectCommTask because every task factory passes it to the task; routeResult
	 * sets it to null.
	 */
	private Handler handler;
	private HttpRequestThread commTask;
	private int interfaceId;
	/**
	 * Static, so it is shared by every instance; together with resultOk it tracks the first routed
	 * result for IF_ID 1701.
	 */
	public static boolean commRunning = false;
	private boolean resultOk = true;
	/**
	 * 0 until the back key or the cancel button is pressed, then 1; checkCommState reads it to
	 * choose the result code.
	 */
	private int backPressed;

	/**
	 * IF_ID IF_ID(初期値1)
	 * INDETERMINATE_PROGRESS (初期値false)
	 * ON_ABSOLUTE_ERROR 該当エラーとして終了するかどうか(初期値false)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();

		super.onCreate(savedInstanceState);

		// When the app state is not ready, the screen goes home before the handler, interfaceId or
		// task are set; onPause also returns early in this state.
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}

		setScreenId("CM0100");

		//ハンドルの生成
		handler = new Handler();

		//バックキーを押されたかどうか
		backPressed = 0;

		//パラメータを取得
		Intent param = getIntent();
		// A missing IF_ID gives 1, which no case in selectCommTask handles, so the run ends at
		// once with -1.
		interfaceId = param.getIntExtra("IF_ID", 1);
		param.getBooleanExtra("INDETERMINATE_PROGRESS", false);
		absoluteError = param.getBooleanExtra("ON_ABSOLUTE_ERROR", false);

		//「処理中」のアイコンを表示する
		if (showProgress) {
			// The layout is built before the task starts, so the progress view is in place while
			// the task runs.
			setupLayout(interfaceId);
			setProgressBarIndeterminateVisibility(true);
		}

		//通信状態を開始に設定
		RequestStatus.setStatus(0);

		//特殊処理
		if (interfaceId == 1401) {
			try {
				// For 1401 the status code is stored in the file cache first; for example, 200
				// ends the run with 0 without starting a task, while 506 goes on to the normal
				// task path.
				int statusCode = resolveNextScreen();
				AppState.getFileCache().setCount(statusCode);

				//506以外は通信せずに完了
				if (statusCode != 506) {
					routeResult(0);
					DebugLog.logInfo("COMMCORE : COMPLETE (with CANCELED TA_INQUIRY)");
					return;
				}
			} catch (app.securestore.StorageException | device.binding.BindingException ex) {
				routeResult(-1002);
				DebugLog.logInfo("COMMCORE : -1002");
				return;
			}
		}

		//通信用Taskの作成
		selectCommTask(interfaceId);

		//セッションの準備
		prepareSession(interfaceId);
		
		//通信の開始
		if (commTask != null) {
			// The task is marked 1 before start; routeResult marks it 0 before releasing it.
			commTask.setResultCode(1);
			commTask.start();
		} else {
			// selectCommTask left no task, either for an unknown ID or because createCardTask
			// returned null.
			routeResult(-1);
			DebugLog.logInfo("COMMCORE : NONE");
		}
	}

	//通信を終了し、結果を呼び出し元に返す
	private void routeResult(int eventId) {
		DebugLog.logEnter();

		// After release the task is dropped, so a later call to run() finds no task and reports
		// -1.
		if (commTask != null) {
			commTask.setResultCode(0);
			DebugLog.logInfo("COMM FLAG : " + commTask.getResultCode());
			commTask.release();
			commTask = null;
		}

		//成功時のみ
		if (interfaceId == 13 && eventId == 0) {
			// The permission and menu data are cleared only when IF_ID 13 succeeds. This check
			// must run before interfaceId is reset below.
			UserConfirmPrefs.clearPermission(getApplicationContext());
			MenuPreferences.clearMenuItems(getApplicationContext());
		}

		// This call also needs the real interfaceId, so it comes before the reset to 0.
		recordResult(interfaceId, eventId);

		handler = null;
		interfaceId = 0;
		setResult(eventId);
		DebugLog.logInfo("setResult:" + eventId);

		if (showProgress) {
			setProgressBarIndeterminateVisibility(false);
		}

		//通信状態を終了に設定
		RequestStatus.setStatus(-1);

		// The status is already -1 at this point, so the onPause that follows finish sees the run
		// as closed and does not route a second result.
		finish();
	}

	//IF_ID 1701の初回の結果を記録する
	private void recordResult(int interfaceID, int result){
		DebugLog.logEnter();

		// Only the first 1701 result after commRunning was cleared is recorded. A failing result
		// such as -4 sets resultOk to false, and onDestroy then clears commRunning so that the
		// next run is recorded again.
		if (interfaceID == 1701) {
			if (commRunning == false) {
				if (result != 0) {
					resultOk = false;
				}
				commRunning = true;
			}
		}
	}

	//通信用Taskの作成
	private void selectCommTask(int interfaceID) {
		DebugLog.logEnter();

		HttpRequestThread runnable = null;
		//IDによる分岐
		switch (interfaceID) {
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
				runnable = createQuitTask();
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
				runnable = createConfirmTask();
				break;
			case 1875:
			case 1876:
				runnable = createWTask();
				break;
			case 1877:
			case 1878:
			case 1880:
				runnable = createErrorTask();
				break;
			case 1879:
				runnable = createCardTask();
				break;
			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
				runnable = createItemTask();
				break;
			case 2000:
			case 2001:
			case 2002:
			case 2003:
				runnable = createInquiryTask();
				break;
			case 3000:
			case 3001:
				runnable = createProgressTask();
				break;
			case 4000:
			case 4001:
				runnable = createRequestTask();
				break;
			case 5001:
			case 5002:
				runnable = createRetryTask();
				break;
			case 6001:
				runnable = createConfirmTask2();
				break;
			case 8001:
			case 8002:
				runnable = createTransferTask();
				break;

			default:
				break;
		}

		commTask = runnable;
	}

	//セッションの準備
	private void prepareSession(int interfaceId) {

		DebugLog.logEnter();

		// The account holder is created for IDs 12 and 14, and the session history for ID 15, but
		// only when none exists yet, so existing data is kept.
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

	//通信中画面のレイアウトを作成
	private void setupLayout(int interfaceId) {

		DebugLog.logEnter();

		// ID 2 gets no content view, only the title-bar progress indicator.
		if (interfaceId == 2) {
			return;
		}

		setContentView(R.layout.cm0100);

		LinearLayout animationLayout
				= (LinearLayout) findViewById(R.id.CM0100_ANIMATION_LAYOUT);
		LinearLayout saLayout
				= (LinearLayout) findViewById(R.id.CM0100_SA_LAYOUT);
		TextView longMessage
				= (TextView) findViewById(R.id.CM0100_LONG_MESSAGE);

		// ID 1851 shows only the SA layout, and 1868 shows only the long message. Every other ID
		// shows a spinning image.
		if (interfaceId != 1851) {
			saLayout.setVisibility(View.GONE);
			if (interfaceId != 1868) {
				longMessage.setVisibility(View.GONE);
				animationLayout.setVisibility(View.VISIBLE);
				ImageView animation = (ImageView) findViewById(R.id.CM0100_ANIMATION);
				// The rotation pivots on the image centre and takes one second per turn, repeating
				// without end until the screen finishes.
				RotateAnimation anim = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				animation.startAnimation(anim);
			} else {
				longMessage.setVisibility(View.VISIBLE);
			}
		} else {
			animationLayout.setVisibility(View.GONE);
			longMessage.setVisibility(View.GONE);
			saLayout.setVisibility(View.VISIBLE);
		}

		//キャンセルボタンの表示
		Button cancel = (Button) findViewById(R.id.CM0100_BUTTON_CANCEL);
		// The IDs listed here hide the cancel button. For the other IDs, a click acts like the
		// back key.
		switch (interfaceId) {
			case 13:
			case 1014:
			case 1501:
			case 1601:
			case 1851:
			case 1872:
			case 1873:
			case 1874:
			case 1877:
			case 1879:
			case 8001:
			case 8002:
				cancel.setVisibility(View.GONE);
				break;
			default:
				cancel.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				});
				break;
		}
	}

	/***
	 * 通信状態が開始のままであれば、戻るキーの押下状態に応じた結果で終了する。
	 */
	private void checkCommState() {

		DebugLog.logEnter();

		int state = RequestStatus.getStatus();
		DebugLog.logInfo("COMM STATE IS " + state);
		// Only an open run is finished here. For example, pressing back on ID 500 gives -4, and
		// leaving the screen without back gives -10 if absoluteError is set, else -1.
		if (state == 0) {
			if (interfaceId != 2) {
				//戻るキーを押されていればキャンセル
				if (backPressed == 1) {
					routeResult(-4);
					return;
				} else if (absoluteError) {
					routeResult(-10);
					return;
				}
			} else if (backPressed == 1) {
				// For ID 2, back gives 2, and absoluteError is ignored.
				routeResult(2);
				return;
			}

			routeResult(-1);
		}
	}

	private AdditionalIdentityTask createTransferTask() {
		DebugLog.logEnter();
		return new AdditionalIdentityTask(handler, this);
	}

	private CommTask createWTask() {
		DebugLog.logEnter();
		return new CommTask(handler, this);
	}

	private IntentRequestRunner createRetryTask() {
		DebugLog.logEnter();
		return new IntentRequestRunner(handler, this);
	}

	private ScreenRequestTask createQuitTask() {

		DebugLog.logEnter();

		return new ScreenRequestTask(handler, this);
	}

	private CsvFetchTask createProgressTask() {

		DebugLog.logEnter();

		return new CsvFetchTask(handler, this);
	}

	private HttpRequestThread createItemTask() {
		DebugLog.logEnter();
		return new ServerRequest(handler, this);
	}

	private SearchRequestTask createRequestTask() {
		DebugLog.logEnter();
		return new SearchRequestTask(handler, this);
	}

	private PushRegistrationRequest createInquiryTask() {
		DebugLog.logEnter();
		return new PushRegistrationRequest(handler, this);
	}

	private ServerRequestTask createConfirmTask() {
		DebugLog.logEnter();
		return new ServerRequestTask(handler, this);
	}

	private CommRunnable createConfirmTask2() {
		DebugLog.logEnter();
		return new CommRunnable(handler, this);
	}

	private MultipartUploader createErrorTask() {

	    DebugLog.logEnter();

	    return new MultipartUploader(handler, this);
	}

	/**
	 * The card type comes from the intent extra, and the image bytes come from ObjectStore. If
	 * either is missing or of the wrong type, or the card type is unlisted, the method returns
	 * null and onCreate ends the run with -1.
	 */
	private SoapRecognitionTask createCardTask() {
		DebugLog.logEnter();

		/*
			AO_ADDITIONAL_DATA
				カード種別を持つCardState
			EXTRA_KEY_IMAGE_DATA
					byte[] データ
		*/
		Serializable objectToCast = getIntent().getSerializableExtra(getString(R.string.AO_ADDITIONAL_DATA));
		Object objectToCast2 = ObjectStore.instance.get(getString(R.string.EXTRA_KEY_IMAGE_DATA));
		if (objectToCast instanceof CardState && objectToCast2 instanceof byte[]) {
			byte[] byArray = (byte[])objectToCast2;

			//カード種別ごとのTaskを作成
			CardState cardInfo = (CardState) objectToCast;
			switch (cardInfo.cardType) {
				case LICENCE:
					return new DriverLicenseTask(handler, this, byArray);
				case MY_NUMBER_CARD:
					return new MyNumberCardTask(handler, this, byArray);
				case RESIDENCE_CARD:
					return new HttpRequestTask(handler, this, byArray);
				default:
					break;
			}
		}
		return null;
	}

    @Override
    public void run() {
		DebugLog.logEnter();
		// Entry point for the task, which receives this Activity as its Runnable.
		finishFromTask();
    }

	//通信Taskの結果で終了
	private void finishFromTask() {
		DebugLog.logEnter();

		int eventId = -1;
		if (commTask != null) {
			// The task's getKind value becomes the result code passed to the caller.
			eventId = commTask.getKind();
		}
		routeResult(eventId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		DebugLog.logEnter();

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// This exclusion list is shorter than the cancel-button list in setupLayout. For
			// example, on 1872 the button is hidden but the back key still cancels.
			if (interfaceId != 13
					&& interfaceId != 1014
					&& interfaceId != 1501
					&& interfaceId != 1601
					&& interfaceId != 1851) {
				DebugLog.logInfo("BACK KEY DOWN : " + interfaceId);
				backPressed = 1;
				checkCommState();
			}
			// Back is always consumed, so the default back handling never closes this screen
			// directly.
			return true;
		//その他のボタン
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {

		DebugLog.logEnter();

		super.onPause();

		if (AppState.isNotReady()) {
			return;
		}

		// Leaving the screen while the task is still open ends the run through checkCommState.
		checkCommState();
	}

	@Override
	public void onResume() {
		DebugLog.logEnter();

		super.onResume();

		AppState.isNotReady();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the shared flag only when this instance recorded a failing first 1701 result.
		if (resultOk == false && commRunning) {
			commRunning = false;
		}
	}
}
