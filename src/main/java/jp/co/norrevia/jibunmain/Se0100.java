/*
 * Shows one lock setting and changes it. The views are filled by setBuiltinImageSet from the mode
 * returned by AppState.getDbHandler().getMode(). The lock button and the toggle start Lo0150,
 * Lo0200 or CommActivity, and their results come back through onActivityResult. There, a result of
 * 0 redraws the views through refreshLockState, which nothing calls at creation. Other results
 * show an error dialog or finish this screen with a code. The ibBlocked flag, read once in
 * onCreate, turns 9501 into 9003 whenever the screen closes after request 83 or an error dialog.
 */
package jp.co.norrevia.jibunmain;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

public class Se0100 extends BaseActivity {

	/**
	 * Set in onCreate and cleared by the first onAttachedToWindow, so openTimelineCategory(17)
	 * runs once per creation that passes the readiness check.
	 */
	private boolean issu = false;
	/**
	 * True when St0100 reported a restart need at creation; it selects 9003 instead of 9501 in
	 * onErrorDialogClick and in the request 83 result branch.
	 */
	private boolean ibBlocked = false;

	/**
	 * Its checked state is set by setBuiltinImageSet and by result code 5 of request 83, not by
	 * the user's tap.
	 */
	private ToggleButton infoSwitch;

	/**
	 * This table and the two below each hold a single row chosen by setBuiltinImageSet's obtn.
	 * Column 1 is used for mode 0 and column 0 for mode 1.
	 */
	private final int[][] buttonStr = {
			{ R.string.SE0100_BUTTON_LOCK_DISABLE,
					R.string.SE0100_BUTTON_LOCK_ENABLE }, };

	private final int[][] info = {
			{ R.string.SE0100_TEXT_LOCK_ENABLE,
					R.string.SE0100_TEXT_LOCK_DISABLE }, };

	private final int[][] atmImg = { { R.drawable.se_lock_icon,
			R.drawable.se_unlock_icon }, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		// When AppState is not ready the home screen opens and the layout, issu and ibBlocked stay
		// unset, with issu and ibBlocked left false.
		if (AppState.isNotReady()) {
			this.openHomeScreen();
			return;
		}

		this.setScreenId("SE0100");
		this.setContentView(R.layout.se0100);

		issu = true;

		this.infoSwitch = (ToggleButton) this.findViewById(R.id.SE0100_INFO_SWITCH);

		// Read before resetLaunchState and routeResult(-1) run, so the flag keeps the value St0100
		// held on entry.
		this.ibBlocked = St0100.getNeedsRestart();

		St0100.resetLaunchState();
		St0100.routeResult(-1);

		DebugLog.logExit();
	}

	@Override
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();

		this.isFinishing();
	}

	@Override
	public void onAttachedToWindow() {
		DebugLog.logEnter();
		super.onAttachedToWindow();

		if (issu) {
			this.openTimelineCategory(17);
			issu = false;
		}

		DebugLog.logExit();
	}

	@Override
	protected void onErrorDialogClick(DialogInterface dialog, int which) {
		DebugLog.logEnter();
		dialog.dismiss();

		int result;
		// Positive gives 80, and neutral or negative give 9003 when ibBlocked, else 9501. Any
		// other which value only dismisses the dialog and keeps the screen open.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			result = 80;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
		case DialogInterface.BUTTON_NEGATIVE:
			result = this.ibBlocked ? 9003 : 9501;
			break;
		default:
			return;
		}

		this.setResult(result);
		this.finish();
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();
		this.finishAsSuccess();
	}

	public void onClickLock(View view) {
		DebugLog.logEnter();

		// Status values other than 0 or 1 do nothing here, and nothing happens at all unless
		// RequestStatus.getStatus() is -1.
		byte status = AppState.getDbHandler().getMode();

		if (RequestStatus.getStatus() == -1) {
			switch (status) {
			case 0:
				this.openLockTask();
				break;
			case 1:
				this.openLockAuth();
				break;
			}
		}

		DebugLog.logExit();
	}

	public void onClickToggleSwitch(View view) {
		DebugLog.logEnter();

		ToggleButton tb = (ToggleButton) view;

		// A ToggleButton flips itself before onClick runs, so between holds the new state.
		// Flipping it back keeps the old state on screen until a returned result redraws it or
		// sets it.
		boolean between = tb.isChecked();
		tb.setChecked(!tb.isChecked());

		switch (view.getId()) {

		case R.id.SE0100_INFO_SWITCH:

			if (between) {
				this.changeLockState(false);
			} else {
				this.changeLockState(true);
			}
			break;

		}

		DebugLog.logExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		boolean ret;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finishAsSuccess();
			ret = true;
			break;
		// The search key is consumed with no action so it never reaches the superclass.
		case KeyEvent.KEYCODE_SEARCH:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();

		switch (requestCode) {
		case 16:

			// For request 16 a result of -4 is ignored, 0 redraws, and any other code opens an
			// error dialog whose button then decides how the screen finishes.
			if (resultCode != -4) {
				if (resultCode == 0) {
					this.refreshLockState();
				} else {
					this.showErrorDialog(resultCode);
				}
			}
			break;
		case 17:

			// Same as request 16 except that -4 closes this screen with 9003. The number 17 is the
			// one passed to openTimelineCategory in onAttachedToWindow.
			if (resultCode != -4) {
				if (resultCode == 0) {
					this.refreshLockState();
				} else {
					this.showErrorDialog(resultCode);
				}
			} else {
				this.setResult(9003);
				this.finish();
			}
			break;
		case 83:

			// Request 83 comes from the Lo0200 launches. Code 5 re-checks the switch without
			// redrawing, and any other non-zero code finishes the screen. For example, 9501 with
			// ibBlocked true returns 9003, while with ibBlocked false it passes through.
			switch (resultCode) {
			case 0:
				this.refreshLockState();
				break;
			case 5:
				this.infoSwitch.setChecked(true);
				break;
			default:
				if (this.ibBlocked && resultCode == 9501) {
					this.setResult(9003);
				} else {
					this.setResult(resultCode);
				}
				this.finish();
				break;
			}

			break;
		case 82:

			// Request 82 comes from openLockTask. Code 5 keeps the screen, and 6 starts the
			// returned Intent under request 16 so its outcome goes through the 16 branch. Any
			// other code finishes and passes the code on.
			switch (resultCode) {
			case 5:
				break;
			case 6:
				this.startActivityForResult(data, 16);
				break;
			default:
				this.setResult(resultCode);
				this.finish();
				break;
			}

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

		DebugLog.logExit();
	}

	/**
	 * Shared by the back button and KEYCODE_BACK, so both close the screen with 9003.
	 */
	public void finishAsSuccess() {
		DebugLog.logEnter();
		this.setResult(9003);
		this.finish();
	}

	private void refreshLockState() {
		DebugLog.logEnter();

		// Looks up the views again on every call and passes row 0 with the current getMode()
		// value. A mode outside 0 to 2 makes setBuiltinImageSet return false, and the screen then
		// closes with 9003.
		ImageView imageView = (ImageView) this.findViewById(R.id.SE0100_ATM_ICON);

		TextView disabletext = (TextView) this.findViewById(R.id.SE0100_ATM_DISABLE_TEXT);

		TextView explain = (TextView) this.findViewById(R.id.SE0100_ATM_EXPLAIN);

		TextView title = (TextView) this.findViewById(R.id.SE0100_ATM_TITLE);

		LinearLayout buttonLock = (LinearLayout) this.findViewById(R.id.SE0100_BUTTON_LOCK);

		TextView buttonText = (TextView) this.findViewById(R.id.SE0100_BUTTON_TXT);

		LinearLayout buttonArea = (LinearLayout) this.findViewById(R.id.SE0100_BUTTON_AREA);
		LinearLayout buttonAreaLine = (LinearLayout) this.findViewById(R.id.SE0100_BUTTON_AREA_LINE);

		if (!setBuiltinImageSet(0, AppState.getDbHandler().getMode(),
				imageView, disabletext, explain, title, buttonLock, buttonText, buttonArea, buttonAreaLine)) {
			this.setResult(9003);
			this.finish();
			DebugLog.logExit();
			return;
		}

		DebugLog.logExit();
	}

	/**
	 * 内蔵画像セットの設定
	 * 
	 * @param obtn
	 *            対象ボタンの番号
	 * @param status
	 *            状態
	 */
	private boolean setBuiltinImageSet(int obtn, byte status, ImageView imageView, TextView disabletext, TextView explain,
			TextView title, LinearLayout buttonLock, TextView buttonText, LinearLayout buttonArea, LinearLayout buttonAreaLine) {
		DebugLog.logEnter();

		// obtn indexes the tables' first dimension, which has one row, so any value but 0 throws
		// ArrayIndexOutOfBoundsException.
		boolean ret = true;

		Resources res = this.getResources();

		// Modes 0 and 1 both show the icon, explanation, button and divider on white, check the
		// switch and hide disabletext. Mode 0 takes column 1 (unlock icon) and mode 1 takes column
		// 0. Mode 2 hides those views, paints the area orange, unchecks the switch and leaves
		// disabletext as it was. The analytics labels end in 02, 01 and 03 for modes 0, 1 and 2.
		switch (status) {
		case 0:
			explain.setVisibility(TextView.VISIBLE);
			explain.setText(info[obtn][1]);
			buttonLock.setVisibility(LinearLayout.VISIBLE);
			buttonText.setText(buttonStr[obtn][1]);
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageResource(atmImg[obtn][1]);
			// Below API 23 the deprecated Resources.getColor is used; from 23 on the color is read
			// through ContextCompat.getColor.
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_white) : ContextCompat.getColor(this.getApplicationContext(), R.color.common_white));
			buttonAreaLine.setVisibility(LinearLayout.VISIBLE);
			title.setText(R.string.SE0100_ATMLOCK_STATUS_LOCK_MESSAGE);
			title.setVisibility(TextView.VISIBLE);
			disabletext.setVisibility(TextView.GONE);
			infoSwitch.setChecked(true);
			AnalyticsTracker.trackScreen(Se0100.this, getString(R.string.GA_SCREEN_NAME_SE0100), getString(R.string.GA_SCREEN_NAME_SE_02));
			AnalyticsTracker.trackEvent(Se0100.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF), getString(R.string.GA_LABEL_SE0100_02));
			AnalyticsTracker.logSelectOnOff(Se0100.this, getString(R.string.FIREBASE_SE0100_OBJECT), getString(R.string.GA_LABEL_SE0100_02));
			break;
		case 1:
			explain.setVisibility(TextView.VISIBLE);
			explain.setText(info[obtn][0]);
			buttonLock.setVisibility(LinearLayout.VISIBLE);
			buttonText.setText(buttonStr[obtn][0]);
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageResource(atmImg[obtn][0]);
			title.setText(R.string.SE0100_ATMLOCK_STATUS_LOCK_MESSAGE);
			title.setVisibility(TextView.VISIBLE);
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_white) : ContextCompat.getColor(this.getApplicationContext(), R.color.common_white));
			buttonAreaLine.setVisibility(LinearLayout.VISIBLE);
			infoSwitch.setChecked(true);
			disabletext.setVisibility(TextView.GONE);
			AnalyticsTracker.trackScreen(Se0100.this, getString(R.string.GA_SCREEN_NAME_SE0100), getString(R.string.GA_SCREEN_NAME_SE_01));
			AnalyticsTracker.trackEvent(Se0100.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF), getString(R.string.GA_LABEL_SE0100_01));
			AnalyticsTracker.logSelectOnOff(Se0100.this, getString(R.string.FIREBASE_SE0100_OBJECT), getString(R.string.GA_LABEL_SE0100_01));
			break;
		case 2:
			imageView.setVisibility(ImageView.GONE);
			explain.setVisibility(ImageView.GONE);
			buttonLock.setVisibility(LinearLayout.GONE);
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_orange)
					: ContextCompat.getColor(this.getApplicationContext(), R.color.common_orange));
			buttonAreaLine.setVisibility(LinearLayout.GONE);
			title.setText(R.string.SE0100_ATM_ENBLED_EXPLAIN);
			title.setVisibility(TextView.VISIBLE);
			infoSwitch.setChecked(false);
			AnalyticsTracker.trackScreen(Se0100.this, getString(R.string.GA_SCREEN_NAME_SE0100), getString(R.string.GA_SCREEN_NAME_SE_03));
			AnalyticsTracker.trackEvent(Se0100.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF), getString(R.string.GA_LABEL_SE0100_03));
			AnalyticsTracker.logSelectOnOff(Se0100.this, getString(R.string.FIREBASE_SE0100_OBJECT), getString(R.string.GA_LABEL_SE0100_03));
			break;
		default:
			DebugLog.logInfo("ERROR : lockStatus is invalid.");
			ret = false;
			break;
		}

		DebugLog.logExit();
		return ret;
	}

	public void changeLockState(boolean bLock) {
		DebugLog.logEnter();

		// 外部URLが設定されていたら、外部ブラウザで開く
		String strValue = AppState.getLifecycleManager().getUrl(7, 0);
		// When a URL is returned, the RequestStatus check is skipped and no lock screen is
		// started.
		if (strValue != null) {
			this.openExternalUrl(strValue);
		} else {
			byte lockStatus = AppState.getDbHandler().getMode();
			Intent intent;

			if (RequestStatus.getStatus() == -1) {
				// Modes 0 and 1 open Lo0200 with KEY_DETAIL 2, and its result arrives as request
				// 83. Any other mode opens CommActivity with IF_ID 16, KEY_TYPE 1 and KEY_DETAIL
				// 1, and its result arrives as request 16.
				switch (lockStatus) {
				case 0:
				case 1:
					intent = new Intent(this.getApplicationContext(), Lo0200.class);
					intent.putExtra("KEY_DETAIL", 2);
					this.startActivityForResultWithType(intent, 83, 1);
					break;

				default:

					intent = new Intent(this.getApplicationContext(), CommActivity.class);
					intent.putExtra("IF_ID", 16);
					intent.putExtra("KEY_TYPE", 1);
					intent.putExtra("KEY_DETAIL", 1);
					this.startActivityForResult(intent, 16);

					break;
				}
			}
		}

		DebugLog.logExit();
	}

	/**
	 * Lo0150画面表示
	 */
	public void openLockTask() {
		DebugLog.logEnter();

		// Started from onClickLock for mode 0, with request type 1, and its result is handled
		// under request 82.
		Intent intent = new Intent(this.getApplicationContext(), Lo0150.class);
		intent.putExtra("KEY_TASK_TYPE", 1);
		intent.putExtra("KEY_TYPE", 1);
		intent.putExtra("KEY_DETAIL", 3);
		this.startActivityForResultWithType(intent, 82, 1);

		DebugLog.logExit();
	}

	/**
	 * Lo0200画面表示
	 */
	public void openLockAuth() {
		DebugLog.logEnter();

		// Started from onClickLock for mode 1. It differs from the changeLockState launch only in
		// KEY_DETAIL 4, and it shares the request 83 handling.
		Intent intent = new Intent(this.getApplicationContext(), Lo0200.class);
		intent.putExtra("KEY_DETAIL", 4);
		this.startActivityForResultWithType(intent, 83, 1);

		DebugLog.logExit();
	}

}
