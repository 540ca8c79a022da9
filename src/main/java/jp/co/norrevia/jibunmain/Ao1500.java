/*
 * Identity-document chooser. The licence, My Number and residence-card buttons share one listener.
 * It logs the tap, writes the matching CardType into the additional data and starts Ao0500. Back,
 * by key or button, finishes with an exit animation, and × opens the cancel dialog.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * 本人確認書類
 *
 */
public class Ao1500 extends ApplicationFlowActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenId("Ao1500");

		setContentView(R.layout.ao1500);
		requestId = 0;

		// One listener instance serves all three buttons and tells them apart by view id.
		CardButtonListener listener = new CardButtonListener();
		findViewById(R.id.AO1500_LICENCE_BUTTON).
			setOnClickListener(listener);
		findViewById(R.id.AO1500_MY_NUMNBER_BUTTON).
			setOnClickListener(listener);
		findViewById(R.id.AO1500_REIDENCE_CARD_BUTTON).
			setOnClickListener(listener);

	}

	public void
	onClickBack(View view)
	{	DebugLog.logEnter(); // debug

		// Analytics - ＜戻る＞ボタン押下
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1500_ITEM_ID_04)
				);

		// No setResult call here, so the caller receives Android's default RESULT_CANCELED unless
		// a result was set earlier.
		finish();
		// 画面遷移アニメーション制御
		ActivityTransition.overrideExitTransition(this,1);
	}

	// Analytics - ×押下
	public void
	onClickClose(
			View view
	)
	{
		DebugLog.logEnter(); // debug

		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1500_ITEM_ID_05)
				);

		// 投了ダイアログを表示
		showCancelDialog();
	}
	/**
	 * リスナー
	 *
	 */
	class CardButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An id outside the three cases does nothing, so no screen opens.
			switch (v.getId()) {
			case R.id.AO1500_LICENCE_BUTTON:
				// Analytics
				AnalyticsTracker.logSelectContent(
						getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
						getString(R.string.FIREBASE_AO1500_ITEM_ID_01)
						);
				openCardScreen(CardType.LICENCE);
				break;
			case R.id.AO1500_MY_NUMNBER_BUTTON:
				// Analytics
				AnalyticsTracker.logSelectContent(
						getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
						getString(R.string.FIREBASE_AO1500_ITEM_ID_02)
						);
				openCardScreen(CardType.MY_NUMBER_CARD);
				break;
			case R.id.AO1500_REIDENCE_CARD_BUTTON:
				// Analytics
				AnalyticsTracker.logSelectContent(
						getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
						getString(R.string.FIREBASE_AO1500_ITEM_ID_03)
						);
				openCardScreen(CardType.RESIDENCE_CARD);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		DebugLog.logEnter(); // debug

		// Starts true so Back is reported as handled. Other keys, Search included, return the
		// superclass's answer.
		boolean res = true;

		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			onClickBack(null);
			break;
		default:
			res = super.onKeyDown(keycode, event);
			break;
		}

		return res;
	}

	/**
	 * 選択した本人確認書類の画面へ
	 */
	private void
	openCardScreen(CardType type)
	{
		// The card type is stored before Ao0500 starts. startActivity is used without a request
		// code, so no result comes back to this screen.
		getAdditionalData().cardType = type;
		startActivity(new Intent(getApplicationContext(), Ao0500.class));
		// 画面遷移アニメーション制御
		ActivityTransition.overrideEnterTransition(this,1);
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1500));
	}
}
