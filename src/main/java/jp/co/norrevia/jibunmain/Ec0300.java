/*
 * Runs a PIN entry screen: the user types a password, and onClickOk checks its length and then
 * either starts a batch of three communication actions carrying it or shows notice dialog 188
 * under form 187. The input field drops any chunk that is not printable ASCII, clears itself on
 * tap, and hides the soft keyboard on Enter or once 16 characters are typed. Results come back
 * through onActivityResult. A 0 result for request code 900 opens Ec0400 under request 10001, and
 * the field is emptied when that screen returns. The back button, the back key and error dialogs
 * end the screen by calling setResult and finish.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Screen activity whose dialog callbacks act only on form 187 and pass every other form up to
 * BaseActivity.
 */
public class Ec0300 extends BaseActivity {
	/**
	 * onCreate obtains this service, and the text watcher and key listener use it to hide the
	 * keyboard.
	 */
	private InputMethodManager mInputMethodManager;
    /**
     * The PIN field, looked up once in onCreate; other methods still look up the same view id
     * again with findViewById.
     */
    private EditText mInput;
    /**
     * 画面遷移(Activity呼び出し)：暗証番号入力画面
     * <pre>
     * 	暗証番号入力画面の起動を行う。
     * </pre>
     * @param context 呼び出し元のActivity。
     * @param requestCode 読み出し先のActivityから結果を取得する場合のリクエストコード。
     * @param animation 画面遷移アニメーション種類。
     * @see BaseActivity#startActivityForResultWithPageTran
     */
    public static void start(Activity context, int requestCode, int animation) {
    	// The launcher is picked by the caller's type: BaseActivity and BaseCommActivity callers
    	// go through startActivityForResultWithPageTran with the animation, and any other Activity
    	// uses plain startActivityForResult, which ignores the animation argument.
    	Intent intent = new Intent(context.getApplicationContext(), Ec0300.class);
		if (context instanceof BaseActivity)
			((BaseActivity)context).startActivityForResultWithPageTran(intent, requestCode, animation);
		else if (context instanceof BaseCommActivity)
			((BaseCommActivity)context).startActivityForResultWithPageTran(intent, requestCode, animation);
		else
			context.startActivityForResult(intent, requestCode);
	}

	/**
     * ダイアログ閉じる
     * <pre>
     *  ダイアログ「閉じる」押下後のダイアログクローズ処理を行う。
     * </pre>
     *
     * @param dialogInterface ダイアログ
     * @param buttonId 　ダイアログID
     */
    private void dismissAndClose(DialogInterface dialogInterface, int buttonId) {
    	 // Only dismisses, so the screen stays open and the user can correct the PIN and press OK
    	 // again.
    	 dialogInterface.dismiss();
    }
    /**
     * 入力規則
     * <pre>
     *    暗証番号の入力規則のチェックを行う。
     *    ＜入力チェック＞
     *    ・6～16桁以内
     * </pre>
     * @param password 暗証番号
     * @return true：暗証番号が規則に基づく、 false：暗証番号が規則に基づかない
     */
    private boolean isValidPassword(String password) {
    	DebugLog.logEnter();

    	int len = password.length();
    	// Both bounds are inclusive: 6 and 16 characters pass, while 5 and 17 fail. An empty field
    	// has length 0 and fails.
    	return 6 <= len && len <= 16;
    }
    /**
     * 暗証番号取得
     * <pre>
     * 暗証番号入力フィールドにより、暗証番号を取得する。
     * </pre>
     *
     * @return 暗証番号
     */
    private String getPasswordInput() {
    	DebugLog.logEnter();
    	
    	// Reads the same view that onCreate stored in mInput, so the text has already passed the
    	// ASCII filter.
    	EditText input = (EditText) findViewById(R.id.EditText01);
    	return input.getText().toString();
	}
    @Override
	public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
    	// The cast assumes every dialog fragment routed here is a NoticeDialogFragment; any other
    	// type would throw ClassCastException.
    	NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);

		// For form 187 no dialog is built here and null is returned. Every other form id goes to
		// BaseActivity's builder.
		switch (id_form) {
		case 187:// EC0300 暗証番号
			switch (id_diag) {
			case 188:// 不正暗証番号
				break;
			}
			break;

		default:
			return super.buildDialog(fragment, builder);

		}
		return null;

	}
    @Override
	protected void onErrorDialogClick(DialogInterface dialog, int which) {
    	DebugLog.logEnter();
    	
		dialog.dismiss();
    	int resultCode = Activity.RESULT_CANCELED;
		// POSITIVE and NEGATIVE both give 80, and NEUTRAL gives 9101. Any other button value
		// returns early, which leaves the dialog dismissed and the screen open without a result.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
	    case DialogInterface.BUTTON_NEGATIVE:	
			resultCode = 80;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			resultCode = 9101;
			break;
		
		default:
			return;
		}
        setResult(resultCode);
        finish();
	}
    @Override
	public void onDialogCancelled(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);



		// Cancelling dialog 188 just dismisses it. Other dialog ids under form 187 fall through
		// and do nothing.
		switch (id_form) {
		case 187:// EC0300 暗証番号
			switch (id_diag) {
			case 188:// 不正暗証番号
				dismissAndClose(fragment.getDialog(), id_diag);
				break;
			}
			break;

		default:
			super.onDialogCancelled(fragment);
			break;

		}

	}
    @Override
	public void onNegativeClick(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);



		// A negative click on any form 187 dialog is ignored rather than passed to BaseActivity.
		switch (id_form) {
		case 187:// EC0300 暗証番号
			break;

		default:
			super.onNegativeClick(fragment);
			break;

		}

	}
    @Override
	public void onPositiveClick(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);



		switch (id_form) {
		case 187:// EC0300 暗証番号
			switch (id_diag) {
			case 188:// 不正暗証番号
				dismissAndClose(fragment.getDialog(), id_diag);
				break;

			}
			break;

		default:
			super.onPositiveClick(fragment);
			break;

		}

	}
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		// Result 0 opens Ec0400 with request 10001 and animation 1. Result -4 is ignored. Any
		// other code goes to showErrorDialog, whose buttons come back through onErrorDialogClick.
		if (requestCode == 900) {// Comm画面
			switch (resultCode) {
			case 0:
				Ec0400.start(this, 10001, 1);
			break;
			case -4:
			break;
			default:
				showErrorDialog(resultCode);
				break;
			}
		} else {
			// When Ec0400 returns, the entered PIN is wiped whatever its result code, and
			// BaseActivity still sees the result.
			if (requestCode == 10001) {
				EditText input = (EditText) findViewById(R.id.EditText01);
				input.setText("");
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
    }
    /**
     * 戻るボタン
     * <pre>
     * 	EC0300画面の戻るボタン押下のイベントを処理する。
     * </pre>
     */
    public void onClickBack(View view) {
		DebugLog.logEnter();

		// The back button and the back key (via onKeyDown) both return 9003 to the caller.
		int resultCode = 9003;
		setResult(resultCode);
		finish();
	}
    /**
     * OKボタン
     * <pre>
     * 	EC0300画面のOKボタン押下のイベントを処理する。
     * </pre>
     * @param view
     */
    public void onClickOk(final View view) {
    	String password = getPasswordInput();
        if (isValidPassword(password)) {
        	// The three action ids are added in a fixed order and passed to startBatchComm
        	// together with the password bundle.
        	List<Integer> act_list_ 
        		= new ArrayList<Integer>();
        	act_list_.add(1010);
        	act_list_.add(1011);
        	act_list_.add(1012);
        	
	    	Bundle req = new Bundle();
			//設定暗証番号
			req.putString("KEY_IB_PASSWORD", password);
			startBatchComm(act_list_,req,false);
        } else {
        	// The dialog is shown under the tag "EC0300". Its OK and cancel actions come back to
        	// onPositiveClick and onDialogCancelled, which only dismiss it.
        	NoticeDialogFragment.newInstance(
			              187,// EC0300 暗証番号
			              188// 不正暗証番号
			              ).show(getFragmentManager(), "EC0300");
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate()
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	DebugLog.logEnter();
    	super.onCreate(savedInstanceState);

		// The check runs before setContentView, and the early return keeps the listener setup
		// below from looking up views in a layout that was never set.
		if (AppState.isNotReady()) {
			// アプリの状態が不正の場合は処理を中断して
			// ホーム画面を開く
			openHomeScreen();
			return;
		}
    	
    	setScreenId("EC0300");
        setContentView(R.layout.ec0300);
        //画面遷移(ページ)
    	setPageTran(1);
    	//ソフトキーボードを常に隠す
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //1.入力フィールド表示設定
    	mInput = (EditText) findViewById(R.id.EditText01);
        //2.入力文字制限(ASCII印字可能文字のみ)
    	InputFilter[] filters = {
    			new InputFilter() {
                	public CharSequence filter(CharSequence source, int start,
                            int end, Spanned dest, int dstart, int dend) {
                    	// The regex must match the whole inserted chunk, so a paste such as "ab1"
                    	// is kept, but a chunk containing any character outside space..tilde is
                    	// dropped entirely rather than filtered character by character.
                    	if (source.toString().matches("^[\\u0020-\\u007E]+$")) {
                    		return source;
                    	} else {
                    		return "";
                    	}
                   }

                }
    	};
    	mInput.setFilters(filters);
    	//タップで入力内容をクリア
    	mInput.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap on a non-empty field empties it, so the PIN has to be retyped from
				// scratch.
				EditText input = (EditText)findViewById(R.id.EditText01);
				if(input.getText().toString().length()>0){
					input.setText("");
				}
			}});
    	
    	//3.16桁入力でキーボードを閉じる
    	mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				EditText input = (EditText)findViewById(R.id.EditText01);
	            // The keyboard is hidden only when the length is exactly 16, the upper bound that
	            // isValidPassword accepts.
	            if(input.getText().toString().length() == 16) {
					// mInputMethodManager is assigned later in onCreate, after this watcher is
					// registered.
					mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
				}

			}});
    	//4.パスワードの入力エリアでEnterの入力にkeyboard消え
    	mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	mInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v,int keyCode, KeyEvent event) {
				// Only the key-down of Enter is consumed and hides the keyboard; its key-up and
				// all other keys return false so the field handles them normally.
				if((event.getAction()==KeyEvent.ACTION_DOWN)){
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_ENTER:
							mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
					return true;
					default:
						return false;}
			}
				return false;
			}});

    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        // The search key is swallowed by returning true. The back key is redirected to onClickBack
        // so it gives the same 9003 result, and all other keys go to the default handling.
        switch (keyCode) {
        	case KeyEvent.KEYCODE_SEARCH:{
             	break;
        	}
        	case KeyEvent.KEYCODE_BACK:{
        		onClickBack(findViewById(R.id.BUTTON_LEFT));
                break;
        	}
            default:{
                result = super.onKeyDown(keyCode, event);
                break;
            }
       }
       return result;
   }
  /**
   * GA対応
   * 画面表示をトラッキングする。
   */
    @Override
    public void onResume() {
    	super.onResume();
    	// Reports the screen name to the analytics tracker on every resume, not just on first
    	// display.
    	AnalyticsTracker.showScreen(this,getString(R.string.GA_SCREEN_NAME_EC0300));//GA対応
    }

  
}
