/*
 * Nationality choice at the start of an application. onCreate marks the card state enabled and
 * stores it in the intent. Foreign nationality sets the residence-card type and opens Ao0500 with
 * request 1904. Japanese nationality clears the card type and shows a confirm dialog, whose "yes"
 * sends an identity-check request with code 8002. A cancelled 8002 result opens Ao1120 with code
 * 1914, and any return from that ends the flow. Hardware Back and Search do nothing here.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.UserSession;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 口座開設開始申し込み
 *
 */
public class Ao1600 extends ApplicationFlowActivity
{
	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		DebugLog.logEnter(); // debug

		super.onCreate(savedInstanceState);
		initScreen();

		CardState state = getAdditionalData();
		// The state is written back under the AO_ADDITIONAL_DATA key once enabled is set. putExtra
		// replaces any earlier value stored under that key.
		state.enabled = true;

		getIntent().putExtra(getString(R.string.AO_ADDITIONAL_DATA), state);
	}

	private void
	initScreen()
	{
		setScreenId("AO1600");
		setContentView(R.layout.ao1600);
		requestId = 0;
	}

	@Override
	public boolean
	onKeyDown(int keycode, KeyEvent event)
	{
		DebugLog.logEnter(); // debug

		boolean res = true;

		// Back and Search fall through to the same empty branch and return true. The hardware Back
		// key therefore cannot leave this screen; the × button is the exit.
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			res = super.onKeyDown(keycode, event);
			break;
		}

		return res;
	}

	/**
	 * 外国籍ボタンタップ
	 * @param view
	 */
	public void
	onClickForeignNationality(
		View view
	)
	{
		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1600_ITEM_ID_01)
				);
		// 在留確認書類を選択
		goToForeignNationality();
	}
	
	/**
	 * 在留確認書類をかざす画面に遷移
	 */
	private void
	goToForeignNationality()
	{
		getAdditionalData().cardType = CardType.RESIDENCE_CARD;
		startActivityForResult(new Intent(getApplicationContext(), Ao0500.class), 1904);
		// 画面遷移アニメーション制御
		ActivityTransition.overrideEnterTransition(this,1);
	}

	// Analytics - ×押下
	public void
	onClickClose(View view)
	{
		DebugLog.logEnter(); // debug
		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1600_ITEM_ID_03)
				);
		showCancelDialog();
	}

	// Analytics - 日本籍をタップ
	public void
	onClickJapanese(View view)
	{
		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1600_ITEM_ID_02)
				);
		// 日本国籍の場合
		// 確認ダイアログへ
		CardState state = getAdditionalData();
		// The Japanese path clears cardType to null, where the foreign path sets RESIDENCE_CARD.
		// The state is stored in the intent again before the dialog opens.
		state.cardType = null;
		getIntent().putExtra(getString(R.string.AO_ADDITIONAL_DATA), state);
		showConfirmDialog();
	}

	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.logEnter(); // debug
		// The codes trace the Japanese path. 8002 returning RESULT_CANCELED opens Ao1120 under
		// 1914, and any result from Ao1120 then reaches cancelAndFinish. Any other request code,
		// 1904 included, goes to the superclass.
		switch(requestCode) {
		case 1914: // Ao1120 からの戻り
			cancelAndFinish();
			break;
		case 8002: // 通信結果
			switch(resultCode) {
			// Result -4 only sets this screen's result to 5; nothing else happens in this branch.
			case -4:
				setResult(5);
				break;
			case RESULT_CANCELED:
				openAo1120Screen();
				break;
			default:
				// Any other code, such as RESULT_OK (-1), shows the generic error message.
				showErrorDialog(getString(R.string.Cm0110_ERROR_MSG));
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}


	private void
	showErrorDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
		.setMessage(message)
		.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener()
		{
			// Does nothing; the AlertDialog closes by itself when the button is tapped.
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		}).show();
	}

	/**
	 * Ao1120 画面へ遷移
	 */
	private void
	openAo1120Screen()
	{
		startActivityForResult(new Intent(getApplicationContext(), Ao1120.class),
				1914);
	}

	public void showConfirmDialog() {
		final Dialog dialog = new Dialog(this);
		// requestFeature has to come before setContentView, or Android throws when the feature is
		// requested.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(
				R.layout.ao0010_5
				);
		//ウィンドウのサイズ
		int width = getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Makes the dialog as wide as the display in pixels. The fully transparent
		// ColorDrawable(0) then lets the layout's own background show.
		lp.width = width; // デバイスの幅をセット
		dialog.getWindow().setAttributes(lp);
		// 背景色をクリア
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		//ボタンのクリックリスナー
		//「いいえ」
		dialog.findViewById(R.id.AO0010_5_TEXT_BUTTON_1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//「はい」
		dialog.findViewById(R.id.AO0010_5_TEXT_BUTTON_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 通信開始
				sendCicRequest();
				// The request is started before the dialog is dismissed. Its outcome arrives in
				// onActivityResult under code 8002.
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes only the dialog and Search is swallowed. Returning false hands every
				// other key to the dialog's normal handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					break;
				case KeyEvent.KEYCODE_SEARCH:
					break;
				default:
					return false;
				}
				return true;
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 身分証検証通信
	 */
	private void
	sendCicRequest()
	{
		final UserSession user = AppState.getDbHandler().getSettings();
		// A null branch user number is sent as an empty string. The application number is passed
		// as returned.
		final String  cic = (user.getBranchUserNo()   != null ? user.getBranchUserNo() : ""); // CIC
		final String ciderAppNo = AccountOpeningStore.getAppNo(getApplicationContext());

		Bundle bundle = new Bundle();
		// Fixed at "1" because this method runs only from the Japanese-nationality confirmation.
		bundle.putString("NATIONALITY_FLG", "1");
		bundle.putString("CIDER_APP_NO",    ciderAppNo);					// CIDER申込番号
		bundle.putString("CIC",             cic);							// CIC

		// 8002 is the request code that onActivityResult switches on.
		startCommActivity(8002, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1600));
	}
}
