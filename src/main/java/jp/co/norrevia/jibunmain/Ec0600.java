/*
 * Handles the acceptance-complete screen, which uses the same closing flow as Ec0500. The OK
 * button clears the same two stored records and opens a timeline category under request 1014. A 0
 * result clears the card info, logs an analytics event with its own label and opens an external
 * URL, finishing with 9101. If the URL cannot be opened, it shows notice dialog 185 under form 193
 * instead. OK or cancel on that dialog also finishes with 9101. Error dialogs finish with 80 or
 * 9101, and back finishes with 9003.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
* EC0600 Edy受付完了画面Activity
*
* <pre>
* 受付完了画面の処理を行う。
* </pre>
*/
public class Ec0600 extends BaseActivity {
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
        // Dismisses the dialog and ends the screen with 9101, matching the success path in
        // onActivityResult.
        dialogInterface.dismiss();
        setResult(9101);
        finish();
    }
    @Override
    public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
    	NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);

		// Form 193 gets no dialog built here and the method returns null; other forms use
		// BaseActivity's builder.
		switch (id_form) {
		case 193:// EC0600 Edy受付完了画面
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
    	// No initial value is needed because each case that reaches setResult assigns one, and the
    	// default case returns first.
    	int resultCode;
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
    @Override
	public void onDialogCancelled(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);



		switch (id_form) {
		case 193:// EC0600 Edy受付完了画面
			switch (id_diag) {
			// Only dialog 185 closes the screen; other ids under form 193 are ignored.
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
    @Override
	public void onNegativeClick(DialogFragment fragment) {
		NoticeDialogFragment frm = (NoticeDialogFragment) fragment;
    	int id_form = frm.getFormId();
    	int id_diag = frm.getDiagId();
    	DebugLog.logEnterFormat(
    			String.format("id_form:%d,id_diag:%d", id_form, id_diag)
				);



		// Negative clicks on form 193 dialogs are ignored rather than passed up.
		switch (id_form) {
		case 193:// EC0600 Edy受付完了画面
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
		case 193:// EC0600 Edy受付完了画面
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
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		// Every nonzero result for request 1014, -4 included, goes to showErrorDialog.
		if(requestCode == 1014){
			switch(resultCode)
			{
			case 0:
				// Card info is cleared before the URL is tried, on both the success and the
				// failure path.
				AppState.setCardInfo((CardInfo) null);
				AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION)
						,getString(R.string.GA_ACTION_TAP)
						,getString(R.string.GA_LABEL_SITE_EDYDETAIL_02));
				// 外部サイトへ遷移できない場合はダイアログを表示する
				if(! openExternalUrl(AppState.getLifecycleManager()
						.getUrl(68))){
					// On failure the screen stays open until dialog 185 is confirmed or cancelled,
					// which finishes it with 9101.
					NoticeDialogFragment.newInstance(
							193,// EC0600 Edy受付完了画面 
							185)
					.show(getFragmentManager(),"EC0600");
				}else{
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
     * 	EC0600画面の戻るボタン押下のイベントを処理する。
     * </pre>
     * @param view
     */
    public void onClickBack(View view) {
		DebugLog.logEnter();

		// The back button and the back key both end the screen with 9003.
		int resultCode = 9003;
		setResult(resultCode);
		finish();
	}
    /**
     * 確定ボタン
     * <pre> 
     * 	EC0600画面の確定ボタン押下のイベントを処理する。
     * </pre>
     * @param view
     */
    public void onClickOk(View view) {
		//Edy連携パラメータをクリア
    	AppState.getDbHandler().setAccount((Holdings) null);
    	AppState.getDbHandler().setSessionRecord((HistoryList) null);
		// The two records are cleared before the category opens; its result returns under request
		// 1014.
		openTimelineCategory(1014);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	DebugLog.logEnter();
    	super.onCreate(savedInstanceState);

		// The early return skips setContentView and the page-transition setup.
		if (AppState.isNotReady()) {
			// アプリの状態が不正の場合は処理を中断して
			// ホーム画面を開く
			openHomeScreen();
			return;
		}
    	
    	setScreenId("EC0600");
        setContentView(R.layout.ec0600);
        setPageTran(1);

        
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        // The search key is swallowed and returns true; back is routed to onClickBack.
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
      	AnalyticsTracker.showScreen(this,getString(R.string.GA_SCREEN_NAME_EC0600));//GA対応
      }

}
