package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 *      The class which describes behaviors of AO0100.
 */
public class Ao0100 extends ApplicationFlowActivity {

    /**
     *      Opens the next screen.
     *
     *      @param  none
     *      @return None
     */
    private void goToNext() {
        Intent intent = new Intent(getApplicationContext(), Ao0200.class);
        startActivityForResult(intent, 1901);
        // The transition is overridden right after the start call, which is where it takes effect.
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    /**
     *      The method which is automatically called after another activity (for a result) is closed.
     *
     *      @param  requestCode     A identifier of the caller
     *      @param  resultCode      A result of the called activity
     *      @param  intent          The returned intent object
     *      @return None
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();

        switch (requestCode) {

            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }


    /**
     * The method which is called when the back button is clicked.
     *
     * @param    view   None
     *
     * @return   None
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO0100_ITEM_ID_02));
        showCancelDialog();
    }

    public void onClickNext(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO0100_ITEM_ID_01));
        goToNext();
    }

    /**
     *      Called when the activity is first created.
     *
     *      @param  savedInstanceState  The data most recently supplied
     *      @return None
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        setScreenId("AO0100");
        setContentView(R.layout.ao0100);

        // requestId is an inherited field, reset to 0 each time the screen is created.
        requestId = 0;
    }

    /**
     *      This method is called when a new hardware key event occurs.
     *
     *      @param  keyCode            [in]  The value in <code>event.getKeyCode()</code>.
     *      @param  event              [in]  A android.view.KeyEvent object
     *                                       that describes the event.
     *
     *      @return true                     The event is processed.
     *      @return false                    The event isn't processed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is not consumed here, so the superclass or default handling applies.
                result = false;
                break;

            case KeyEvent.KEYCODE_SEARCH:
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     *      The method which is called when this activity turns into the subject.
     *
     *      @param  none
     *      @return None
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0100));
    }

}
