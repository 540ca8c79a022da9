/*
 * Base screen for the timeline push flow. It turns the end button, the back key and the results
 * that come back from the timeline category screen into result codes, then finishes. The end
 * button goes through confirmExit, which either shows a NoticeDialogFragment with form 2001 and
 * dialog 84 or finishes at once. That dialog's callbacks come back to buildDialog,
 * onPositiveClick, onNegativeClick and onDialogCancelled, which handle form 2001 here and pass any
 * other form to BaseActivity. Errors for request 13 are shown by showErrorDialog, whose default
 * listeners lead to onDialogButton.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 「PshBaseActivity」は、タイムラインプッシュのベースとなる部品（非フラグメント部品）となります。 <br>
 */
public class PshBaseActivity extends BaseActivity {
	/** trueの間は終了確認を表示しない状態 */
	protected boolean busy = false;

	/**
	 * 終了確認を行います。<br>
	 * 確認できない場合は結果を設定して画面を終了します。<br>
	 *
	 * @see NoticeDialogFragment
	 */
	private void confirmExit() {
		DebugLog.logEnter();

		// With stored user credentials the user is asked to confirm through the notice dialog
		// tagged BASE_PSH, and the answer arrives later in onPositiveClick or onNegativeClick.
		// Without credentials there is nothing to confirm, so result 2 is set and the screen
		// closes at once.
		if (hasUserCredentials() != false) {
			NoticeDialogFragment.newInstance(
					2001, 84)
					.show(getFragmentManager(), "BASE_PSH");
		} else {
			setResult(2);
			finish();
		}
	}

	/**
	 * For form 2001 this returns null rather than a built dialog; every other form is built by
	 * BaseActivity. The cast requires every dialog reaching this callback to be a
	 * NoticeDialogFragment.
	 */
	@Override
	public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {

		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		switch (idForm) {
		case 2001:
			break;
		default:
			return super.buildDialog(dialog, builder);
		}

		return null;
	}

	/**
	 * Reached from the default OK and cancel listeners of showErrorDialog. The dialog is dismissed
	 * in every case. Request 13 always ends with result 2. Any other request ends with result 9301
	 * only when resultCode is -2 or -1; otherwise the screen stays open.
	 */
	protected void onDialogButton(
			DialogInterface dialog, int requestCode, int resultCode) {

		DebugLog.logEnter();

		/* エラーコードごとの分岐処理 */
		dialog.dismiss();
		switch (requestCode) {
		case 13:
			setResult(2);
			finish();
			break;
		default:
			if (resultCode == -2
					|| resultCode == -1) {
				setResult(9301);
				finish();
			}
			break;
		}
	}

	protected void showErrorDialog(final int requestCode, final int resultCode) {
		DebugLog.logEnter();

		String title = getString(R.string.ERROR);
		String message = getString(R.string.Cm0110_ERROR_MSG);
		DialogInterface.OnClickListener click = null;
		DialogInterface.OnCancelListener cancel = null;

		// The title and the generic message are used by default. Codes -3, -2 and -1 take their
		// message from the resource loader's subtitle. Codes -1000 and -1001 get their own message
		// and listeners that only dismiss, so the screen stays open. For -1000 an existing
		// fallbackDialog is shown instead, and nothing is built.
		switch (resultCode) {
		case -3:
		case -2:
		case -1:
			message = AppState.getResourceLoader().getSubtitle();
			break;
		case -1000:
			if (fallbackDialog != null) {
				fallbackDialog.show();
				return;
			}

			message = getString(R.string.MP0230_MESSAGE);
			click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.logEnter();
					dialog.dismiss();
				}
			};
			cancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugLog.logEnter();
					dialog.dismiss();
				}
			};
			break;
		case -1001:
			message = getString(R.string.MP0220_MESSAGE);
			click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.logEnter();
					dialog.dismiss();
				}
			};
			cancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugLog.logEnter();
					dialog.dismiss();
				}
			};
			break;
		default:
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// Only -1000 and -1001 set their own listeners. Every other code routes OK to
		// onDialogButton, so request 13 with -2 ends with result 2.
		if (click != null) {
			builder.setPositiveButton(R.string.OK, click);
		} else {
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.logEnter();
					onDialogButton(dialog, requestCode, resultCode);
				}
			});
		}
		if (cancel != null) {
			builder.setOnCancelListener(cancel);
		} else {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugLog.logEnter();
					onDialogButton(dialog, requestCode, resultCode);
				}
			});
		}
		// Being cancelable lets the back key cancel the alert, which runs the cancel listener
		// chosen above.
		builder.setCancelable(true);
		builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
		builder.show();
	}

	@Override
	public void onDialogCancelled(DialogFragment dialog) {
		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		// Cancelling the form 2001 confirmation only logs it; other forms are left to
		// BaseActivity.
		switch (idForm) {
		case 2001:
			break;
		default:
			super.onDialogCancelled(dialog);
			return;
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog) {
		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		switch (idForm) {
		case 2001:
			break;
		default:
			super.onNegativeClick(dialog);
			return;
		}

		// Declining dialog 84 only logs the close, so the screen stays open.
		switch (idDiag) {
		case 84:
			DebugLog.logInfo(String.format("dialog close"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositiveClick(DialogFragment dialog) {
		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		switch (idForm) {
		case 2001:
			break;
		default:
			super.onPositiveClick(dialog);
			return;
		}

		// Confirming dialog 84 opens the timeline category with request code 13, whose outcome
		// returns to onActivityResult below.
		switch (idDiag) {
		case 84:
			openTimelineCategory(13);
			break;
		default:
			break;
		}
	}
/* 結果受信 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();

		DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d",
				requestCode, resultCode));
		// For request 13, result -3, -2 or -1 shows the error alert and keeps the screen until it
		// is answered. Result 0 ends with result 2. Other codes are ignored. Every other request
		// goes to BaseActivity.
		switch (requestCode) {
		case 13:
			switch (resultCode) {
			case -3:
			case -2:
			case -1:
				showErrorDialog(requestCode, resultCode);
				break;
			case 0:
				// タイムライン（カテゴリ）結果キャンセルの場合
				setResult(2);
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key and onClickBack both end the screen with result 5.
		setResult(5);
		super.onBackPressed();
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();

		setResult(5);
		finish();
	}

	public void onClickEnd(View view) {
		DebugLog.logEnter();

		// While busy is true the end button does nothing.
		if (busy == false) {
			confirmExit();
		}
	}
}
