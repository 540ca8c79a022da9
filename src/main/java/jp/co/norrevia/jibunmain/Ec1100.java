/*
 * Shows an unlock prompt screen, but only once the app state is ready; otherwise it goes straight
 * to the home screen. The unlock button is accepted only while `RequestStatus` is -1. It then
 * starts a communication request with id 16, and `onActivityResult` handles the reply. A success
 * opens `Ec0300`, and any other code except -4 shows an error dialog. The soft and hardware back
 * paths both finish with result 9003, and the positive and negative error-dialog buttons finish
 * with 80.
 */
package jp.co.norrevia.jibunmain;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ec1100 extends BaseActivity {

    // 初期化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When the app is still initialising, the method returns before the screen id and layout
        // are set, so none of this screen's views exist.
        if (AppState.isNotReady()) {
            // 初期化動作中の場合はホーム画面へ遷移
            openHomeScreen();
            return;
        }

        // 画面ID設定
        setScreenId("EC1100");
        // 画面表示
        setContentView(R.layout.ec1100);
        setPageTran(1);
    }


    // ボタン制御（戻る）
    public void onClickBack(View view) { //NOPMD
        DebugLog.logEnter();
        // The caller receives 9003 from both the on-screen back button and the hardware back key,
        // because `onKeyDown` routes here.
        setResult(9003);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // アナリティクス送信
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_EC1100));
    }


    // ボタン制御（物理「戻る」）
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        DebugLog.logEnter();
        // Back is handled as a click on the left button; the view argument is not used by
        // `onClickBack`. Search is consumed and returns true without doing anything. Every other
        // key goes to the base class.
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


    // ボタン制御（ロック解除）
    public void onClickUnLock(View view) { //NOPMD
        DebugLog.logEnter();

        // ステータスが -1 の場合のみロック解除通信を行う
        if (RequestStatus.getStatus() != -1) {
            return;
        }

        // ロック解除通信
        Bundle bundle = new Bundle();
        // The request type and detail travel in the bundle. The outcome is expected back under
        // request code 16, which `onActivityResult` handles.
        bundle.putInt("KEY_TYPE", 0);
        bundle.putInt("KEY_DETAIL", 4);
        startCommActivity(16, bundle);
    }


    // エラーダイアログクリック（オーバーライド）
    @Override
    protected void onErrorDialogClick(DialogInterface dialog, int which) {
        DebugLog.logEnter();
        dialog.dismiss();
        // Neutral only closes the dialog and keeps the screen open. Positive and negative finish
        // with result 80. Any other button value is left to the base class.
        switch (which) {
        case DialogInterface.BUTTON_NEUTRAL:
            dialog.dismiss();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_POSITIVE:
        	setResult(80);
            finish();
            break;
        default:
            super.onErrorDialogClick(dialog, which);
            break;
        }
    }

    // 復帰
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        DebugLog.logEnter();
        // For request 16, -4 is ignored and 0 opens `Ec0300` with request code 10002. Every other
        // result code is shown through `showErrorDialog`. All other request codes go to the base
        // class.
        switch (requestCode) {
        case 16:
            // ロック解除
            switch (resultCode) {
            case -4:
                // 後処理を行わない。
                break;
            case 0:
                // アカウントロック解除完了
            	Ec0300.start(this, 10002, 1);
                break;
            default:
                showErrorDialog(resultCode);
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
}
