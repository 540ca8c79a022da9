/*
 * Shows a guidance screen that is started for a result and left through OK, which returns result
 * code 9501 to the caller. The static starters pick the page-transition launch when the caller is
 * one of the app's base activity types, and a plain startActivityForResult otherwise. Back and
 * search keys are swallowed, and onCreate sends the user to openHomeScreen without inflating the
 * layout when app state is not ready.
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
 * ◆他行出金案内画面 .
 *
 */
public class Ta0500 extends BaseActivity {

  /**
   * 他行出金案内画面を起動します .
   *
   * @param activity 呼び出し元クラスの Activity
   * @param requestCode {@link BaseActivity#onActivityResult} に渡される requestCode
   */
  public static void start(Activity activity, int requestCode) {
    // Uses the default page transition value 2.
    startWithRequestCode(activity, requestCode, 2);
  }

  public static void startWithRequestCode(Activity activity, int requestCode, int pageTrans) {
    Context context = activity.getApplicationContext();
    Intent intent = new Intent(context, Ta0500.class);
    // The cast depends on the caller's class; for an Activity outside both base types, pageTrans
    // has no effect.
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
    // The result must be set before finish for the caller to see 9501.
    setResult(9501);
    finish();
    return;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);

    // Leaves before the screen id and layout are set when app state is not ready.
    if (AppState.isNotReady()) {
      openHomeScreen();
      return;
    }
    setScreenId("TA0500");
    setContentView(R.layout.ta0500);
    return;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    // Starts as true so that the search and back cases report the key as handled.
    boolean ret = true;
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
    // The screen view is logged on each resume rather than once per creation.
    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0500));
  }
}
