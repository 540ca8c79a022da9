/*
 * Settings menu screen with two buttons, each opening a screen whose intent the lifecycle manager
 * builds from a number (57 or 58). Back, by button or key, finishes with result 9003. If the app
 * state is not ready, it goes straight to the home screen.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Sf0200 extends BaseActivity
{
    public void onClickChangeLoginPassword(View view)
    {
        DebugLog.logEnter();
        Intent intent = AppState.getLifecycleManager().createIntent(57, 0);
        // Started with startActivity, so no result comes back to this screen.
        startActivity(intent);
    }

    public void onClickPinUnlock(View view)
    {
        DebugLog.logEnter();
        // Same pattern as the password button; only the number passed to createIntent differs.
        Intent intent = AppState.getLifecycleManager().createIntent(58, 0);
        startActivity(intent);
    }

    public void onClickBack(View view)
    {
        DebugLog.logEnter();
        setResult(9003);
        finish();
    }

    //	画面描画をする
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        //	アプリの状態が準備できていない場合は、ホーム画面にリダイレクトする
        if (AppState.isNotReady())
        {
            openHomeScreen();
            // Skips setting the screen id and layout once the home screen has been opened.
            return;
        }

        setScreenId("SF0200");
        setContentView(R.layout.sf0200);
    }

    //	戻るキーは戻るボタンと同じ処理、検索キーは無効にする
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts true so the back and search keys both report the key as handled; only other keys
        // ask the superclass.
        boolean rc = true;
        DebugLog.logEnter();

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Passing null is fine because onClickBack ignores its view.
                onClickBack(null);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
                break;
        }
        return rc;
    }

    @Override
    public void onResume()
    {
        DebugLog.logEnter();
        super.onResume();

        // 画面表示時にGAへ送信
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SF0200));
    }
}
