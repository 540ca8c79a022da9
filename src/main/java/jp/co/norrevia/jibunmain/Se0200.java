/*
 * Shows a second lock setting, keyed on AppState.getDbHandler().getStatus() and on the URL from
 * getUrl(8, 0). Callers start it through launch or launchWithRequestType, whose boolean extra
 * decides whether a start message appears. Toggle changes always go to CommActivity under request
 * 16. The lock button starts Lo0150 under request 82 for status 0, or startCommActivity with id 16
 * for status 1. Results come back in onActivityResult, where 0 redraws the views through
 * refreshLockState. This screen keeps no restart flag, so error-dialog dismissals finish with 9501
 * and back finishes with 9003.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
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

public class Se0200 extends BaseActivity {

	/**
	 * Extra written by launchWithRequestType and read in onCreate. When absent it reads as false.
	 */
	private static final String KEY_IS_FROM_IBLOCK = "iblock_start";

	/**
	 * Set in onCreate and cleared by the first onAttachedToWindow, so openTimelineCategory(17)
	 * runs once per creation.
	 */
	private boolean issu = false;
	private ToggleButton infoSwitch;

	/**
	 * This table and the two below each hold one row selected by obtn. Column 1 serves status 0
	 * and column 0 serves status 1.
	 */
	private final int[][] buttonStr = {
			{ R.string.SE0200_BUTTON_LOCK_DISABLE,
					R.string.SE0200_BUTTON_LOCK_ENABLE }, };

	private final int[][] info = {
			{ R.string.SE0200_TEXT_LOCK_ENABLE,
					R.string.SE0200_TEXT_LOCK_DISABLE }, };

	private final int[][] pcImg = { { R.drawable.se_lock_icon,
			R.drawable.se_unlock_icon }, };

	/**
	 * Intent実行
	 *
	 * @param isFromIBlock iBから呼ばれたかどうか
	 */
	public static void launch(final Activity activity, final int requestId, final boolean isFromIBlock) {
		// Fixes the request type at 2 for callers that don't pass one.
		launchWithRequestType(activity, requestId, isFromIBlock, 2);
	}

	/**
	 * Intent実行
	 *
	 * @param isFromIBlock iBから呼ばれたかどうか
	 * @param requestType リクエストタイプ
	 */
	public static void launchWithRequestType(final Activity activity, final int requestId, final boolean isFromIBlock, final int requestType) {
		Intent intent = new Intent(activity.getApplicationContext(), Se0200.class);
		intent.putExtra(KEY_IS_FROM_IBLOCK, isFromIBlock);

		// BaseActivity and BaseCommActivity get the request type. Any other Activity falls back to
		// plain startActivityForResult and the request type is dropped.
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).startActivityForResultWithType(intent, requestId, requestType);
		} else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity)activity).startActivityForResultWithType(intent, requestId, requestType);
		} else {
			activity.startActivityForResult(intent, requestId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		if (AppState.isNotReady()) {
			this.openHomeScreen();
			return;
		}

		this.setScreenId("SE0200");
		this.setContentView(R.layout.se0200);

		issu = true;

		this.infoSwitch = (ToggleButton) this.findViewById(R.id.SE0200_INFO_SWITCH);

		// Only a true extra makes the start message visible. Otherwise it keeps whatever
		// visibility the layout gives it.
		if (this.getIntent().getBooleanExtra(KEY_IS_FROM_IBLOCK, false)) {
			TextView startMessage = (TextView) this.findViewById(R.id.SE0200_IBLOCK_START_MESSAGE);
			startMessage.setVisibility(View.VISIBLE);
		}

		DebugLog.logExit();
	}

	@Override
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();

		// The result of isFinishing is not used, so onResume only logs and calls the superclass.
		this.isFinishing();

	}

	@Override
	public void onAttachedToWindow() {
		DebugLog.logEnter();
		super.onAttachedToWindow();

		if (issu) {
			// The number 17 matches the request 17 branch of onActivityResult.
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
		// Positive gives 80 and neutral or negative give 9501. Other which values only dismiss and
		// keep the screen open.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			result = 80;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
		case DialogInterface.BUTTON_NEGATIVE:
			result = 9501;
			break;
		default:
			return;
		}

		this.setResult(result);
		this.finish();
	}

	/*
	 * 戻るボタン
	 */
	public void onClickBack(View view) {
		DebugLog.logEnter();
		this.setResult(9003);
		this.finish();
	}

	public void onClickLock(View view) {
		DebugLog.logEnter();

		// Reads getStatus, not getMode, and the same value drives refreshLockState and
		// changeLockState.
		byte status = AppState.getDbHandler().getStatus();

		// Does nothing unless RequestStatus.getStatus() is -1 and the status is 0 or 1.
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

	/*
	 * ON/OFFボタン
	 */
	public void onClickToggleSwitch(View view) {
		DebugLog.logEnter();

		ToggleButton tb = (ToggleButton) view;

		// The ToggleButton has already flipped before onClick, so between is the new state.
		// Flipping it back leaves the old state showing until a returned result redraws it.
		boolean between = tb.isChecked();
		tb.setChecked(!tb.isChecked());

		switch (view.getId()) {

		case R.id.SE0200_INFO_SWITCH:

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();

		switch (requestCode) {

		case 16:
			// A result of -4 is ignored, 0 redraws, and any other code opens an error dialog whose
			// button picks the finish code.
			if (resultCode != -4) {
				if (resultCode == 0) {
					this.refreshLockState();
				} else {
					this.showErrorDialog(resultCode);
				}
			}
			break;

		case 17:
			// Like request 16, but -4 closes the screen with 9003.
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

		case 82:
			// Code 5 keeps the screen, and 6 relaunches the returned Intent under request 16 so
			// the 16 branch handles the outcome. Any other code finishes with that code.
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
	 * パソコンロック状態の更新
	 */
	private void refreshLockState() {
		DebugLog.logEnter();

		// Each call looks up the views again and passes row 0 and the current getStatus() value.
		// An unknown status returns false and the screen closes with 9003.
		ImageView imageView = (ImageView) this.findViewById(R.id.SE0200_PC_ICON);

		TextView disabletext = (TextView) this.findViewById(R.id.SE0200_PC_DISABLE_TEXT);

		TextView explain = (TextView) this.findViewById(R.id.SE0200_PC_EXPLAIN);

		TextView title = (TextView) this.findViewById(R.id.SE0200_PC_TITLE);

		LinearLayout buttonLock = (LinearLayout) this.findViewById(R.id.SE0200_BUTTON_LOCK);

		TextView buttonText = (TextView) this.findViewById(R.id.SE0200_BUTTON_LOCK_TXT);

		LinearLayout buttonArea = (LinearLayout) this.findViewById(R.id.SE0200_BUTTON_AREA);
		LinearLayout buttonAreaLine = (LinearLayout) this.findViewById(R.id.SE0200_BUTTON_AREA_LINE);

		if (!setBuiltinImageSet(0, AppState.getDbHandler().getStatus(),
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
	private boolean setBuiltinImageSet(int obtn, byte status, ImageView imageView, TextView disabletext, TextView explain, TextView title, LinearLayout buttonLock,
			TextView buttonText, LinearLayout buttonArea, LinearLayout buttonAreaLine) {
		DebugLog.logEnter();

		boolean ret = true;

		Resources res = this.getResources();
		// Looked up here rather than passed in. Status 0 shows it, status 1 hides it, and status 2
		// leaves it as it was.
		ImageView ibImage = (ImageView) this.findViewById(R.id.SE0200_BUTTON_LOCK_IB_IMAGE);

		// Statuses 0 and 1 show the icon, explanation, button and divider on white, check the
		// switch and hide disabletext. Status 0 takes column 1 and status 1 takes column 0. Status
		// 2 hides those views, paints the area orange, unchecks the switch and leaves disabletext
		// untouched. The analytics labels end in 02, 01 and 03 for statuses 0, 1 and 2. Any other
		// value logs an error and returns false.
		switch (status) {
		case 0:
			explain.setVisibility(TextView.VISIBLE);
			explain.setText(info[obtn][1]);
			buttonLock.setVisibility(LinearLayout.VISIBLE);
			buttonAreaLine.setVisibility(LinearLayout.VISIBLE);
			ibImage.setVisibility(View.VISIBLE);
			buttonText.setText(buttonStr[obtn][1]);
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageResource(pcImg[obtn][1]);
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_white) : ContextCompat.getColor(this.getApplicationContext(), R.color.common_white));

			title.setText(R.string.SE0200_PCLOCK_STATUS_LOCK_MESSAGE);
			title.setVisibility(TextView.VISIBLE);
			infoSwitch.setChecked(true);
			disabletext.setVisibility(TextView.GONE);
			AnalyticsTracker.trackScreen(Se0200.this, getString(R.string.GA_SCREEN_NAME_SE0200), getString(R.string.GA_SCREEN_NAME_SE_02));
			AnalyticsTracker.trackEvent(Se0200.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF),
					getString(R.string.GA_LABEL_SE0200_02));
			AnalyticsTracker.logSelectOnOff(Se0200.this, getString(R.string.FIREBASE_SE0200_OBJECT), getString(R.string.GA_LABEL_SE0200_02));
			break;
		case 1:
			explain.setVisibility(TextView.VISIBLE);
			explain.setText(info[obtn][0]);
			buttonLock.setVisibility(LinearLayout.VISIBLE);
			buttonText.setText(buttonStr[obtn][0]);
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageResource(pcImg[obtn][0]);
			title.setText(R.string.SE0200_PCLOCK_STATUS_LOCK_MESSAGE);
			title.setVisibility(TextView.VISIBLE);
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_white) : ContextCompat.getColor(this.getApplicationContext(), R.color.common_white));
			buttonAreaLine.setVisibility(LinearLayout.VISIBLE);
			ibImage.setVisibility(View.GONE);
			infoSwitch.setChecked(true);
			disabletext.setVisibility(TextView.GONE);
			AnalyticsTracker.trackScreen(Se0200.this, getString(R.string.GA_SCREEN_NAME_SE0200), getString(R.string.GA_SCREEN_NAME_SE_01));
			AnalyticsTracker.trackEvent(Se0200.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF),
					getString(R.string.GA_LABEL_SE0200_01));
			AnalyticsTracker.logSelectOnOff(Se0200.this, getString(R.string.FIREBASE_SE0200_OBJECT), getString(R.string.GA_LABEL_SE0200_01));
			break;
		case 2:
			imageView.setVisibility(ImageView.GONE);
			explain.setVisibility(ImageView.GONE);
			buttonLock.setVisibility(LinearLayout.GONE);
			buttonArea.setBackgroundColor((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) ? res.getColor(R.color.common_orange)
					: ContextCompat.getColor(this.getApplicationContext(), R.color.common_orange));
			buttonAreaLine.setVisibility(LinearLayout.GONE);
			title.setText(R.string.SE0200_PC_ENBLED_EXPLAIN);
			title.setVisibility(TextView.VISIBLE);
			infoSwitch.setChecked(false);
			AnalyticsTracker.trackScreen(Se0200.this, getString(R.string.GA_SCREEN_NAME_SE0200), getString(R.string.GA_SCREEN_NAME_SE_03));
			AnalyticsTracker.trackEvent(Se0200.this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_ON_OFF),
					getString(R.string.GA_LABEL_SE0200_03));
			AnalyticsTracker.logSelectOnOff(Se0200.this, getString(R.string.FIREBASE_SE0200_OBJECT), getString(R.string.GA_LABEL_SE0200_03));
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
		String strValue = AppState.getLifecycleManager().getUrl(8, 0);
		// A returned URL bypasses the RequestStatus check and no CommActivity request is started.
		if (strValue != null) {
			this.openExternalUrl(strValue);
		} else {
			byte lockStatus = AppState.getDbHandler().getStatus();
			Intent intent;

			if (RequestStatus.getStatus() == -1) {
				// One CommActivity intent with IF_ID 16 and KEY_TYPE 0 is built for every status,
				// and only KEY_DETAIL differs. It is 2 for status 0 or 1 and 1 otherwise. The
				// result arrives as request 16.
				intent = new Intent(this.getApplicationContext(), CommActivity.class);
				switch (lockStatus) {
				case 0:
				case 1:
					intent.putExtra("IF_ID", 16);
					intent.putExtra("KEY_TYPE", 0);
					intent.putExtra("KEY_DETAIL", 2);
					break;

				default:
					intent.putExtra("IF_ID", 16);
					intent.putExtra("KEY_TYPE", 0);
					intent.putExtra("KEY_DETAIL", 1);
					break;
				}

				this.startActivityForResult(intent, 16);
			}
		}

		DebugLog.logExit();
	}

	/**
	 * Lo0150画面表示
	 */
	public void openLockTask() {
		DebugLog.logEnter();

		// Started from onClickLock for status 0 with plain startActivityForResult, so no request
		// type is attached. The result returns as request 82.
		Intent intent = new Intent(this.getApplicationContext(), Lo0150.class);
		intent.putExtra("KEY_TASK_TYPE", 1);
		intent.putExtra("KEY_TYPE", 0);
		intent.putExtra("KEY_DETAIL", 3);
		this.startActivityForResult(intent, 82);

		DebugLog.logExit();
	}

	/**
	 * 通信処理(IF_ID 16)の開始
	 */
	public void openLockAuth() {
		DebugLog.logEnter();
		// Rechecks RequestStatus itself, so a direct call also does nothing unless the status is
		// -1. The Bundle carries KEY_TYPE 0 and KEY_DETAIL 4 to startCommActivity with id 16.
		if (RequestStatus.getStatus() == -1) {
			Bundle datas = new Bundle();
			datas.putInt("KEY_TYPE", 0);
			datas.putInt("KEY_DETAIL", 4);
			this.startCommActivity(16, datas);
		}
		DebugLog.logExit();
	}
}
