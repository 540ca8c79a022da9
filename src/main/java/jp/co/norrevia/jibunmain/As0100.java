/*
 * Overseas ATM usage screen. onCreate sends the user home if app state is not ready; otherwise it
 * shows the ATM text supplied by the helper. Links map a view id to a site code and an analytics
 * label, then open the external URL. Search opens As0200 with request 131. Back returns result 8,
 * and onActivityResult passes some child results up the stack by finishing.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 海外ATM使い方の表示
 *
 */
public class As0100 extends BaseActivity
{
	private TextView atmsText = null;
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		DebugLog.logEnter(); // debug
		super.onCreate(savedInstanceState);
		// Returning right after openHomeScreen skips the layout and the helper call while state is
		// not ready.
		if(AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		setScreenId("AS0100");
		setContentView(R.layout.as0100);
		atmsText = (TextView)findViewById(R.id.available_ATMs_String);
		
		String atmsString = AppState.getHelper().getAtmsText();
		atmsText.setText(atmsString);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.logEnter(); // calledActivity
		// Only a default branch exists. A request code of 20 or more with a result other than
		// RESULT_CANCELED, 5 or 130 is set as this screen's result, and the screen finishes. For
		// example, request 131 returning 7 finishes with 7, while 131 returning 130 goes to the
		// superclass.
		switch(requestCode) {
		default:
			// 自分以外の下位Activityの指示による、終了
			if(requestCode >= 20 &&
				resultCode != RESULT_CANCELED &&
				resultCode != 5 &&
				resultCode != 130) {

				setResult(resultCode); // 再指示
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean
	onKeyDown(int keycode, KeyEvent event)
	{
		DebugLog.logEnter(); // debug
		boolean res = true;
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るボタン
			onClickBack(findViewById(R.id.BUTTON_RIGHT));
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}

	/**
	 * 戻るボタン押下時
	 */
	public void
	onClickBack(View view)
	{
		DebugLog.logEnter(); // View
		setResult(8);
		finish();
	}

	/**
	 * 空港ATM検索リンク
	 */
	public void
	onClickSearch(View view)
	{
		DebugLog.logEnter(); // View
		// 131 is at least 20, so As0200's results go through the forwarding rule in
		// onActivityResult. The 2 is handed to the helper unchanged.
		startActivityForResultWithPageTran(
				new Intent(getApplicationContext(), As0200.class),
				131,
				2
		);
	}

	/**
	 * 基本リンク
	 */
	public void
	onClickLink(
		View view)
	{
		DebugLog.logEnter(); // view
		int scode;
		int labelId;
		int resourceId = view.getId();
		// Each link id picks a site code for getUrl and a label for analytics; for example, LINK05
		// gives code 13. An unlisted id returns before logging or opening anything.
		switch (resourceId){
		case R.id.AS0100_LINK01:
			scode = 11;
			labelId = R.string.GA_LABEL_SITE_AS0100_01;
			break;
		case R.id.AS0100_LINK02:
			scode = 12;
			labelId = R.string.GA_LABEL_SITE_AS0100_02;
			break;
		case R.id.AS0100_LINK05:
			scode = 13;
			labelId = R.string.GA_LABEL_SITE_AS0100_05;
			break;
		case R.id.AS0100_LINK03:
			scode = 34;
			labelId = R.string.GA_LABEL_SITE_AS0100_03;
			break;
		case R.id.AS0100_LINK04:
			scode = 33;
			labelId = R.string.GA_LABEL_SITE_AS0100_04;
			break;
		default:
			return;
		}
		String name = getString(labelId);
		if (name != null) {
			AnalyticsTracker.trackEvent(this, this.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
					this.getString(R.string.GA_ACTION_TAP), name);
		}
		// The site code picks the URL, with 0 as the second argument for every link.
		String url = AppState.getLifecycleManager().getUrl(scode, 0);
		openExternalUrl(url);
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AS0100));
	}


}
