/*
 * Shows a fixed layout and waits for one of two buttons, each of which returns the same result
 * code to the calling screen and closes without an exit animation. The back key gets no back
 * action here, while the search key is swallowed.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 * AO0610 画面
 *
 */
public class Ao0610 extends BaseActivity {

    /**
     * 結果コードを設定して終了する。
     */
    private void returnToCaller() {
        // 自身を終了する。
        setResult(9003);
        // The result must be set before finish() so that the caller's onActivityResult receives
        // 9003.
        finish();
    }


     /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();

        // Passing 0, 0 turns off the exit animation, and every close, including returnToCaller,
        // goes through this override.
        overridePendingTransition(0, 0);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        setScreenId("AO0610");
        setContentView(R.layout.ao0610);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is kept from super.onKeyDown and reported as not handled, so this screen runs
            // no back action of its own.
            result = false;
            break;
        case KeyEvent.KEYCODE_SEARCH:
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    /**
     * 反映しないボタン押下時
     * @param view onClickにて渡されるView
     */
    public void onNonReflect(View view) {
        returnToCaller();
    }

    /**
     * 反映するボタン押下時
     * @param view onClickにて渡されるView
     */
    public void onReflect(View view) {
        // This gives the same 9003 result as onNonReflect, so the caller cannot tell which button
        // was pressed.
        returnToCaller();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // 画面トラッキング送信
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0610));
    }
}
