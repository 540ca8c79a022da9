/*
 * Base screen for the timeline category flow. The end button asks for confirmation through a
 * notice dialog with form 2002. Results of request 13 (timeline category) and request 511 (Ta0100
 * started for result) decide the code this activity finishes with. Error alerts and dialogs 155,
 * 503 and 504 of form 2002 funnel into onDialogButton. That method resets the file cache count,
 * dismisses the dialog and picks a result from the request and result codes. It finishes in every
 * case except request 1501 or 1601 with result -3. Back and the back button end with 9003.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 「TaBaseActivity」は、タイムラインカテゴリのベースとなる部品（非フラグメント部品）となります。 <br>
 */
public class TaBaseActivity extends BaseActivity {

	/**
	 * 終了確認を行います。<br>
	 * 確認できない場合は結果を設定して画面を終了します。<br>
	 *
	 * @see NoticeDialogFragment
	 */
	private void confirmExit() {
		DebugLog.logEnter();

		// With credentials, the BASE_TA notice dialog asks for confirmation and its answer comes
		// to the click handlers below. Without credentials the screen finishes with result 2.
		if (hasUserCredentials() != false) {
			NoticeDialogFragment.newInstance(
					2002, 84)
					.show(getFragmentManager(), "BASE_TA");
		} else {
			setResult(2);
			finish();
		}
	}

	/**
	 * Form 2002 yields null here; every other form is built by BaseActivity.
	 */
	@Override
	public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {

		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		switch (idForm) {
		case 2002:
			break;
		default:
			return super.buildDialog(dialog, builder);
		}

		return null;
	}

	protected void onDialogButton(
			DialogInterface dialog, int requestCode, int resultCode) {

		DebugLog.logEnter();

		/* フラグクリア */
		AppState.getFileCache().setCount(0);

		/* エラーコードごとの分岐処理 */
		dialog.dismiss();
		// Request 13 or 155 gives result 2. Otherwise, result -3 gives 9501 for request 1301. For
		// request 1401 it gives 9003 when the cached label is TA0100, and 9501 otherwise. For
		// request 1501 or 1601 it returns without finishing. Result -2 gives 9501 only for request
		// 1501 or 1601 whose label equals timelineActivityName, and 9401 otherwise. Result -1
		// gives 80. For example, request 1401 with -3 and label LO0100 finishes with 9501.
		switch (requestCode) {
		case 13:
		case 155:
			setResult(2);
			break;
		default:
			switch (resultCode) {
			case -3:
				switch (requestCode) {
				case 1301:
					setResult(9501);
					break;
				case 1401:
					if (AppState.getFileCache().getLabel().equals("TA0100")) {
						setResult(9003);
					} else {
						setResult(9501);
					}
					break;
				case 1501:
				case 1601:
					return;
				default:
					break;
				}
				break;
			case -2:
				if ((requestCode == 1501 || requestCode == 1601)
						&& AppState.getFileCache().getLabel().equals(timelineActivityName)) {
					setResult(9501);
				} else {
					setResult(9401);
				}
				break;
			case -1:
				setResult(80);
				break;
			default:
				break;
			}
			break;
		}
		finish();
	}

	protected void showErrorDialog(final int requestCode, final int resultCode) {

		DebugLog.logEnter();

		String title = getString(R.string.ERROR);
		String message = getString(R.string.Cm0110_ERROR_MSG);

		// Every code routes both OK and cancel to onDialogButton, so the alert always ends through
		// that decision.
		switch (resultCode) {
		case -3:
		case -2:
		case -1:
			message = AppState.getResourceLoader().getSubtitle();
			break;
		default:
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DebugLog.logEnter();
				onDialogButton(dialog, requestCode, resultCode);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DebugLog.logEnter();
				onDialogButton(dialog, requestCode, resultCode);
			}
		});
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

		switch (idForm) {
		case 2002:
			break;
		default:
			super.onDialogCancelled(dialog);
			return;
		}

		// Cancelling 155, 503 or 504 runs onDialogButton with the dialog id as request and result
		// 0. Request 155 then finishes with 2, while 503 and 504 finish without a new result.
		// Dialog 511 ends with 9003.
		switch (idDiag) {
		case 155:
		case 503:
		case 504:
			onDialogButton(
					dialog.getDialog(), idDiag, 0);
			break;
		case 511:
			setResult(9003);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog) {
		NoticeDialogFragment noticeDialog = (NoticeDialogFragment) dialog;

		int idForm = noticeDialog.getFormId();
		int idDiag = noticeDialog.getDiagId();
		DebugLog.logInfoFormat(String.format("id_form:%d,id_diag:%d", Integer.valueOf(idForm), Integer.valueOf(idDiag)), new Object[0]);

		switch (idForm) {
		case 2002:
			break;
		default:
			super.onNegativeClick(dialog);
			return;
		}

		switch (idDiag) {
		case 511:
			// When the cached label is LO0100 and St0100.getLaunchFrom() is not 0, Lo0110 is
			// marked agreed before finishing with 9003.
			if (AppState.getFileCache().getLabel().equals("LO0100")
					&& St0100.getLaunchFrom() != 0) {
				Lo0110.setAgreed(true);
			}
			setResult(9003);
			finish();
			break;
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
		case 2002:
			break;
		default:
			super.onPositiveClick(dialog);
			return;
		}

		// Ids 155, 503 and 504 break out to onDialogButton below, just as cancelling does. Id 511
		// starts Ta0100 with PageTran 2 for request 511, and its result comes back to
		// onActivityResult. Id 84 opens the timeline category. Other ids do nothing.
		switch (idDiag) {
		case 155:
		case 503:
		case 504:
			break;
		case 511:
			Intent logoutIntent = new Intent(getApplicationContext(), Ta0100.class);
			logoutIntent.putExtra("PageTran", 2);
			startActivityForResult(logoutIntent, 511);
			ActivityTransition.overrideEnterTransition(this, 2);
			return;
		case 84:
			openTimelineCategory(13);
			return;
		default:
			return;
		}
		onDialogButton(dialog.getDialog(), idDiag, 0);
	}
/* 結果受信 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();

		DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d",
				requestCode, resultCode));
		switch (requestCode) {
		case 13:
			switch (resultCode) {
			case -3:
			case -2:
			case -1:
				/* タイムライン処理異常の場合 */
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
		// Request 511 passes 5, 80 or 9001 straight through as this activity's result and
		// finishes. Result 9003 shows the notice dialog with form 500 and dialog 511. Any other
		// code goes to BaseActivity.
		case 511:
			switch (resultCode) {
			case 5:
			case 80:
			case 9001:
				setResult(resultCode);
				finish();
				break;
			case 9003:
				NoticeDialogFragment.newInstance(
						500, 511).show(
								getFragmentManager(), "TA0000");
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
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
		// The back key and onClickBack both finish with 9003.
		setResult(9003);
		super.onBackPressed();
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();

		setResult(9003);
		finish();
	}

	public void onClickEnd(View view) {
		DebugLog.logEnter();

		// There is no busy guard, so each press reaches confirmExit.
		confirmExit();
	}
}
