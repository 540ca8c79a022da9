/*
 * Completion screen for account opening. OK opens Lo0100 with CLEAR_TOP and extra id 103, then
 * finishes. The back and search keys are swallowed, so OK is the only way on from here. Results
 * for request 102 other than 103 are passed to this screen's caller, and the screen closes.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 口座開設完了・画面
 */
public class Rg0400 extends BaseActivity {

    //============================================
    // Event Handler
    //============================================

    /**
     * Callback for when an activity launched with startActivityForResult() ends.
     *
     * @param requestCode 送信元Activityの識別コード
     * @param resultCode  送信先Activityから送信された処理結果コード
     * @param intent      送信元Activityから送信された情報
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        DebugLog.logEnter();

        // For request 102, result 103 keeps this screen open and any other code becomes this
        // screen's result before it finishes. Example: result 100 is set and the screen closes.
        // Other request codes go to the base class.
        if (requestCode == 102) {
            if (resultCode == 103) {
                ;
            } else { // その他の場合はそのまま戻す
                setResult(resultCode);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * ＯＫ・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickOK(final View view) {
        DebugLog.logEnter();

        final Intent intent = new Intent(getApplicationContext(), Lo0100.class);
        // If Lo0100 is already in the task, CLEAR_TOP closes the screens above it and hands the
        // intent to that instance; extra id 103 travels with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", 103);

        startActivityForResult(intent, 80);
        // Finishing right after the start removes this screen from the back stack.
        finish();
    }

    /**
     * 生成
     *
     * @param savedInstanceState 保存されたステータスの情報
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("RG0400");
        setContentView(R.layout.rg0400);
    }

    /**
     * キー押下ハンドラ
     *
     * @param keyCode キーコード
     * @param event キーイベント
     * @return このアプリケーションが処理したかどうか
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed without any action, so this screen can't be left by stepping
                // back into registration.
                ; // Nop
                break;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                ; // Nop
                break;
            }

            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_RG0400));
    }
}
