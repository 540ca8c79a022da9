/*
 * Runs a step in the application flow whose Next button sets livenessSkipped and then opens Ao0600
 * with request 1905. It passes a RESHOOT flag, taken from the inherited flowId, and the skipped
 * flag. It then finishes at once with result 1903, the same result the back button and back key
 * return. Close shows the cancel dialog instead.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class Ao0400 extends ApplicationFlowActivity {

    /**
     * Only onClickNext sets this, and it does so just before proceedToVerification, so this screen
     * always sends true for the skipped flag.
     */
    private boolean livenessSkipped = false;

    private void setupLayout() {
        setScreenId("AO0400");
        setContentView(R.layout.ao0400);
        requestId = 0;
    }

    private void abortFlow() {
        setResult(1903);
        finish();
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private void proceedToVerification() {
        Intent intent = new Intent(getApplicationContext(), Ao0600.class);
        Bundle bundle = new Bundle();
        // RESHOOT is true only when flowId equals 1002; for example, 1001 sends false.
        bundle.putBoolean("RESHOOT", this.flowId == 1002);
        bundle.putBoolean(getString(R.string.SKIPPED_LIVENESS), this.livenessSkipped);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1905);
        ActivityTransition.overrideEnterTransition(this, 1);
        // Finishing right after launching Ao0600 removes this screen from the back stack, and its
        // caller gets 1903, the same result as from back.
        setResult(1903);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        abortFlow();
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        showCancelDialog();
    }

    public void onClickNext(View view) {
        this.livenessSkipped = true;
        proceedToVerification();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // Key code 4 (back) finishes with 1903 like the back button; 84 (search) is consumed
            // without action.
            case 4:
                onClickBack(null);
                return true;
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0400));
    }
}
