/*
 * Start screen of the post-first-login account-opening flow. Next logs a tap event and opens
 * Ao1300 for a result. The Back key and the × button both log their own event and end the flow
 * through cancelAndFinish. Every activity result is passed to the superclass unchanged.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * 初回ログイン後口座開設開始
 */
public class Ao1200 extends ApplicationFlowActivity
{
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void
	onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	)
	{
		DebugLog.logEnter(); // debug
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean
	onKeyDown(
			int keyCode,
			KeyEvent event
	)
	{
		DebugLog.logEnter(); // debug

		// Back goes through onClickCancel with a null view, which that method never reads, so the
		// key and the × button log the same item and exit the same way. Search is swallowed, and
		// every other key goes to the superclass.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickCancel(null);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void
	initScreen()
	{
		setScreenId("Ao1200");
		setContentView(R.layout.ao1200);
		requestId = 1;
	}

	@Override
	public void
	onCreate(
			Bundle savedInstanceState
	)
	{
		DebugLog.logEnter(); // debug
		super.onCreate(savedInstanceState);
		initScreen();
	}

	/**
	 *  次画面遷移
	 */
	public void
	onClickNext(
			View view
	)
	{
		// Analytics
		AnalyticsTracker.logSelectContent(
				getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.FIREBASE_AO1200_ITEM_ID_01)
				);
		// 次画面遷移
		openNextScreen();
	}

	private void
	openNextScreen()
	{
		// 1916 is the result code Ao1300 sets when its back button is pressed. That result comes
		// back through onActivityResult above.
		startActivityForResult(new Intent(getApplicationContext(), Ao1300.class), 1916);
		// 画面遷移アニメーション制御
		ActivityTransition.overrideEnterTransition(this,1);
	}


	/*
	 * ×を押下
	 */
	public void
	onClickCancel(
			View view
	)
	{
		DebugLog.logEnter(); // debug
		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1200_ITEM_ID_02)
				);
		cancelAndFinish();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1200));
	}

}
