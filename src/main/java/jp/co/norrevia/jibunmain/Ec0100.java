/*
 * Shows the card's balance text, card number and up to six history rows, all taken from the card
 * info held in AppState, and lets the user reload the card, start a charge or gift process, or
 * open related pages. A CardReader reports its result through onResult, which posts the code to a
 * Handler. handleMessage either shows the matching notice dialog or holds the message while the
 * activity is paused, and onResume replays it. Dialogs of form 180 end the screen with a result
 * code through finishWithResult. onDestroy clears the shared card info.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.details.CardItem;
import jp.co.norrevia.jibunmain.storage.SecureStorage;
import jp.co.norrevia.jibunmain.model.CardReader;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ec0100 extends BaseActivity
		implements CardReader.Callback, Handler.Callback {

	/**
	 * Created in onCreate only after the AppState readiness check passes. It runs handleMessage on
	 * the main thread, so reader results reach the views there.
	 */
	private Handler handler = null;

	/**
	 * Set in onPause and cleared in onResume. While true, handleMessage stores results instead of
	 * showing dialogs.
	 */
	private boolean paused;
	private Message pendingMessage = null;

	/**
	 * Always refreshes the views first, then maps the reader code to a dialog id: 1 gives 181, -1
	 * gives 184 and 2 gives 182. Any other code, such as the 0 that onResume posts when card info
	 * already exists, only refreshes the views and shows no dialog.
	 */
	private void showResultDialog(Message m) {
		refreshBalanceViews();

		int id_diag;

		switch (m.what) {
			case 1:
				id_diag = 181;
				break;

			case -1:
				id_diag = 184;
				break;

			case 2:
				id_diag = 182;
				break;

			default:
				return;
		}

		NoticeDialogFragment fragment = NoticeDialogFragment.newInstance(
				180,
				id_diag);
		DialogFragment dialog = fragment;

		dialog.show(getFragmentManager(), "EC0100");
	}

	/**
	 * A null item or an item with code 0 clears the row and hides it. Codes 2, 4 and 8 show the
	 * value with a leading "+", and 32 shows it with a "-", both in orange. Any other non-zero
	 * code updates the date and unit but leaves the amount text and colour from the row's previous
	 * state.
	 */
	private void showHistoryRow(CardItem item, View view) {
		TextView date = (TextView) view.findViewById(R.id.EC0100_HISTORY_DATE_TEXTVIEW);
		TextView history = (TextView) view.findViewById(R.id.EC0100_HISTORY_AMOUNT_TEXTVIEW);
		TextView unit = (TextView) view.findViewById(R.id.EC0100_HISTORY_AMOUNT_UNIT);

		if (item == null || item.getCode() == 0) {
			date.setText("");
			history.setText("");
			unit.setText("");

			if (view.getVisibility() != View.GONE)
				view.setVisibility(View.GONE);

			return;

		} else {
			if (view.getVisibility() != View.VISIBLE)
				view.setVisibility(View.VISIBLE);
		}

		int code = item.getCode();

		if (code == 2 || code == 4 || code == 8) {
			// Before API 23 the colour is read through Resources.getColor; from 23 on,
			// ContextCompat resolves it against the application context.
			history.setTextColor(
					Build.VERSION.SDK_INT < 23
							? getResources().getColor(R.color.orange)
							: ContextCompat.getColor(getApplicationContext(), R.color.orange));
			history.setText("+" + item.getDecryptedValue());

		} else if (code == 32) {
			history.setTextColor(
					Build.VERSION.SDK_INT < 23
							? getResources().getColor(R.color.orange)
							: ContextCompat.getColor(getApplicationContext(), R.color.orange));
			history.setText("-" + item.getDecryptedValue());
		}

		date.setText(item.getLabel());
		unit.setText(R.string.EC_YEN);
	}

	/**
	 * Dialog 181 finishes with 9001, and 182 or 184 finish with 80. For 183 and 185 the dialog is
	 * only dismissed and the screen stays open.
	 */
	private void finishWithResult(DialogInterface di, int id_diag) {
		di.dismiss();

		int result;

		switch (id_diag) {
			case 181:
				result = 9001;
				break;

			case 182:
			case 184:
				result = 80;
				break;

			default:
				return;
		}

		setResult(result);

		finish();
	}

	// 0 when an Edy app can be used, otherwise the id of the dialog to show
	private int checkEdyStatus() {
		int id_diag = 0;

		// If the helper is disabled, the result is 183. Otherwise the first key of each extra
		// record is checked as a package with isAppEnabled, and the loop stops at the first
		// enabled one. An empty record list leaves b false, which gives 185.
		if (AppState.getHelper().isEnabled()) {
			boolean b = false;

			for (HashMap<String, String> map : AppState.getHelper().getExtraRecords()) {
				Iterator<String> it = map.keySet().iterator();

				PackageManager pm = getPackageManager();
				String s = it.next();

				b = isAppEnabled(pm, s);

				if (b)
					break;
			}

			if (!b)
				id_diag = 185;

		} else {
			id_diag = 183;
		}

		return id_diag;
	}

	/**
	 * Requires the item list to have at least six entries, because indexes 0 to 5 are read
	 * directly. Each entry fills one history row, and null entries hide their row.
	 */
	private void refreshBalanceViews() {
		CardInfo cardInfo = AppState.getCardInfo();

		TextView balance = (TextView) findViewById(R.id.EC0100_EDY_BALANCE);
		TextView eno = (TextView) findViewById(R.id.EC0100_EDY_NO);
		TextView historyText = (TextView) findViewById(R.id.EC0100_HISTORY_TEXT);

		View historyR1 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_01);
		View historyR2 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_02);
		View historyR3 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_03);
		View historyR4 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_04);
		View historyR5 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_05);
		View historyR6 = findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_06);

		if (cardInfo != null) {
			balance.setText(cardInfo.getEncryptedCardId());
			eno.setText(cardInfo.getFormattedCardNumber());

			// The history heading is made visible only when the first item exists and has a
			// non-zero code. In this branch it is not hidden otherwise.
			if (cardInfo.getItems().get(0) != null && ((CardItem) cardInfo.getItems().get(0)).getCode() != 0) {
				historyText.setText(R.string.EC0100_HSTORY_TXT01);
				historyText.setVisibility(View.VISIBLE);
			}

			showHistoryRow((CardItem) cardInfo.getItems().get(0), historyR1);
			showHistoryRow((CardItem) cardInfo.getItems().get(1), historyR2);
			showHistoryRow((CardItem) cardInfo.getItems().get(2), historyR3);
			showHistoryRow((CardItem) cardInfo.getItems().get(3), historyR4);
			showHistoryRow((CardItem) cardInfo.getItems().get(4), historyR5);
			showHistoryRow((CardItem) cardInfo.getItems().get(5), historyR6);

		} else {
			balance.setText(R.string.EC0100_DEFAULT_BALANCE);
			eno.setText(R.string.EC0100_DEFAULT_EDY_NO);

			historyText.setText("");
			historyText.setVisibility(View.GONE);

			showHistoryRow(null, historyR1);
			showHistoryRow(null, historyR2);
			showHistoryRow(null, historyR3);
			showHistoryRow(null, historyR4);
			showHistoryRow(null, historyR5);
			showHistoryRow(null, historyR6);
		}
	}

	@Override
	public Dialog buildDialog(DialogFragment dialogFragment,
	                          AlertDialog.Builder builder) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;

		int id_form = fragment.getFormId();
		int id_diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		// Forms other than 180 are built by the base class. For form 180 this returns null.
		if (180 != id_form)
			return super.buildDialog(dialogFragment, builder);

		return null;
	}

	@Override
	public void onResult(int code) {
		// Posts the reader result code as the message's what, so that handleMessage runs through
		// the Handler instead of directly inside the reader callback.
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onDialogCancelled(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int id_form = fragment.getFormId();
		int id_diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		if (180 != id_form) {
			super.onDialogCancelled(dialogFragment);
		} else {
			// All five of this screen's dialog ids route to finishWithResult, which decides
			// whether the screen actually finishes.
			switch (id_diag) {
				case 181:
				case 182:
				case 183:
				case 184:
				case 185:
					Dialog dialog = dialogFragment.getDialog();
					finishWithResult(dialog, id_diag);
			}
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int id_form = fragment.getFormId();
		int id_diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		// A negative click on a form 180 dialog does nothing here.
		if (180 != id_form)
			super.onNegativeClick(dialogFragment);
	}

	@Override
	public void onPositiveClick(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int id_form = fragment.getFormId();
		int id_diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		if (180 != id_form) {
			super.onPositiveClick(dialogFragment);
		} else {
			// A positive click is handled the same way as a cancel, so both of them reach
			// finishWithResult.
			switch (id_diag) {
				case 181:
				case 182:
				case 183:
				case 184:
				case 185:
					Dialog dialog = dialogFragment.getDialog();
					finishWithResult(dialog, id_diag);
			}
		}
	}

	// while paused, the message is kept until onResume
	@Override
	public boolean handleMessage(Message m) {
		if (paused) {
			// The message is copied because the Handler may recycle m after handleMessage returns.
			pendingMessage = new Message();
			pendingMessage.copyFrom(m);

		} else {
			showResultDialog(m);
		}

		return true;
	}

	//region onClick*
	public void onClickBack(View view) {
		// Result 9003 is the same code the hardware back key produces through onKeyDown.
		setResult(9003);
		finish();
	}

	public void onClickCharge(View view) {
		int id_diag = checkEdyStatus();

		if (id_diag != 0) {
			NoticeDialogFragment fragment = NoticeDialogFragment.newInstance(
					180,
					id_diag);
			DialogFragment dialog = fragment;

			dialog.show(getFragmentManager(), "EC0100");

		} else {
			// The secure storage is placed in AppState only on the charge path (process type 0).
			// The gift path (type 1) starts the same screen without it.
			AppState.setSecureStorage(new SecureStorage(this));
			Ec0200.startProcess(this, 0, 10001, 1);
		}
	}

	public void onClickEdyDetail(View view) {
		DebugLog.logEnter();

		String s = AppState.getLifecycleManager().getUrl(139);
		Br0100.launch(this, getString(R.string.EC0100_BUTTON_DETAIL), s, true, 10001);
	}

	public void onClickEdyLogo(View view) {
		DebugLog.logEnter();
		AnalyticsTracker.trackEvent(
				this,
				getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
				getString(R.string.GA_ACTION_TAP),
				getString(R.string.GA_LABEL_SITE_EC0100_01));

		String url = AppState.getLifecycleManager().getUrl(70);
		openExternalUrl(url);
	}

	public void onClickGetGift(View view) {
		int id_diag = checkEdyStatus();

		if (id_diag != 0) {
			NoticeDialogFragment fragment = NoticeDialogFragment.newInstance(
					180,
					id_diag);
			DialogFragment dialog = fragment;

			dialog.show(getFragmentManager(), "EC0100");

		} else {
			Ec0200.startProcess(this, 1, 10001, 1);
		}
	}

	public void onClickReload(View view) {
		// Creates a fresh reader on each tap, with this activity as the callback that receives
		// onResult.
		CardReader cardReader = new CardReader(getApplicationContext(), this);
		cardReader.connect();
	}
	//endregion

	//region @Override
	@Override
	public void onCreate(Bundle icicle) {
		DebugLog.logEnter();

		super.onCreate(icicle);

		// When the app state is not ready, this leaves for the home screen before the layout or
		// handler is set up.
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}

		setScreenId("EC0100");
		setContentView(R.layout.ec0100);

		handler = new Handler(this);
	}

	@Override
	public void onDestroy() {
		DebugLog.logEnter();

		// Clears the shared card info so that the next instance reads the card again in onResume.
		AppState.setCardInfo((CardInfo) null);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();

		// The search key is swallowed. The back key goes through onClickBack so that it finishes
		// with 9003.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;

			case KeyEvent.KEYCODE_BACK:
				onClickBack(findViewById(R.id.BUTTON_LEFT));
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.showScreen(
				this,
				getString(R.string.GA_SCREEN_NAME_EC0100));

		// A result that arrived while paused is shown here. It is shown before paused is cleared
		// and before any new read starts.
		if (pendingMessage != null) {
			showResultDialog(pendingMessage);
			pendingMessage = null;
		}

		paused = false;

		// With no card info, a new read is started. Otherwise 0 is posted, which only refreshes
		// the views from the stored info.
		if (AppState.getCardInfo() == null) {
			CardReader cardReader = new CardReader(getApplicationContext(), this);
			cardReader.connect();
		} else {
			handler.sendEmptyMessage(0);
		}
	}
	//endregion
}
