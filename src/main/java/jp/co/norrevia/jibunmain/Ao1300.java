/*
 * Consent screen shown before account opening. onCreate builds the layout, then setupViews clears
 * both checkboxes, disables Next and wires the two document links. The second checkbox stays
 * disabled until its link has been opened, and every checkbox tap re-checks whether Next can be
 * enabled. Back finishes with result 1916, the request code Ao1200 used to open this screen. Next
 * sets the static Ao1110.openSecuritiesAccount flag and then ends the flow, as × does.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 初回ログイン後口座開設 導入部（再掲・本人確認区分別注意事項）
 */
public class Ao1300 extends ApplicationFlowActivity
{
	/* (非 Javadoc)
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
		// Back reuses onClickBack, so it logs the same item and returns 1916 like the on-screen
		// back button.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickBack(null);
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
		setScreenId("Ao1300");
		setContentView(R.layout.ao1300);
		requestId = 1;
		// setupViews must run after setContentView because every view it uses is looked up by id.
		setupViews();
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

	/*
	 * チェックボックス配列
	 */
	private List<CheckBox> checkBoxes = null;

	private void
	loadCheckBoxes()
	{
		// A fresh list is built on each call, so calling resetCheckBoxes again never adds
		// duplicate entries.
		checkBoxes = new ArrayList<CheckBox>();
		CheckBox checkBox1 = (CheckBox)findViewById(R.id.AO1300_ITEM_CHECKBOX_1);
		CheckBox checkBox2 = (CheckBox)findViewById(R.id.AO1300_ITEM_CHECKBOX_2);
		checkBoxes.add(checkBox1);
		checkBoxes.add(checkBox2);
	}

	/*
	 * チェックボックス類をリセット
	 */
	private void
	resetCheckBoxes()
	{
		loadCheckBoxes();
		for(CheckBox checkBox : checkBoxes) {
			checkBox.setChecked(false);
		}
		// 2つ目のチェックボックスはリンクを開くまで無効
		checkBoxes.get(1).setEnabled(false);
	}
	/*
	 * 次画面へ遷移ボタン
	 */
	private Button nextButton = null;
	/*
	 * 次画面へ遷移ボタンリセット
	 */
	private void
	initNextButton()
	{
		// Next starts disabled, and only onClickCheckBox turns it on again.
		nextButton = (Button)findViewById(R.id.AO1300_NEXT);
		nextButton.setEnabled(false);
	}
	/*
	 * リンクタップ
	 */
	private void
	setLinkClickListeners()
	{
		//口座開設規約
		((TextView)findViewById(R.id.AO1300_TEXT_LINK_1))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void
			onClick(
					View v
			)
			{
				// The number passed to selectPage chooses which document URL opens. Unlike the
				// second link, this one leaves both checkboxes as they are.
				String url = AppState.getLifecycleManager().selectPage(
						218
						);
				String title = getString(R.string.AO1300_WEBVIEW_TITLE_ACCOUNT_TRANSFER_TERM);
				// Analytics
				AnalyticsTracker.logSelectContent(
						getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
						getString(R.string.FIREBASE_AO1300_ITEM_ID_04)
						);
				openLink(url, title, true);
			}
		});
		//個人情報の取り扱いと第三者提供
		((TextView)findViewById(R.id.AO1300_TEXT_LINK_2))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void
			onClick(
					View v
			)
			{
				String url = AppState.getLifecycleManager().selectPage(
						219
				);
				String title = getString(R.string.AO1300_WEBVIEW_TITLE_PERSONAL_DATA_PROVID_THIRD_PERSON);
				// Analytics
				AnalyticsTracker.logSelectContent(
						getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
						getString(R.string.FIREBASE_AO1300_ITEM_ID_06)
						);
				// After the document opens, the second checkbox becomes tappable. It is not
				// checked for the user, so Next still waits for a tap on it. Only resetCheckBoxes
				// disables it again.
				openLink(url, title, true);
				// チェックボックス有効にする
				checkBoxes.get(1).setEnabled(true);
			}
		});
	}
	/*
	 * 画面表記初期化
	 */
	private void
	setupViews()
	{
		// チェックボックス類リセット
		resetCheckBoxes();
		// 次画面遷移ボタン初期化
		initNextButton();
		// リンククリックリスナ設定
		setLinkClickListeners();
	}
	/*
	 * チェックボックス類が全てチェックしたかを判定する
	 */
	private boolean
	allCheckBoxesChecked()
	{
		// Returns true only when every box in the list is checked. For example, states (true,
		// false) return false at the second box, so Next stays disabled.
		for(CheckBox checkBox: checkBoxes){
			if(!checkBox.isChecked()) {
				return false;
			}
		}
		return true;
	}

	/*
	 * 結果を設定して画面を閉じる
	 */
	private void
	finishWithResult()
	{
		// 1916 matches the request code Ao1200 passed to startActivityForResult.
		setResult(1916);
		finish();
		// 画面遷移アニメーション制御
		ActivityTransition.overrideExitTransition(this,1);
	}
	/*
	 * 戻るボタン押下
	 */
	public void
	onClickBack(View view)
	{
		DebugLog.logEnter(); // debug
		// Analytics
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1300_ITEM_ID_02)
				);
		finishWithResult();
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
				this.getString(R.string.FIREBASE_AO1300_ITEM_ID_03)
				);
		cancelAndFinish();
	}
	/*
	 * チェックボックスの選択を変更する
	 */
	public void
	onClickCheckBox(
			View view
	)
	{
		// A null view leaves the Next button in its current state.
		if(view == null) {
			return;
		}
		int viewId = view.getId();
		// The switch only chooses the analytics item. Any other id still reaches the Next-button
		// update below.
		switch(viewId) {
		case R.id.AO1300_ITEM_CHECKBOX_1:
			//  Analytics
			AnalyticsTracker.logSelectContent(
					this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
					this.getString(R.string.FIREBASE_AO1300_ITEM_ID_05)
					);
			break;
		case R.id.AO1300_ITEM_CHECKBOX_2:
			//  Analytics
			AnalyticsTracker.logSelectContent(
					this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
					this.getString(R.string.FIREBASE_AO1300_ITEM_ID_07)
					);
			break;

		default:
			break;
		}
		// 次画面遷移ボタン有効変更
		nextButton.setEnabled(allCheckBoxesChecked());
	}
	/*
	 * 次へボタン押下
	 */
	public void
	onClickNext(
			View view
	)
	{
		DebugLog.logEnter(); // debug
		// Analytics - 次へボタン
		AnalyticsTracker.logSelectContent(
				this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				this.getString(R.string.FIREBASE_AO1300_ITEM_ID_01)
				);
		// The static flag is set before cancelAndFinish runs, so it is already in place while the
		// flow ends.
		Ao1110.openSecuritiesAccount = true;
		cancelAndFinish();
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1300));
	}

}
