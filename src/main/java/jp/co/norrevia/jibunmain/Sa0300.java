/*
 * Lets the user choose one of six preset quick-transfer amounts and edit any of them. onCreate
 * reads the six amounts and the selected slot from QuickMoneyStore into memory and shows them on
 * six checkboxes. Edit opens Sa0310 with request 1431, and the amount it returns replaces that
 * slot in memory only. Complete writes the selected slot and all six amounts back to the store and
 * returns 9. Cancel and the back key return 5, so any edits are dropped.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.QuickMoneyStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 即振 登録情報設定画面
 *
 */
public class Sa0300 extends WebViewActivity2 {
	/**
	 * Parallel to amounts and checkBoxIds; all three are indexed 0 to 5 by the views' tags.
	 */
	private CheckBox checkBoxes[];

	private long[] amounts;
	private int    selectedIndex;

	private static final int[] checkBoxIds = {
		R.id.CheckBox00,
		R.id.CheckBox01,
		R.id.CheckBox02,
		R.id.CheckBox03,
		R.id.CheckBox04,
		R.id.CheckBox05
	};

	public static void start(Activity self, int requestCode) {
		startWithTransition(self, requestCode, 2);
	}

	public static void startWithTransition(Activity self, int requestCode, int pageTran) {
		final Intent intent = new Intent(self.getApplicationContext(), Sa0300.class);
		if (self instanceof BaseActivity) {
			((BaseActivity) self).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		} else if (self instanceof BaseCommActivity){
			((BaseCommActivity) self).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		} else {
			intent.putExtra("PageTran", pageTran);
			self.startActivityForResult(intent, requestCode);
			ActivityTransition.overrideEnterTransition(self, pageTran);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}

		setScreenId("Sa0300");
		setContentView(R.layout.sa0300);

		amounts = new long[6];
		checkBoxes = new CheckBox[6];
		for(int i = 0; i < 6; i++) {
			amounts[i] = QuickMoneyStore.getAmount(getApplicationContext(), i);
			checkBoxes[i] = (CheckBox)findViewById(checkBoxIds[i]);
		}
		updateAmountLabels();
		selectedIndex = QuickMoneyStore.getIndex(getApplicationContext());
		// selectedIndex comes straight from the store and is used as an array index, so it must be
		// 0 to 5.
		checkBoxes[selectedIndex].setChecked(true);
	}

	/**
	 * エリアボタンの金額表示を更新
	 */
	private void updateAmountLabels() {
		for(int i = 0; i < amounts.length; i++) {
			checkBoxes[i].setText(getString(R.string.SA0300_YEN, formatMoney(getApplicationContext(), amounts[i])));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		DebugLog.logEnter();

		switch(requestCode) {
		case 1431:
			// Only result 9 carries an index and amount; for any other result, such as 5 from
			// Sa0310's back button, nothing changes.
			if(resultCode != 9) {
				break;
			}
			int index = data.getIntExtra("KEY_INDEX", 0);
			long amount = data.getLongExtra("KEY_MONEY", 0L);
			// Example: index 2 with 30000 changes slot 2 on screen; it is saved only when the user
			// taps complete.
			amounts[index] = amount;
			updateAmountLabels();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 編集ボタンクリック（各エリアアイコン内部にある編集ボタンのイベント）<br>
	 * 即振登録情報設定画面にて登録したいエリアを選択すると
	 * どのエリアを変更しようとしているのかタグを取得する
	 * Tag 0〜5 のエリアを示している。
	 *
	 * @param  view  編集ボタン
	 */
	public void onClickEdit(View view) {
		// The edit button's tag must be a digit string from "0" to "5"; anything else throws or
		// goes out of bounds.
		final int tag = Integer.parseInt((String)view.getTag());
		final long money = amounts[tag];
		final Intent intent = new Intent(getApplicationContext(), Sa0310.class);
		intent.putExtra("KEY_INDEX", tag);
		// The current amount is sent as a String, but Sa0310 returns its amount as a long.
		intent.putExtra("KEY_MONEY", String.valueOf(money));
		startActivityForResult(intent, 1431);
	}

	/**
	 * 完了ボタンクリック
	 * @param view　完了ボタン
	 */
	public void onClickComplete(View view) {

		QuickMoneyStore.setIndex(getApplicationContext(), selectedIndex);
		for(int i = 0; i < amounts.length; i++) {
			QuickMoneyStore.setAmount(getApplicationContext(), i, amounts[i]);
		}
		setResult(9);
		finish();

	}

	/**
	 * エリアチェックボックス処理
	 * @param view Areaタグ
	 */
	public void onClickCheckBox(View view) {
		int tag = Integer.parseInt((String)view.getTag());
		// Works like a radio group: the tapped slot is checked and becomes selectedIndex, and
		// every other slot is unchecked.
		for(int i = 0; i < checkBoxes.length; i++) {
			if(tag == i) {
				// checkBoxes[i]をチェック
				checkBoxes[i].setChecked(true);
				selectedIndex = i;
			} else {
				// checkBoxes[i]のチェックを解除
				checkBoxes[i].setChecked(false);
			}
		}
	}

	/**
	 * キャンセルボタンクリック
	 * @param view キャンセルボタン
	 */
	public void onClickCancel(View view) {
		// Nothing is written to QuickMoneyStore, so amounts edited since onCreate are lost.
		setResult(5);
		finish();
	}

	/*
	 * 戻るキーの処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();

		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickCancel(null);
			break;
		default :
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
