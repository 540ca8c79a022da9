/*
 * Completion screen for the biometric setting. The checkbox toggles the setting button, which logs
 * analytics and returns result 10, while cancel and the back key return 9003. A details link,
 * whose text and URL are both looked up by id 191, is hidden when AndroidUtil.isNoneSetting
 * reports true for that id. finish is overridden so that every close, whatever path leads to it,
 * runs without a transition animation.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 生体認証設定完了画面
 */
public class Rg0320 extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition; it comes after
        // super.finish so it applies to this close.
        overridePendingTransition(0, 0);
    }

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

        // Only request 10001 together with result 5 is held back from the base class. Example:
        // request 10001 with result 0 is passed on, and so is request 42 with result 5.
        if (requestCode != 10001 || resultCode != 5) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * キャンセルボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickCancel(final View view) {
        DebugLog.logEnter();

        // 9003 is the result the caller sees on cancel; the back key takes this same path through
        // onClickCancel.
        setResult(9003);
        finish();
    }

    /**
     * 設定ボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickSetting(final View view) {
        DebugLog.logEnter();

        // The tap is logged both as a function event and as an internal-link content selection
        // before the result is set.
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_FUNCTION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_RG0320_01));

        // 内部リンクとして計測する
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_RG0320_01));

        // 10 is the only result this screen returns besides 9003.
        setResult(10);
        finish();
    }

    /**
     * チェックボックス・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickCheckBox(final View view) {
        DebugLog.logEnter();

        final CheckBox check = (CheckBox)view;
        // The button's enabled state follows the box on every tap, so unticking disables it again.
        findViewById(R.id.RG0320_SETTING_BUTTON).setEnabled(check.isChecked());
    }

    /**
     * 詳細・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickDetail(final View view) {
        DebugLog.logEnter();

        // Logged as an external transition before the URL for id 191 is opened.
        AnalyticsTracker.trackEvent(this,
                getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_SITE_FINGERPRINT_DETAIL_01));

        final String url = AppState.getLifecycleManager().getUrl(191, 0);

        openLink(url, "", true);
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

        setScreenId("RG0320");
        setContentView(R.layout.rg0320);

        //リンクの表示・非表示判定
        String fingerprintLink = AppState.getLifecycleManager().getLinkText(191);
        TextView link = (TextView)findViewById(R.id.RG0320_MESSAGE_LINK);
        // When id 191 has no setting the link is set to GONE, so it takes no space in the layout;
        // otherwise its text comes from the link text for the same id.
        if(AndroidUtil.isNoneSetting(191)){
            link.setVisibility(View.GONE);
        }else{
            link.setVisibility(View.VISIBLE);
            link.setText(fingerprintLink);
        }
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
                onClickCancel(null);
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
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_RG0320));
    }
}
