/*
 * Runs the deposit amount entry screen that Ec0300 opens. initViews fills the labels from stored
 * user details, card info and the helper's lower limit, and it attaches a GroupingTextWatcher to
 * the amount field. onClickNext removes commas, parses the amount and checks it with
 * validateCharge. A valid amount starts a communication activity under request 1013. An invalid
 * one shows a notice dialog whose id is the error code returned. A 0 result for 1013 opens Ec0500,
 * while the back paths and error dialogs finish the screen with a result code.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.storage.UserDetails;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupingTextWatcher;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
* 入金額入力画面
*
* <pre>
* 入金額入力画面の処理を行う。
* </pre>
*/
public class Ec0400 extends BaseActivity {
	/**
     * 入金額入力項目チェック
     * <pre>
     *   入金額入力項目チェックを行う。
     *   ＜入力チェック＞
     *   1.入金最低金額以上、25,000円以下であること
     *   2.Edy残高に入金額を加算した額が50,000円以下であること
     * </pre>
     * @param charge edy入金額
     * @return 0：チェック正常    0以外：エラーダイアログID
     */
    private int validateCharge(long charge) {
    	/*入金最低金額*/
    	long can_charge = AppState.getHelper().getLimitAsLong();
    	// The lower bound comes from the helper and the upper bound is fixed at 25000, both
    	// inclusive. With a limit of 1000: 999 gives 190, 1000 and 25000 pass, and 25001 gives
    	// 190. An empty field arrives as 0 and fails whenever the limit is above 0.
    	if (charge < can_charge || charge > 25000) {
    		return 190;
    	}
    	/*
    	 *   Edy残高取引限度額の計算の仕方は
    	 *   edy残高+今回のチャージ金額=残高取引限度額           
    	 */
    	/*EDY残高*/
    	CardInfo card = AppState.getCardInfo();
    	// The charge is added to the value of getCardId() from the stored card info, and anything
    	// above 50000 gives 191. For example, 20000 plus 30000 equals 50000 and passes, while
    	// 20000 plus 30001 fails.
    	if(charge + card.getCardId() > 50000){
    		return 191;
    	}
    	// A 0 result means the amount passed; onClickNext uses any nonzero value as the dialog id.
    	return 0;
    }
    /**
     * 画面遷移(Activity呼び出し)：入金額入力画面
     * <pre>
     * 	入金額入力画面の起動を行う。
     * </pre>
     * @param context 呼び出し元のActivity。
     * @param requestCode 読み出し先のActivityから結果を取得する場合のリクエストコード。
     * @param animation 画面遷移アニメーション種類。
     * @see BaseActivity#startActivityForResultWithPageTran
     */
    public static void start(Activity context, int requestCode, int animation) {
    	// As in the other screens, callers that extend BaseActivity or BaseCommActivity get the
    	// animated transition, and other activities are started plainly.
    	Intent intent = new Intent(context.getApplicationContext(), Ec0400.class);
		if (context instanceof BaseActivity)
			((BaseActivity)context).startActivityForResultWithPageTran(intent, requestCode, animation);
		else if (context instanceof BaseCommActivity)
			((BaseCommActivity)context).startActivityForResultWithPageTran(intent, requestCode, animation);
		else
			context.startActivityForResult(intent, requestCode);
	}
    /**
     * 画面項目出力
     * <pre>
     *   預入可能額、EDY残高、edy No.の情報の項目セットを行う。
     * </pre>
     */
    private void initViews() {
    	// Either source may be null. In that case the matching labels keep their layout text,
    	// while the range message is always set.
    	UserDetails details = AppState.getSecureStorage().getUserDetails();
    	CardInfo info = AppState.getCardInfo();
    	TextView charge_view = (TextView)findViewById(R.id.EC0400_DEPOSIT_BALANCE);//預入可能額(円)
    	TextView edy_charge_view = (TextView)findViewById(R.id.EC0400_EDY_BALANCE);//EDY金額(円)
    	TextView value_charge=(TextView)findViewById(R.id.EC0400_MSG2);//メッセージ
    	TextView value_info = (TextView)findViewById(R.id.EC0400_EDY_NO);//Edy No.
    	if(details != null) {
    		charge_view.setText(details.getDecryptedText3());
    	}
    	if(info != null) {
    		edy_charge_view.setText(info.getEncryptedCardId());
    	}
		EditText edt =(EditText)findViewById(R.id.EC0400_CHARGE);//入金額
		// onClickNext removes commas from this field's text before parsing it.
		edt.addTextChangedListener(new GroupingTextWatcher(edt));
    	//入金額の範囲メッセージ
		value_charge.setText(getString(R.string.EC0400_MSG02,AppState.getHelper().getLimitText()));
		if(info != null) {
			value_info.setText(info.getFormattedCardNumber());
		}
	}
    /* (非 Javadoc)
     * @see jp.co.norrevia.jibunmain.BaseActivity#buildDialog(android.app.DialogFragment, android.app.AlertDialog.Builder)
     */
    @Override
   	public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
    	NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
   				);

   		// Both error dialogs, 190 and 191, return null here. Other forms use BaseActivity's
   		// builder.
   		switch (id_form) {
   		case 189:// EC0400 入金額入力

   			switch (id_diag) {
   			case 190:// 入金額範囲外
   				break;
   			case 191:// 金額超上限
   				break;
   			}
   			break;
   		default:
   			return super.buildDialog(fragment, builder);

    	}
   		return null;
    }
    /* (非 Javadoc)
     * @see jp.co.norrevia.jibunmain.BaseActivity#onErrorDialogClick(android.content.DialogInterface, int)
     */
    @Override
	protected void onErrorDialogClick(DialogInterface dialog, int which) {
    	DebugLog.logEnter();
    	
		dialog.dismiss();
    	int resultCode = Activity.RESULT_CANCELED;
		// Same mapping as Ec0300: 80 for POSITIVE or NEGATIVE, 9101 for NEUTRAL. Any other value
		// returns and leaves the screen open.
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
	
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.norrevia.jibunmain.BaseActivity#onDialogCancelled(android.app.DialogFragment)
	 */
	@Override
	public void onDialogCancelled(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
		int id_form = frm.getFormId();
		int id_diag = frm.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
				id_form, id_diag));

		switch (id_form) {
		case 189:// EC0400 入金額入力

			switch (id_diag) {
			case 190:// 入金額範囲外
			case 191: // 金額超上限
				// Only dismisses, so the user stays on this screen to correct the amount.
				frm.dismiss();
				break;
			}
			break;
		default:
			super.onDialogCancelled(fragment);
			break;

		}

	}
	

	/* (非 Javadoc)
	 * @see jp.co.norrevia.jibunmain.BaseActivity#onNegativeClick(android.app.DialogFragment)
	 */
	@Override
	public void onNegativeClick(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
		int id_form = frm.getFormId();
		int id_diag = frm.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
				id_form, id_diag));

		switch (id_form) {
		case 189:// EC0400 入金額入力
			break;
		default:
			super.onNegativeClick(fragment);
			break;

		}

	}
	

	/* (非 Javadoc)
	 * @see jp.co.norrevia.jibunmain.BaseActivity#onPositiveClick(android.app.DialogFragment)
	 */
	@Override
	public void onPositiveClick(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
		int id_form = frm.getFormId();
		int id_diag = frm.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
				id_form, id_diag));

		switch (id_form) {
		case 189:// EC0400 入金額入力

			switch (id_diag) {
			case 190:// 入金額範囲外
			case 191: // 金額超上限
				frm.dismiss();
				break;
			}
			break;
		default:
			super.onPositiveClick(fragment);
			break;

		}

	}
	/* (非 Javadoc)
     * @see android.app.Activity#onActivityResult()
     */
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		// Result 0 opens Ec0500 with request 10001. -4 is ignored. Other codes show an error
		// dialog. Unlike Ec0300, the entered amount is kept when a later screen returns.
		if(requestCode == 1013){
			switch(resultCode)
			{
			case 0:
				Ec0500.start(this,10001,1);
				break;
			case -4:
				break;
			default:
				showErrorDialog(resultCode);
				break;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    /**
     * 戻るボタン
     * <pre>
     * 	EC0400画面の戻るボタン押下のイベントを処理する。
     * </pre>
     * @param view
     */
    public void onClickBack(View view) {
		DebugLog.logEnter();

		int resultCode = 9003;
		setResult(resultCode);
		finish();
	}
	/**
     * 次へボタン
     *<pre>
     * EC0400画面の次へボタン押下のイベントを処理する。
     * </pre>
     * @param view
     */
    public void onClickNext(View view) {
    	long charge = 0;
    	EditText input = (EditText)findViewById(R.id.EC0400_CHARGE);
    	String inputstr=input.getText().toString();
		// An empty field is treated as 0, which validateCharge then rejects through the lower
		// bound.
		if(inputstr == null || inputstr.length() == 0){
			charge = 0;
		}else{
			// Commas are stripped before parsing, so "12,000" becomes 12000. Any remaining
			// non-digit character would make parseLong throw NumberFormatException.
			charge = Long.parseLong(input.getText().toString().replaceAll(",", ""));
		}
		int err_msg_id = validateCharge(charge);
		
		if (err_msg_id==0) {

			Bundle req = new Bundle();
			//入金額
			req.putString("KEY_TRANS_YEN_AMT", String.valueOf(charge));
			
			// The reply comes back under request 1013 to onActivityResult.
			startCommActivity(1013,req);
		} else {
			// The code from validateCharge (190 or 191) is used directly as the dialog id under
			// form 189.
			NoticeDialogFragment.newInstance(
		              189,// EC0400 入金額入力
		              err_msg_id).show(getFragmentManager(), "EC0400");
		}
	}
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate()
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	DebugLog.logEnter();
    	super.onCreate(savedInstanceState);

		// The early return comes before setContentView, so initViews never runs against a missing
		// layout.
		if (AppState.isNotReady()) {
			// アプリの状態が不正の場合は処理を中断して
			// ホーム画面を開く
			openHomeScreen();
			return;
		}
    	
    	setScreenId("EC0400");
        setContentView(R.layout.ec0400);
    	/* 画面項目出力*/
        initViews();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        // The search key is swallowed, and the back key behaves like the back button, returning
        // 9003.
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
    	// Reports this screen's name to the analytics tracker on every resume.
    	AnalyticsTracker.showScreen(this,getString(R.string.GA_SCREEN_NAME_EC0400));//GA対応
    }

}
