/*
 * Entry screen for one quick-transfer amount, opened by Sa0300 for the slot in KEY_INDEX. The user
 * types an amount, and NarrowDownTextWatcher enables the OK button only for values of at least
 * 1000 that are multiples of 1000. Confirming strips the commas and returns the slot index and the
 * amount as a long with result 9. A non-multiple shows a notice dialog instead, and back returns 5
 * with no data.
 */
package jp.co.norrevia.jibunmain;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupingTextWatcher;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 即振 数値フリーテーブル入力画面
 *
 */
public class Sa0310 extends BaseActivity {

	private int keyIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		setScreenId("Sa0310");
		setContentView(R.layout.sa0310);

		// The soft keyboard opens as soon as the screen appears, since typing is its only input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		final Intent intent = getIntent();
		// The index is not used here; it is sent back unchanged so Sa0300 knows which slot to
		// update.
		keyIndex = intent.getIntExtra("KEY_INDEX", 0);

		EditText editText = (EditText)findViewById(R.id.SA0300_MONEY);
		editText.addTextChangedListener(new NarrowDownTextWatcher(editText));
		View okButton = findViewById(R.id.BUTTON_NARROWDOWN);
		// The button stays disabled until the watcher sees a valid amount.
		okButton.setEnabled(false);
	}

	/**
	 * 戻るボタンがクリックされた
	 * @param view 戻るボタン
	 */
	public void onClickBack(View view) {

		DebugLog.logEnter();
		setResult(5);
		finish();
	}

	/**
	 * 入力金額の確定処理
	 * @param view
	 */
	public void onClickSearch(View view) {

		DebugLog.logEnter();
		EditText editText = (EditText)findViewById(R.id.SA0300_MONEY);
		String sMoney = editText.getText().toString();
		// Example: "12,000" becomes "12000", which parses to 12000.
		String simpleMoney = sMoney.replace(Character.toString(','), "");
		long money = Long.parseLong(simpleMoney);

		// Example: 12500 % 1000 is 500, so the notice dialog is shown; 12000 is returned to the
		// caller.
		if(money % 1000 != 0) {
			// 1000の倍数でない
			NoticeDialogFragment.newInstance(1440, 1442).show(getFragmentManager(), "SA0310");
		} else {
			// This intent only carries the extras back through setResult; it is never started.
			final Intent intent = new Intent(getApplicationContext(), Sa0300.class);
			intent.putExtra("KEY_INDEX", keyIndex);
			intent.putExtra("KEY_MONEY", money);
			setResult(9, intent);
			finish();
		}
	}

	@Override
	public void onDialogCancelled(DialogFragment dialog) {
		NoticeDialogFragment frag = (NoticeDialogFragment)dialog;
		// Dialogs with any other form id go to the base class; form id 1431 clears the input
		// instead.
		if(1431 != frag.getFormId()) {
	        super.onDialogCancelled(dialog);
		} else {
		    frag.getDiagId();
		    EditText editText = (EditText)findViewById(R.id.SA0300_MONEY);
		    editText.setText("");
		}
	}

	@Override
	public void onPositiveClick(DialogFragment dialog) {

		NoticeDialogFragment frag = (NoticeDialogFragment)dialog;
		if(1431 != frag.getFormId()) {
	        super.onPositiveClick(dialog);
		} else {
		    frag.getDiagId();
		    EditText editText = (EditText)findViewById(R.id.SA0300_MONEY);
		    editText.setText("");
		}
	}

	/*
	 * 戻るキーの処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();


		boolean result = true;
		switch(keyCode) {
		// Back behaves like the back button and returns result 5. The search key is consumed and
		// ignored.
		case KeyEvent.KEYCODE_BACK:
			onClickBack(null);
			break;
		case KeyEvent.KEYCODE_SEARCH :
			break;
		default :
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs after the base watcher's own afterTextChanged and then decides whether OK is enabled.
	 */
	class NarrowDownTextWatcher extends GroupingTextWatcher {

		public NarrowDownTextWatcher(EditText et) {
			super(et);
		}
		@Override
		public void afterTextChanged(Editable editable) {
			super.afterTextChanged(editable);

			final int length = editable.length();
			boolean okbutton = false;
			if(length > 0) {
				final String simpleMoney = editable.toString().replace(Character.toString(','), "");
				try {
					final long money = Long.parseLong(simpleMoney);
					// Example: "1,000" enables OK, while "500" and "0" do not. Text that does not
					// parse, such as a number too large for a long, throws here; the error is
					// logged and OK stays disabled.
					okbutton = (money >= 1000 && money % 1000 == 0);
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
			View view = findViewById(R.id.BUTTON_NARROWDOWN);
			view.setEnabled(okbutton);
		}
	}

}
