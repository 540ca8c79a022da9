/*
 * Routes a launch to one screen, chosen from launch flags held in St0100 and from a start URI
 * passed as an Intent extra. Callers use the static helpers, which store a screen name and start
 * data. dispatchTransition later reads them and tries each route in a fixed order, opening the
 * chosen screen for a result. Routing runs either straight from onCreate or from onActivityResult,
 * once a result with request code 900 carries a "1701" extra. A result with any other code is
 * passed back to the caller and ends this activity.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 起動パラメータに応じて各画面へ遷移するActivity。
 */
public class ContentsTransitionActivity extends BaseActivity {

	/**
	 * Set when onCreate defers routing; onResume clears it and requests communication 1701 once.
	 */
	private boolean pendingCommResult = false;
	/**
	 * Filled by dispatchTransition from the Intent; the link tests and openWebview read it, so
	 * they only see real data after that assignment.
	 */
	private String startData;

	public static void startWithName(Activity activity, String name, int actionId) {
		startWithData(activity, name, "", actionId);
	}

	public static void startWithData(Activity activity, String name, String startData, int actionId) {
		Intent nextActivity = new Intent(activity.getApplicationContext(), ContentsTransitionActivity.class);
		nextActivity.putExtra("activity_name", name);
		nextActivity.putExtra("start_data", startData);
		// actionId comes back to the caller's onActivityResult, carrying the result code that this
		// activity copies from the screen it opened.
		activity.startActivityForResult(nextActivity, actionId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();

		super.onCreate(savedInstanceState);

		//IF_ID 1701の通信が済んでいなければonResumeで実行する
		if (CommActivity.commRunning) {
			// Routes at once; otherwise the flag makes onResume request communication 1701, and
			// routing waits for its result.
			dispatchTransition();
		} else {
			pendingCommResult = true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		List<Integer> idList = new ArrayList<Integer>();
		if (pendingCommResult) {
			pendingCommResult = false;
			idList.add(1701);
		}
		// Runs on every resume, with an empty list when nothing is pending.
		startBatchComm(idList, null, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode);
		// Code 900 is handled as the communication reply and routes only if it carries a "1701"
		// extra; any other code means a routed screen returned, so this activity ends.
		if (requestCode != 900) {
			finish();
		} else {
			if (data.hasExtra(String.valueOf(1701))) {
				dispatchTransition();
			}
		}
	}

	private void dispatchTransition() {
		// When the app state is not ready, no launch flag is read and nothing is reset.
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		String screenName = "CONTENTS_TRANSITION";
		setScreenId("CONTENTS_TRANSITION");

		Intent intent = getIntent();
		startData = intent.getStringExtra("start_data");
		String activityName = intent.getStringExtra("activity_name");
		//LO0100からの遷移では画面名を既定値のままにする
		if (!"LO0100".equals(activityName)) {
			screenName = activityName;
		}
		// Branches run in priority order: a needed restart goes to login before any link is
		// honored, and the first match wins, so moving a branch changes where a launch with
		// several flags lands.
		if (isLoginNeeded()) {
			Intent nextActivity = new Intent(getApplicationContext(), Se0100.class);
			startActivityForResult(nextActivity, 1000);
		} else {
			if (isHomeNeeded()) {
				startTimelineScreen(0, 0);
			} else if (isTopLink()) {
				startTimelineScreen(2, 0);
			} else if (isBlocksetLink()) {
				Se0200.launch(this, 1001, St0100.getIbLockSetStart());
			} else {
				if (isDirectLink()) {
					String txnId = St0100.getDirectLoginParameter();
					if (txnId == null && startData != null) {
						Uri uri = Uri.parse(startData);
						String path = uri.getPath();
						if (path != null) {
							txnId = path.replaceFirst("/", "");
						}
						if (TextUtils.isEmpty(path)) {
							txnId = null;
						}
					}
					Ib0200.startForTxn(this, txnId, 72);
					// Returning here skips resetLaunchState.
					return;
				}
				if (isExternalWallet()) {
					AnalyticsTracker.trackEvent(this,
							getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
							getString(R.string.GA_ACTION_TAP),
							getString(R.string.GA_LABEL_SITE_WALLET_01));
					Ib0200.startForUrl(this,
							St0100.getWalletChargeParameter(), 10001);
				} else if (isPlyLink()) {
					Mm0100.start(this, 1100);
				} else if (isTransactionLink()) {
					Ta0000.start(this, screenName, 500);
				} else if (isCiderLink()) {
					Intent nextActivity = new Intent(getApplicationContext(), Ao1600.class);
					startActivityForResult(nextActivity, 1922);
				} else {
					openWebview();
				}
			}
			// Reached after every route except login and the direct link.
			St0100.resetLaunchState();
		}
	}

	private boolean isLoginNeeded() {
		DebugLog.logEnter();
		return St0100.getNeedsRestart();
	}

	private boolean isHomeNeeded() {
		DebugLog.logEnter();
		return St0100.getReloadRequested();
	}

	private boolean isCiderLink() {
		DebugLog.logEnter();
		// Each link test matches either its St0100 flag or a start URI prefix.
		return St0100.getCiderStart() || AndroidUtil.startsWithPrefix("jibunmain://cider", startData);
	}
	private boolean isDirectLink() {
		DebugLog.logEnter();
		return St0100.getDirectLoginStart() || AndroidUtil.startsWithPrefix("jibunmain://direct", startData);
	}

	private boolean isBlocksetLink() {
		DebugLog.logEnter();
		return St0100.getIbLockSetStart() ||
				St0100.getOutSideStart() ||
				AndroidUtil.startsWithPrefix("jibunmain://iblockset", startData);
	}

	private boolean isTopLink() {
		DebugLog.logEnter();
		boolean pushStart = St0100.getPushStart();
		return St0100.getMyPageStart() || pushStart;
	}

	private boolean isPlyLink() {
		DebugLog.logEnter();
		return St0100.getPlyStart() || AndroidUtil.startsWithPrefix("jibunmain://ply", startData);
	}

	private boolean isTransactionLink() {
		DebugLog.logEnter();
		return St0100.getTransactionStart() || AndroidUtil.startsWithPrefix("jibunmain://transaction", startData);
	}

	private boolean isExternalWallet() {
		DebugLog.logEnter();
		return St0100.getWalletChargeStart();
	}

	private boolean isJibunplusWebview() {
		DebugLog.logEnter();
		return startData != null &&
				startData.startsWith("jibunmain://webviewJibunplus");
	}

	private boolean isOcaRedirect() {
		DebugLog.logEnter();
		return startData != null &&
				startData.startsWith("jibunmain://webviewOCAredirect");
	}

	private void openWebview() {
		DebugLog.logEnter();

		String title = "";
		String path = startData;
		if (path != null) {
			if (isJibunplusWebview()) {
				title = getString(R.string.CONTENT_WEBVIEWTITLE_JIBUNPLUS);
				path = AppState.getLifecycleManager().getUrl(149);
			} else if (isOcaRedirect()) {
			    title = getString(R.string.CONTENT_WEBVIEWTITLE_QUESTIONNAIRE);
				//"jibunmain://webviewOCAredirect"以降をパスとし、セッションIDを付与する
				String value = startData.substring(30)
						.replaceFirst("/", "");
				String jKey = ";jsessionid=" + AppState.getDbHandler().getNote();
				int keyIndex = value.indexOf("?");
				if (keyIndex > -1) {
					StringBuilder builder = new StringBuilder();
					builder.append(value);
					builder.insert(keyIndex, jKey);
					path = new String(builder);
				} else {
					path = value + jKey;
				}

			} else if (startData.startsWith("jibunmain://webview")) {
				path = startData.substring(19)
						.replaceFirst("/", "");
			}
		}

		// External URLs open outside the app and return 9003 to the caller; all others open in
		// Br0100 with request code 10001.
		if (AppState.getHelper().opensOutside(path)) {
			openExternalUrl(path);
			setResult(9003);
			finish();
		} else {
			Br0100.launch(this, title, path, true, 10001);
		}
	}
}
