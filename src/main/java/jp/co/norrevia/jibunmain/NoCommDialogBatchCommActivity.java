package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.events.EmptyRecordA;

/**
 * Batch communication activity without the communication dialog.
 *
 */
public class NoCommDialogBatchCommActivity extends BatchCommActivity {

	//====================================================================================
	//====================================================================================
	//== public metods
	//====================================================================================
	//====================================================================================

	/**
	 * Register for events and turn off the flag before creating
	 * @param savedInstanceState Saved state Activity saved before
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance registers for events before super.onCreate, and showProgress is turned off
		// before the parent reads it during creation.
		EventBus.getDefault().register(this);
		showProgress = false;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Unregister from events when destroyed
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * イベント受信時は戻るキー押下と同じ処理を行う
	 * @param self 受信したイベント
	 */
	public void onEvent(EmptyRecordA self) {
		// A null KeyEvent is passed; the parent's back handling has to accept it.
		super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
