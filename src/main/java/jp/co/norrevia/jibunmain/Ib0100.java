/*
 * Starts from either a transaction key (`KEY_DEF_TXN`) or a display URL (`DISP_URL`). `onCreate`
 * derives `screenMode` from the URL and the page title from the key. After a successful unlock
 * request (16), a URL opens `Br0100` directly. Without a URL, request 18 is sent with the
 * transaction key, and its success clears the stored account and session and opens the payment
 * page under request 40. Codes -1 to -3 from requests 16 and 18 show a dialog that finishes with
 * result codes depending on `screenMode`.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ib0100 extends BaseActivity {

	/**
	 * Set in `onCreate`. `start` supplies only `defTxn` and `startWithUrl` supplies only
	 * `dispUrl`, so the other one is null.
	 */
	private String defTxn = null;
	private String dispUrl = null;
	private int screenMode = 0;
	private String txnParam = null;
	
	// 呼び出し
	public static void start(Activity activity, String defTxn, int code, int anim) {
    	// This differs from `startWithUrl` only in the extra it puts. The transition animation
    	// applies only when the caller is a `BaseActivity` or `BaseCommActivity`.
    	Intent I = new Intent(activity.getApplicationContext(), Ib0100.class);
    	I.putExtra("KEY_DEF_TXN", defTxn);
    	if (activity instanceof BaseActivity) {
    		((BaseActivity)activity).startActivityForResultWithPageTran(I, code, anim);
    	}
    	else if (activity instanceof BaseCommActivity) {
    		((BaseCommActivity)activity).startActivityForResultWithPageTran(I, code, anim);
    	}
    	else {
    		activity.startActivityForResult(I, code);
    	}
	}
	
	public static void startWithUrl(Activity activity, String dispUrl, int code, int anim) {
    	Intent I = new Intent(activity.getApplicationContext(), Ib0100.class);
    	I.putExtra("DISP_URL", dispUrl);
    	if (activity instanceof BaseActivity) {
    		((BaseActivity)activity).startActivityForResultWithPageTran(I, code, anim);
    	}
    	else if (activity instanceof BaseCommActivity) {
    		((BaseCommActivity)activity).startActivityForResultWithPageTran(I, code, anim);
    	}
    	else {
    		activity.startActivityForResult(I, code);
    	}
	}

	
	// 初期化
	@Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);

		if (AppState.isNotReady()) {
			// 初期化動作中の場合はホーム画面へ遷移
			openHomeScreen();
			return;
		}
        // 画面ID設定
        setScreenId("IB0100");
		// 画面表示
		setContentView(R.layout.ib0100);
		
		defTxn = getIntent().getStringExtra("KEY_DEF_TXN");
		dispUrl = getIntent().getStringExtra("DISP_URL");
		// `screenMode` 1 selects the wallet-charge title in `onActivityResult` and result 80 in
		// the back and dialog paths.
		screenMode = St0100.parseLaunchType(dispUrl);
		txnParam = Br0100.getWebViewTitle(defTxn);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		DebugLog.logEnter();
		// The title is shared by every result dialog shown from this method.
		String title = getString(R.string.ERROR);
    	switch (requestCode) {
    	case 16:
        	switch (resultCode) {
        	case 0:
        		// With a URL, `Br0100` opens under request code 10002, which goes to the base
        		// class. For example, `screenMode` 1 uses the wallet-charge title and any other
        		// mode uses the giftee title. Without a URL, the transaction request is sent
        		// instead.
        		if (dispUrl != null) {
        			String ttl = getString(screenMode == 1 ? R.string.WEBVIEW_TITLE_WALLET_CHARGE : R.string.ME0200_TEXT_GIFTEE);
        			Br0100.launch(this, ttl, dispUrl, false, 10002);
        		}
        		else {
        			requestTxnScreen();
        		}
    			break;
    		// Codes -3, -2 and -1 show the resource loader's subtitle in a dialog. Any other code
    		// is ignored and the screen stays open.
    		case -3:
    		case -2:
    		case -1:
    			String msg = AppState.getResourceLoader().getSubtitle();
    			showResultDialog(title, msg, resultCode);
    			break;
    		default:
    			break;
    		}
    		return;

    	case 40:
    		switch (resultCode) {
    		// Result 7 maps to 9001, and 70 keeps the screen open. Any other code is passed
    		// through unchanged; for example, 5 finishes this screen with 5.
    		case 7:
    			setResult(9001);
    			finish();
    			break;
    		case 70:
    			break;
    		default:
    			setResult(resultCode);
    			finish();
    			break;
    		}
    		return;
    		
        case 18:
    		switch (resultCode) {
    		case 0:
    			// The account and session record are cleared before the payment page opens.
    			AppState.getDbHandler().setAccount(null);
    			AppState.getDbHandler().setSessionRecord(null);
    			openPaymentScreen();
    			break;
    		case -3:
    		case -2:
    		case -1:
    			String msg = AppState.getResourceLoader().getSubtitle();
    			showResultDialog(title, msg, resultCode);
    			break;
    		default:
    			break;
    		}
    		return;

    	// The result from request 71 is not inspected; the screen always finishes with 7.
    	case 71:
    		setResult(7);
    		finish();
    		return;

    	// Only 10001 and 10002 reach the base class. Any other unlisted request code is dropped.
    	case 10001:
    	case 10002:
            super.onActivityResult(requestCode, resultCode, data);
            break;
    	default:
    		break;
    	}
	}
    
    private void requestTxnScreen(){
    	DebugLog.logEnter();
        Bundle bundle = new Bundle();
    	
    	bundle.putString("KEY_DEF_TXN", defTxn);
    	startCommActivity(18, bundle);
    }
    
    private void openPaymentScreen(){
    	DebugLog.logEnter();

    	String url = AppState.getLifecycleManager().getUrl(28, 0);
    	// The special-URL check uses the transaction key, while the title comes from `txnParam`,
    	// which `onCreate` derived from the same key.
    	boolean isChkKey = Br0100.isSpecialUrl(defTxn);
    	Br0100.launch(this, txnParam, url, isChkKey, 40);
    }
    
    // メッセージダイアログ表示
    private void showResultDialog(String title, String msg, final int id){
    	DebugLog.logEnter();
        AlertDialog.Builder                     builder;
        builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
		    	DebugLog.logEnter();
                // On OK, -3 and -2 finish with 9003, or 80 when `screenMode` is 1. -1 always
                // finishes with 80, and other ids leave the dialog open.
                switch (id) {
                case -3:
                case -2:
                	dialog.dismiss();
                	if (screenMode != 1) {
                		setResult(9003);
                	}
                	else {
                		setResult(80);
                	}
                    finish();
                    break;
                case -1:
                    dialog.dismiss();
                    setResult(80);
                	finish();
                    break;
                default:
                	break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
		    	DebugLog.logEnter();
                // Cancelling differs from OK only for -3 and -2, which finish with 121 instead of
                // 9003 when `screenMode` is not 1.
                switch (id) {
                case -3:
                case -2:
                	dialog.dismiss();
                	if (screenMode != 1) {
                		setResult(121);
                	}
                	else {
                		setResult(80);
                	}
                    finish();
                    break;
                case -1:
                    dialog.dismiss();
                    setResult(80);
                	finish();
                    break;
                default:
                	break;
                }
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new BackKeyListener());

        // メッセージボックス表示
        builder.show();
    }

    // ボタン制御（戻る）
    public void onClickBack(View view) { //NOPMD
		DebugLog.logEnter();
		// This uses the same `screenMode` rule as the dialogs: 9003 normally and 80 in mode 1.
		setResult(screenMode != 1 ? 9003 : 80);
		finish();
    }


    // ボタン制御（ロック解除）
    public void onClickUnLock(View view) { //NOPMD
    	
		DebugLog.logEnter();
		
		// ステータスが -1 の場合のみロック解除通信を行う
		if (RequestStatus.getStatus() != -1) {
			return;
		}
		
		// ロック解除通信
		Intent intent = new Intent(getApplicationContext(), CommActivity.class);
		intent.putExtra("IF_ID", 16);
		intent.putExtra("KEY_TYPE", 0);
		intent.putExtra("KEY_DETAIL", 4);
		startActivityForResult(intent, 16);
    }


	// 物理ボタン制御
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		DebugLog.logEnter();
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
    		// 物理「戻る」
			onClickBack((findViewById(R.id.BUTTON_LEFT)));
			break;
		case KeyEvent.KEYCODE_SEARCH:
			ret = true;
			break;
		default:
            ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
