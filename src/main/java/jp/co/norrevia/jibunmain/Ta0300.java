/*
 * Shows a guidance screen that its caller opens for a result, and closes it through the OK button
 * with result code 9501. Launching goes through the caller's page-transition start method when the
 * caller is one of the app's base activities. The hardware back and search keys are consumed, so
 * they do not close the screen. When app state is not ready, onCreate hands off to openHomeScreen
 * before any layout is set.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * ◆他行入金案内画面 .
 *
 */
public class Ta0300 extends BaseActivity {

  /**
   * 他行入金案内画面を起動します .
   *
   * @param activity 呼び出し元クラスの Activity
   * @param requestCode {@link BaseActivity#onActivityResult} に渡される requestCode
   */
  public static void start(Activity activity, int requestCode) {
    // Delegates with page transition value 2, the value every plain start call uses.
    startWithRequestCode(activity, requestCode, 2);
  }

  public static void startWithRequestCode(Activity activity, int requestCode, int pageTrans) {
    Context context = activity.getApplicationContext();
    Intent intent = new Intent(context, Ta0300.class);
    // Both base activity types receive pageTrans; any other Activity falls back to plain
    // startActivityForResult, which drops pageTrans.
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else if (activity instanceof BaseCommActivity) {
      ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
    return;
  }

  /**
   * 「OK」ボタンの押下処理 .
   * 
   * @param v ボタンを表す View
   */
  public void onClickOk(View v) {
    DebugLog.logEnter();
    // setResult runs before finish so that the caller's onActivityResult receives 9501.
    setResult(9501);
    finish();
    return;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);

    // Returning here skips setScreenId and setContentView, so no layout is inflated on this path.
    if (AppState.isNotReady()) {
      openHomeScreen();
      return;
    }
    setScreenId("TA0300");
    setContentView(R.layout.ta0300);
    return;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    boolean ret = true;
    // Returning true for search and back consumes those keys; every other key gets the result of
    // super.onKeyDown.
    switch (keyCode) {
    case KeyEvent.KEYCODE_SEARCH:
      // 何もしない.
      break;
    case KeyEvent.KEYCODE_BACK:
      // Androidのバックキーを押下しても何もしない.
      break;
    default:
      ret = super.onKeyDown(keyCode, event);
      break;
    }
    return ret;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so coming back to this screen is reported again.
    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0300));
  }
}
