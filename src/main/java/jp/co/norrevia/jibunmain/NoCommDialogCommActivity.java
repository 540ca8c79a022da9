package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.events.EmptyRecordA;

/**
 * Communication activity without the communication dialog.
 *
 */
public class NoCommDialogCommActivity extends CommActivity {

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
		// The instance registers for events and turns off showProgress before super.onCreate, so
		// the parent creates no communication dialog.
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
		// The event is handled by calling the parent's back-key handling with a null KeyEvent,
		// which the parent must tolerate.
		super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
