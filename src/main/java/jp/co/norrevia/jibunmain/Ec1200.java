/*
 * Acts as a routing screen. It receives three target activity classes as intent extras, and when
 * its window is attached it opens timeline category 17. When request 17 returns 0, it starts one
 * of the three classes chosen by the status byte from the DB handler. A result of -4 finishes with
 * 9003, and other codes show an error dialog. `launch` is the entry point that packs the classes
 * and starts this screen for a result.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ec1200 extends BaseActivity {

    // 初期化
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);

		// If the app is not ready, the method returns before the class extras are read, so the
		// three target fields stay null.
		if (AppState.isNotReady()) {
			// 初期化動作中の場合はホーム画面へ遷移
			openHomeScreen();
			return;
		}
        // 画面ID設定
        setScreenId("EC1200");
		// 画面表示
		setContentView(R.layout.ec1200);
		
		Intent intent = getIntent();
		// `Class` is `Serializable`, so `launch` stores these extras through `putExtra(String,
		// Serializable)`. Here they are cast back; an extra that is absent yields null.
		unlockClass = (Class<?>) intent.getSerializableExtra("UNLOCK");
		lockClass = (Class<?>) intent.getSerializableExtra("LOCK");
		notSetClass = (Class<?>) intent.getSerializableExtra("NOTSET");
	}

	
	/**
	 * These fields are filled from the intent in `onCreate`, and `launchByState` reads them to
	 * pick the next screen.
	 */
	private Class<?> unlockClass = null;
	private Class<?> lockClass = null;
	private Class<?> notSetClass = null;

	/**
	 * Starts this screen for a result, using the page transition when the caller is a BaseActivity
	 * or BaseCommActivity, and a plain startActivityForResult otherwise, in which case transId is
	 * ignored.
	 */
	public static void launch(Activity activity, int code, Class<?> unlockClass, Class<?> lockClass, Class<?> notsetClass, int transId) {
		Intent I = new Intent(activity.getApplicationContext(), Ec1200.class);
		// The keys must match the ones read in `onCreate`: "UNLOCK", "LOCK" and "NOTSET".
		I.putExtra("UNLOCK", unlockClass);
		I.putExtra("LOCK", lockClass);
		I.putExtra("NOTSET", notsetClass);
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).startActivityForResultWithPageTran(I, code, transId);
		}
		else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity) activity).startActivityForResultWithPageTran(I, code, transId);
		}
		else {
			activity.startActivityForResult(I, code);
		}
	}
	
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The reply from this category is expected under request code 17, which `onActivityResult`
        // handles.
        openTimelineCategory(17);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Request 17 is fully handled here and returns without calling super. Result -4 finishes
    	// with 9003, 0 routes by state, and anything else shows an error dialog. Every other
    	// request code goes to the base class.
    	switch (requestCode) {
    	case 17:
    		switch (resultCode) {
        	case -4:
        		setResult(9003);
        		finish();
        		break;
        	case 0:
            	// 状態に応じた画面へ
        		launchByState();
        		break;
        	default:
        		showErrorDialog(resultCode);
        		break;
    		}
    		return;
    	default:
    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    private void launchByState() {
    	// Status 0 selects the UNLOCK class, and 1 selects the LOCK class. Any other value selects
    	// NOTSET; for example, status 2 opens the class passed as "NOTSET".
    	byte s = AppState.getDbHandler().getStatus();
    	Class<?> intj;
		switch(s) {
		case 0:
			intj = unlockClass;
			break;
		case 1:
			intj = lockClass;
			break;
		default:
			intj = notSetClass;
			break;
		}
		Intent it = new Intent(getApplicationContext(), intj);
    	// This screen does not handle request code 10002 itself, so its result falls through to
    	// the base class.
    	startActivityForResultWithPageTran(it, 10002, 0);
    }
	
    @Override
    protected void onErrorDialogClick(DialogInterface dialog, int which) {
    	DebugLog.logEnter();
        dialog.dismiss();
        // Neutral finishes with 9003, and positive or negative finishes with 80. Other buttons
        // only close the dialog and, unlike `Ec1100`, are not passed to the base class.
        switch (which) {
        case DialogInterface.BUTTON_NEUTRAL:
        	setResult(9003);
            finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_POSITIVE:
        	setResult(80);
            finish();
            break;
        default:
            break;
        }
    }
}
