/*
 * Screen that opens from the terms screen. It shows one of two info texts depending on
 * AccountOpeningStore.isSkippedLiveness, opens Rg0300 under request code 102, and offers links to
 * password registration and password change pages. Its results go back to Rg0100, which stays open
 * on 100 and finishes on any other code.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 * ログイン情報入力・画面
 */
public class Rg0200 extends BaseActivity {

    //============================================
    // Event Handler
    //============================================

    /**
     * Callback for when an activity launched with startActivityForResult() ends.
     *
     * @param requestCode  送信元Activityの識別コード
     * @param resultCode   送信先Activityから送信された処理結果コード
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        DebugLog.logEnter();

        // 101・5以外の結果はそのまま返して終了
        if (resultCode != 101 && resultCode != 5) {
            setResult(resultCode);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 戻るボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickBack(final View view) {
        DebugLog.logEnter();
        // 100 is the one result Rg0100 stays open for, resetting its checkbox.
        setResult(100); // 戻る
        finish();
    }

    /**
     * 次に進むボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickNext(final View view) {
        DebugLog.logEnter();
        final Intent intent = new Intent(getApplicationContext(), Rg0300.class);
        startActivityForResult(intent, 102);
    }

    /**
     * パスワード登録リンク・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickPassRegist (final View view) {
        DebugLog.logEnter();

        // Opens the registration page in Br0100 under request code 10001; its result passes
        // through onActivityResult like any other, so a code other than 101 or 5 closes this
        // screen.
        final String url = AppState.getLifecycleManager().getUrl(6, 0);
        Br0100.launch(this, getString(R.string.Rg0200_WEB_TITLE), url, false, 10001);
    }

    /**
     * パスワード変更リンク・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickPwChange(final View view) {
        DebugLog.logEnter();

        String pwModifyUrl = AppState.getLifecycleManager().getUrl(57, 0);
        // The change page goes through openExternalUrl rather than the in-app browser used for
        // registration.
        openExternalUrl(pwModifyUrl);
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

        setScreenId("RG0200");
        setContentView(R.layout.rg0200);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView textview = (TextView) findViewById(R.id.infoText);
        textview.setText(getString(AccountOpeningStore
                .isSkippedLiveness(this) ? R.string.Rg0200_MSG01_TXT01
                : R.string.Rg0200_MSG01_TXT02));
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
                // Back follows the same path as the left button and returns 100 to Rg0100.
                onClickBack(findViewById(R.id.BUTTON_LEFT));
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
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_RG0200));
    }
}
