/*
 * A holding screen that Ta0100top opens under request 10001 when its routing ends without the
 * inquiry view. It offers the same cancellation link (message 109) and detail webview (message
 * 112) as Ta0100, plus an OK button. OK finishes with result 9401, and the Back and Search keys
 * are swallowed. Results from the pages it opens go to the base class, because it does not
 * override onActivityResult.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ta0100none extends TaBaseActivity {
    /**
     * Defaults to page-transition type 2. launchForResultWithType picks the base-class start
     * method in the same way as Ta0100.
     */
    public static void launchForResult(Activity ctx, int requestCode) {
        final int activateType = 2;
        launchForResultWithType(ctx, requestCode, activateType);
    }

    public static void launchForResultWithType(Activity ctx, int requestCode, int activateType) {
        final Intent intent = new Intent(ctx.getApplicationContext(), Ta0100none.class);
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else if (ctx instanceof BaseCommActivity) {
            ((BaseCommActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else {
            ctx.startActivityForResult(intent, requestCode);
        }
    }

    public void onClickOk(View view) {
        DebugLog.logEnter();
        // Code 9401 goes back to the caller. Ta0100top receives it under 10001 and hands it to its
        // base class.
        setResult(9401);
        finish();
    }

    public void onClickTaCancellation(View view) {
        final String url = AppState.getLifecycleManager().getMessage(109);
        Ta0900.startWithUrl(Ta0100none.this, url, 10001);
    }

    public void onClickTaDetail(View view) {
        final String url = AppState.getLifecycleManager().getMessage(112);
        Br0100.launch(this, getString(R.string.TA0100_WEBVIEW_TITLE), url, true, 10001);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // When the app is not ready the screen goes home without loading its layout.
        if (AppState.isNotReady()) {
            openHomeScreen();
        } else {
            setScreenId(SCREEN_ID);
            setContentView(R.layout.ta0100none);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        // Because both keys are consumed, Back cannot close this screen. onClickOk is the exit
        // defined here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            // back and search keys are consumed on this screen
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0100_NONE));
    }

    static final public String SCREEN_ID = "TA0100_NONE";
}
