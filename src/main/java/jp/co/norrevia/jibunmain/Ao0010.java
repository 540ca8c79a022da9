package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 *      The class for the operation guide dialog
 */
public class Ao0010 extends BaseActivity {

    //*************************************************************************
    // private methods
    //*************************************************************************

    /**
     *      A private method which returns the result.
     *
     *      @param  succeeded   true:OK was selected
     *                          false:cancelled
     *      @return None
     */
    private void returnResult(boolean succeeded) {
        // The launching intent is reused as the result, so its original extras return along with
        // BUTTON_SELECT.
        final Intent intent = getIntent();

        // add returned result
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUTTON_SELECT", succeeded);
        intent.putExtras(bundle);

        // finish the activity
        setResult(9003, intent);
        finish();
    }

    //*************************************************************************
    // public methods
    //*************************************************************************

    /**
     * Without an animation, it's the finish.
     */
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish for the zero animations to take effect.
        overridePendingTransition(0, 0);
    }

    /**
     *      The method which is automatically called after
     *      another activity (for a result) is closed.
     *
     *      @param  requestCode     A identifier of the caller
     *      @param  resultCode      A result of the called activity
     *      @param  intent          The returned intent object
     *
     *      @return None
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     *      The method which is called when the cancel button is clicked
     *
     *      @param  view    The view instance
     *      @return None
     */
    public void onClickCancel(final View view) {
        returnResult(false);
    }

    public void onClickOK(final View view) {
        returnResult(true);
    }


    /**
     *      Called when the activity is first created.
     *
     *      @param  savedInstanceState  The data most recently supplied
     *      @return None
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setScreenId("AO0010");
        setContentView(R.layout.ao0010_2);

        // Set up an OnClickListener to finish the activity when the background is clicked
        final View rootView = findViewById(R.id.bg);
        // A tap on the background counts as cancel.
        rootView.setOnClickListener(view -> returnResult(false));
    }

    /**
     *      This method is called when a new hardware key event occurs.
     *
     *      @param      keyCode            [in]  The value in <code>event.getKeyCode()</code>.
     *      @param      event              [in]  A android.view.KeyEvent object
     *                                           that describes the event.
     *      @return     true                      The event is processed.
     *      @return     false                     The event isn't processed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickCancel(null);
                // Returning false after cancelling lets the default Back handling also run.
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
    }
}
