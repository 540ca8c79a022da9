/*
 * Shows the deposit confirmation screen. initViews fills the available amount, the current card
 * balance, the charge amount and the total after charging from AppState's secure fields and card
 * info. The charge button clears two stored records and opens a timeline category under request
 * 1014. A 0 result for that request clears the card info, logs an analytics event and tries to
 * open an external URL. It finishes with 9101 on success, or shows notice dialog 185 when the URL
 * cannot be opened. Closing that dialog also finishes with 9101.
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
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.storage.SecureFields;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.response.FormatUtil;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Dialog callbacks act only on form 192 and pass other forms up to BaseActivity.
 */
public class Ec0500 extends BaseActivity {

	/**
     * 画面遷移(Activity呼び出し)：Edy入金確認画面
     * <pre>
     * 	Edy入金確認画面の起動を行う。
     * </pre>
     * @param context 呼び出し元のActivity。
     * @param requestCode 読み出し先のActivityから結果を取得する場合のリクエストコード。
     * @param animation 画面遷移アニメーション種類。
     * @see BaseActivity#startActivityForResultWithPageTran
     */
    public static void start(Activity context, int requestCode, int animation) {
    	Intent intent = new Intent(context.getApplicationContext(), Ec0500.class);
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
     *  ダイアログ「閉じる」押下後のダイアログクローズ処理を行い、画面を終了する。
     * </pre>
     *
     * @param dialogInterface ダイアログ
     * @param buttonId 　ダイアログID
     */
    private void dismissAndClose(DialogInterface dialogInterface, int buttonId) {
        // Unlike the Ec0300 version, this also ends the screen with result 9101 after dismissing
        // the dialog.
        dialogInterface.dismiss();
        setResult(9101);
        finish();
    }
    /**
     * 画面項目出力
     * <pre>
     *   残高、Edy残高、チャージ金額、チャージ後のEdy残高を設定する。
     * </pre>
     * 
     */
    private void initViews() {
		
    	TextView balance_view = (TextView)findViewById(R.id.EC0500_BALANCE);
    	TextView balance_edy_view = (TextView)findViewById(R.id.EC0500_EDY_BALANCE);
    	TextView input_edy_view = (TextView)findViewById(R.id.EC0500_CHARGE);
    	TextView after_balance_edy_view = (TextView)findViewById(R.id.EC0500_EDY_BALANCE_AFTER_CHARGE);
    	SecureFields fields = AppState.getSecureStorage().getSecureFields();
    	CardInfo info = AppState.getCardInfo();
    	balance_view.setText(fields.getDecryptedCipherValue());//余力
    	balance_edy_view.setText(info.getEncryptedCardId());//EDY残高（円）
    	input_edy_view.setText(fields.getDecryptedCipherId());//チャージ金額（円）
    	// The total is the card's getCardId() value cast to int plus getCipherId() parsed as an
    	// int. For example, 12000 and 3000 give "15000", which formatNumber then formats. Both
    	// fields and info are used without null checks, and getCipherId() must hold plain digits
    	// or parseInt throws.
    	String after_total = String.valueOf((int)info.getCardId() + Integer.parseInt(fields.getCipherId()));
    	after_balance_edy_view.setText(FormatUtil.formatNumber(after_total));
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

   		// No dialog is built for form 192; null is returned and other forms use BaseActivity's
   		// builder.
   		switch (id_form) {
   		case 192:// EC0500 Edy入金確認画面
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
		// POSITIVE and NEGATIVE give 80. NEUTRAL, and also a which value of -5, give 9101.
		// Anything else returns without finishing.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
	    case DialogInterface.BUTTON_NEGATIVE:	
			resultCode = 80;
			break;
		case -5:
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
		case 192:// EC0500 Edy入金確認画面

			switch (id_diag) {
			// Only dialog 185, shown when the external URL fails, closes the screen; other ids
			// under form 192 do nothing.
			case 185:
				dismissAndClose(
						fragment.getDialog(), 
						id_diag
					);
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
		case 192:// EC0500 Edy入金確認画面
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
		case 192:// EC0500 Edy入金確認画面

			switch (id_diag) {
			case 185:
				dismissAndClose(
						fragment.getDialog(), 
						id_diag
					);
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
		// Unlike Ec0400, -4 is not special-cased, so every nonzero result reaches showErrorDialog.
		if(requestCode == 1014){
			switch(resultCode)
			{
			case 0:
				// Card info is cleared before the URL is tried, so it is null on both the success
				// path and the dialog path.
				AppState.setCardInfo((CardInfo) null);
				AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION)
						,getString(R.string.GA_ACTION_TAP)
						,getString(R.string.GA_LABEL_SITE_EDYDETAIL_01));
				// 外部サイトへ遷移できない場合はダイアログを表示する
				if(! openExternalUrl(AppState.getLifecycleManager()
						.getUrl(68))){
					// When the URL cannot be opened the screen stays up. The dialog's OK or cancel
					// then finishes it through dismissAndClose.
					NoticeDialogFragment.newInstance(
							192,// EC0500 Edy入金確認画面 
							185)
						.show(getFragmentManager(),"EC0500");
				}else{
					// A successful external open ends this screen with 9101, the same code the
					// failure dialog produces.
					setResult(9101);
					finish();
				}
				break;
			default:
            	showErrorDialog(resultCode);
				break;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    /**
     * 戻るボタン
     * <pre>
     * 	EC0500画面の戻るボタン押下のイベントを処理する。
     * </pre>
     */
    public void onClickBack(View view) {
		DebugLog.logEnter();

		// The back button and the back key both return 9003.
		int resultCode = 9003;
		setResult(resultCode);
		finish();
	}
	/**
     * 入金ボタン
     * <pre>
     * 	EC0500画面の入金ボタン押下のイベントを処理する。
     * </pre>
     */
    public void onClickCharge(View view) {
    	//Edy連携パラメータをクリア
    	AppState.getDbHandler().setAccount((Holdings) null);
    	AppState.getDbHandler().setSessionRecord((HistoryList) null);    	
    	// Both stored records are cleared first. The result of the timeline category comes back
    	// under request 1014 to onActivityResult.
    	openTimelineCategory(1014);
	}
    
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate()
     */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
    	DebugLog.logEnter();
    	super.onCreate(savedInstanceState);

		// Bailing out before setContentView keeps initViews from reading views or AppState data
		// that is not in place.
		if (AppState.isNotReady()) {
			// アプリの状態が不正の場合は処理を中断して
			// ホーム画面を開く
			openHomeScreen();
			return;
		}
    	
    	setScreenId("EC0500");
        setContentView(R.layout.ec0500);
        //画面項目出力
        initViews();

        
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        // The search key is swallowed, and back is routed to onClickBack for the 9003 result.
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
    	AnalyticsTracker.showScreen(this,getString(R.string.GA_SCREEN_NAME_EC0500));//GA対応
    }

	
}
