package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 *      The class which describes behaviors of AC0200.
 */
public class Ac0200 extends BaseActivity {

    public void onClickOk(View view) {
        DebugLog.logEnter();

        openHomeScreen();

        return;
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

        // Leave this screen if the app state is not ready.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

            setScreenId("AC0200");
            setContentView(R.layout.ac0200);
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
            // Back is consumed with no action, so this screen can only be left through OK.
            case KeyEvent.KEYCODE_BACK:
                result = true;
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
         *      @return none
         */
        @Override
        public void onResume() {
            super.onResume();
            AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AC0200));
        }
    }
