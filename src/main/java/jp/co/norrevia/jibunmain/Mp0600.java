/*
 * Runs the flow that adds a card to Google Pay. A tap on the add button starts a quiet batch
 * request for interfaces 1868 and 6001. When that result arrives under request code 900 with both
 * codes zero, TapAndPayHelper is initialized with this activity as callback, and onReadyChanged
 * pushes tokenization. The provisioning result arrives under 7001 and the selection result under
 * 7002, and each leads to a token status query answered through onTokenStatus or onStatusFailed.
 * mFlowState tells those callbacks which step they answer, mAwaitingCallback marks the span in
 * which onPause watches Google Play services, and isProvision and isSelect are handed back to the
 * caller by onClickBack.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TapAndPayHelper;
import jp.co.norrevia.jibunmain.model.AddressRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.LabelTriple;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Screen MP0600: adds the debit card to Google Pay.
 */
public class Mp0600 extends ProgressOverlayActivity
		implements TapAndPayHelper.TapAndPayCallback, TapAndPayHelper.TokenStatusListener {

	/**
	 * Set to 1 before the status query that follows a provisioning result (7001) and to 2 before
	 * the one that follows a selection result (7002). Any other value makes onTokenStatus and
	 * onStatusFailed skip their per-step handling.
	 */
	private int mFlowState = 0; // 0=initial, 1=after provisioning result, 2=after selection result
	/**
	 * The MP0600 layout with the add button and the MP0700 progress layout; showProgress hides the
	 * first and shows the second. Both stay null until initializeContents runs in onCreate.
	 */
	private LinearLayout mainLayout = null;
	private LinearLayout subLayout = null;
	// プロビジョニング完了フラグ
	private boolean isProvision = false;
	// 選択完了フラグ
	private boolean isSelect = false;
	// コールバック待ち状態フラグ
	private boolean mAwaitingCallback = false;

	/**
	 * Launch this activity
	 * @param activity    Activity to launch from
	 * @param requestCode Request code
	 */
	public static void launch(Activity activity, int requestCode) {
		// Defaults the page transition type to 2.
		launch(activity, requestCode, 2);
	}

	/**
	 * Launch this activity
	 * @param activity    Activity to launch from
	 * @param requestCode Request code
	 * @param pageTran    Page transition type
	 */
	public static void launch(Activity activity, int requestCode, int pageTran) {
		// Starts with a page transition when the caller is one of the app's base activity types;
		// any other Activity is started plainly and pageTran is ignored.
		Intent intent = new Intent(activity.getApplicationContext(), Mp0600.class);
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		}
		else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity)activity).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		}
		else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Show the error dialog with the given code and go back when it is closed
	 * @param errorCode Error code
	 */
	private void setPageTran(int errorCode) {
		// Records the MP0630 screen with the code, then shows a dialog that cannot be cancelled.
		// OK and the back key both run onClickBack, so closing it always ends this screen with the
		// current flags.
		AnalyticsTracker.trackScreen(Mp0600.this, getString(R.string.GA_SCREEN_NAME_MP0630), String.valueOf(errorCode));
		new AlertDialog.Builder(this)
				.setTitle(R.string.JBK_SP_DEBIT_TITLE)
				.setMessage(String.format(getString(R.string.MP0630_MESSAGE_FORMAT), errorCode))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onClickBack(null);
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							onClickBack(null);
						}
						// Every key is reported as handled, so none reaches the dialog's default
						// key handling.
						return true;
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Store issuer token ID
	 */
	private void storeIssuerTokenId(String value) {
		// The token ID is kept through TapAndPayHelper so later steps, such as the selection
		// request and the status query after 7002, can read it back with getIssuerTokenId.
		TapAndPayHelper.saveIssuerTokenId(getApplicationContext(), value);
	}

	// プロビジョニングプログレス表示
	private void showProgress() {
		// Records the MP0700 screen and swaps the visible layout to the progress one.
		AnalyticsTracker.showScreen(Mp0600.this, getString(R.string.GA_SCREEN_NAME_MP0700));
		mainLayout.setVisibility(View.GONE);
		subLayout.setVisibility(View.VISIBLE);
	}

	private String getIssuerTokenId() {
		return TapAndPayHelper.getIssuerTokenId(getApplicationContext());
	}

	private void clearIssuerTokenId() {
		TapAndPayHelper.clearIssuerTokenId(getApplicationContext());
	}

	/**
	 * Initialize views
	 */
	private void initializeContents() {
		mainLayout = (LinearLayout) findViewById(R.id.MP0600_LAYOUT);
		subLayout = (LinearLayout) findViewById(R.id.MP0700_LAYOUT);
	}

	/**
	 * This dialog, like those in onProvisioningError and onNotEligible, only informs: its OK
	 * handler does nothing, so the user stays on this screen.
	 */
	private void onTsmError() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.JBK_SP_DEBIT_TITLE)
				.setMessage(R.string.JBK_SP_DEBIT_MAIN_CARD_SETTING_ERROR_MESSAGE)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	private void onProvisioningError() {
		AnalyticsTracker.showScreen(Mp0600.this, getString(R.string.GA_SCREEN_NAME_MP0620));
		// プロビジョニングエラー
		new AlertDialog.Builder(this)
				.setTitle(R.string.JBK_SP_DEBIT_TITLE)
				.setMessage(R.string.MP0620_MESSAGE)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	private void onNotEligible() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.JBK_SP_DEBIT_TITLE)
				.setMessage(R.string.MP0710_MESSAGE)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	/**
	 * Callback: Token status result, handled according to the current flow state.
	 */
	@Override
	public void onTokenStatus(final int tokenState, final boolean notSelected) {
		DebugLog.logEnter();
		// isSelect takes notSelected as passed; only the fallback branch for flow state 1 resets
		// it to false.
		isSelect = notSelected;
		boolean isProcessComplete = true;

		// Example: in state 1 with tokenState 5 and notSelected false, progress is shown,
		// selection is requested and isProcessComplete stays false, so mAwaitingCallback stays
		// true until the selection result arrives. With tokenState 3, the stored token ID is
		// cleared and the provisioning error shows.
		switch (mFlowState) {
			case 1:
				if (tokenState == 3) {
					clearIssuerTokenId();
					onProvisioningError();
				} else if (tokenState == 5) {
					showProgress();

					if (notSelected) {
						onNotEligible();
					} else {
						// Keep the progress shown while the token is being selected
						TapAndPayHelper.getInstance().requestSelectToken(Mp0600.this, getIssuerTokenId());
						isProcessComplete = false;
					}
				} else {
					// Any other token state counts as provisioned, and its number is shown as the
					// error code in a dialog whose closing leaves the screen.
					isProvision = true;
					isSelect = false;
					setPageTran(tokenState);
				}
				break;
			case 2:
				// After selection, notSelected false shows the card-setting error and true shows
				// the not-eligible dialog.
				if (!notSelected) {
					onTsmError();
				} else {
					onNotEligible();
				}
				break;
			default:
				break;
		}

		// Every path except the pending selection request ends the wait here, which also stops
		// onPause from checking Google Play services.
		if (isProcessComplete) {
			hideProgress();
			mAwaitingCallback = false;
		}
	}

	/**
	 * Callback: Tap and Pay ready status changed
	 */
	@Override
	public void onReadyChanged(boolean isReady) {
		if (isReady) {
			// Address fields from AppState.getCallback() and labels from getSessionInfo() go to
			// pushTokenize. The second argument is the four characters at index 12 to 15 of the
			// first label, so that label must be at least 16 characters long or substring throws.
			AddressRecord notifier = AppState.getCallback();
			LabelTriple sessionInfo = AppState.getSessionInfo();

			TapAndPayHelper.getInstance().pushTokenize(
				Mp0600.this,
				sessionInfo.getThirdLabel(),
				sessionInfo.getFirstLabel().substring(12, 16),
				notifier.getRoom(),
				notifier.getNote(),
				notifier.getCity(),
				notifier.getBuilding(),
				notifier.getStreet(),
				notifier.getPostalCode(),
				notifier.getPrefecture(),
				notifier.getTown()
			);
        } else {
			// When Tap and Pay is not ready, the wait ends with the provisioning error dialog.
			onProvisioningError();
			hideProgress();
			mAwaitingCallback = false;

        }
	}

	/**
	 * Callback: Token status check failed
	 */
	@Override
	public void onStatusError(int errorCode) {
		DebugLog.logEnter();
		// The error code is not used; handling is the same as in onStatusFailed.
		onStatusFailed();
	}

	/**
	 * Callback: Tokenization failed
	 */
	@Override
	public void onTokenizeFailed() {
		DebugLog.logEnter();
		onProvisioningError();
		hideProgress();
		mAwaitingCallback = false;
	}

	/**
	 * Callback: Tap and Pay not ready
	 */
	@Override
	public void onNotReady() {
		DebugLog.logEnter();
		onTsmError();
		hideProgress();
		mAwaitingCallback = false;

	}

	// ステータスエラー結果処理
	@Override
	public void onStatusFailed() {
		DebugLog.logEnter();
		// State 1 shows the progress layout and state 2 the not-eligible dialog; in every state
		// the overlay is then hidden and the wait ends.
		switch (mFlowState) {
			case 1:
				showProgress();
				break;
			case 2:
				onNotEligible();
				break;
			default:
				break;
		}

		hideProgress();
		mAwaitingCallback = false;
	}

	/**
	 * Receive activity result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		switch (requestCode) {
			// Batch result for interfaces 1868 and 6001. Each code is read from an extra keyed by
			// the interface number, and is -1 when the extra is missing.
			case 900: {
				int errorOf1868 = data.getIntExtra(String.valueOf(1868), -1);
				int errorOf6001 = data.getIntExtra(String.valueOf(6001), -1);
				// The effective code is 0 unless 1868 holds a nonzero value; a nonzero 6001 code
				// overrides it, and result code -4 overrides both. Example: 1868 absent and 6001 =
				// 7 gives 7, so the error branch opens the timeline screen with (1868, 7).
				if (!data.hasExtra(String.valueOf(1868)) || (errorOf1868 == 0)) {
					errorOf1868 = 0;
				}
				if (data.hasExtra(String.valueOf(6001)) && (errorOf6001 != 0)) {
					errorOf1868 = errorOf6001;
				}
				if (resultCode == -4) {
					errorOf1868 = resultCode;
				}
				// Result code -10 opens the timeline screen with -1 and skips all code checks.
				if (resultCode == -10) {
					startTimelineScreen(requestCode, -1);
				} else if (errorOf1868 == 0 || errorOf1868 == -4) {
					// Google Pay is initialized only when both raw codes are 0. With an effective
					// code of -4, or when the 6001 extra is absent and its code stays -1, nothing
					// further happens.
					if (errorOf1868 == 0 && errorOf6001 == 0) {
						// 両方の通信が成功した場合はGooglePayの初期化へ
						updateOverlay(false, false);
						// Set before initialize so that onPause already guards the wait for
						// onReadyChanged.
						mAwaitingCallback = true;
						TapAndPayHelper.getInstance().initialize(Mp0600.this, Mp0600.this);
					}
				} else {
					// エラーが発生している場合
					if (!AppState.getResourceLoader().getCode().equals("S0002")) {
						startTimelineScreen(1868, errorOf1868);
					}
				}
				break;
			}
			case 7001: {
				if (resultCode == RESULT_OK) {
					isProvision = true;
					// The token ID from the provisioning result is stored and then used for the
					// status query under flow state 1. A non-OK result instead ends the wait with
					// the provisioning error.
					String tokenId = data.getStringExtra("extra_issuer_token_id");
					storeIssuerTokenId(tokenId);
					mFlowState = 1;
					TapAndPayHelper.getInstance().getTokenStatus(Mp0600.this, Mp0600.this, tokenId);
				}
				else {
					hideProgress();
					onProvisioningError();
					mAwaitingCallback = false;
				}
				break;
			}
			case 7002: {
				if (resultCode == RESULT_OK) {
					// The selection result queries the status of the stored token ID under flow
					// state 2.
					mFlowState = 2;
					TapAndPayHelper.getInstance().getTokenStatus(Mp0600.this, Mp0600.this, getIssuerTokenId());
				}
				else {
					hideProgress();
					onTsmError();
					mAwaitingCallback = false;
				}
				break;
			}
			default: {
				// Unhandled request codes are forwarded with request code 10001 instead of their
				// own.
				super.onActivityResult(10001, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Button listener - Add to Google Pay
	 */
	public void onClickAddToGooglePay(View v) {
		AnalyticsTracker.trackEvent(Mp0600.this,
				getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
				getString(R.string.GA_ACTION_TAP),
				getString(R.string.GA_LABEL_MP0600));
		AnalyticsTracker.logSelectContent(
				getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.GA_LABEL_MP0600));
		// Interface 1868 sits at index 0 and 6001 at index 1, with request class 1 in the bundle.
		List<Integer> ifIdList = new ArrayList<Integer>();
		ifIdList.add(1868); // index: 0
		Bundle reqBundle = new Bundle();
		reqBundle.putString("KEY_REQUEST_KBN","1");
		ifIdList.add(6001); // index: 1
		startBatchCommQuiet(ifIdList, reqBundle, false, true);
	}

	/**
	 * Button listener - Back
	 */
	public void onClickBack(View v) {
		DebugLog.logEnter();
		// Return the provisioning and selection results
		Intent intent = getIntent();
		// The extras go on the activity's own launch Intent, which is then returned as result data
		// with code 9003.
		intent.putExtra("isCardProvisioned", isProvision);
		intent.putExtra("isCardSelected", isSelect);
		setResult(9003, getIntent());
		// Close activity
		finish();
		// Exit transition type 2 matches the default launch transition.
		ActivityTransition.overrideExitTransition(this, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		// Set screen ID
		setScreenId("MP0600");
		// Set content view
		setContentView(R.layout.mp0600);
		// Create progress overlay
		createProgressOverlay();
		// Initialize contents
		initializeContents();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		// Back runs onClickBack, search is swallowed, and other keys go to the superclass.
		boolean isKeyConsumed = true;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onClickBack(null);
				break;
			case KeyEvent.KEYCODE_SEARCH:
				// Do nothing
				break;
			default:
				isKeyConsumed = super.onKeyDown(keyCode, event);
				break;
		}
		return isKeyConsumed;
	}

	@Override
	public void onPause() {
		DebugLog.logEnter();
		super.onPause();

		// コールバック待ちの間にGooglePlay Servicesが利用不可の場合は前画面に戻す
		if (mAwaitingCallback) {
			// Checked only while a Tap and Pay callback is awaited; if Google Play services are
			// unavailable, the screen closes with its current flags.
			int availabilityStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (availabilityStatus != ConnectionResult.SUCCESS) {
				onClickBack(null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(Mp0600.this, getString(R.string.GA_SCREEN_NAME_MP0600));
	}
}
