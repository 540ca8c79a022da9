/*
 * A slide-up menu of refine options opened over the indicator list. onCreate reads the currency
 * index and animates the button area in once it has been laid out. The two buttons open the
 * importance/currency screen (614) or the period screen (615) with that index, and whatever result
 * code they return is passed straight back to the caller before this menu finishes. Cancel and the
 * back key slide the buttons out and finish with RESULT_CODE_FINISH only after the animation
 * stops.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 経済指標の絞り込みメニュー用Activity.
 * 絞り込み・期間選択ボタンの表示・非表示と、それぞれの画面への遷移を担当します。
 */
public class Tf0610 extends BaseActivity {

  /**
   * Result for a cancelled menu; the indicator list takes no action on it.
   */
  protected static final int RESULT_CODE_FINISH = 5;
  /**
   * Passed unchanged to both child screens.
   */
  private int currencyIndex;

  /**
   * startActivityForResultを使ってTf0610をスタートします。
   * @param ownerActivity 呼び出し元Activity
   * @param requestCode リクエストコード
   * @param currencyIndex 通貨種別インデックス
   * @param backwardTransition アニメーション指定（ActivityTransition参照）
   */
  public static void launchForResult(Activity ownerActivity, int requestCode, int currencyIndex, int backwardTransition){
    Intent intent = new Intent(ownerActivity, Tf0610.class);
    intent.putExtra("currencyIndex", currencyIndex);
    // Owners that have the page-transition helper animate the switch; any other Activity uses a
    // plain startActivityForResult.
    if(ownerActivity instanceof BaseActivity){
      ((BaseActivity)ownerActivity).startActivityForResultWithPageTran(intent, requestCode, backwardTransition);
    }
    else if(ownerActivity instanceof BaseCommActivity){
      ((BaseCommActivity)ownerActivity).startActivityForResultWithPageTran(intent, requestCode, backwardTransition);
    }
    else{
      ownerActivity.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * 結果コードを設定してこの画面を終了します。
   */
  private void finishWithResult(){
    // Called from the animation's stop callback, so the screen closes only after the slide-out.
    setResult(RESULT_CODE_FINISH);
    finish();
  }
  //-----------------------------------------------------------------------------------------------
  // UI Event
  //-----------------------------------------------------------------------------------------------
  /** スライドアニメーションでボタンを隠します。 */
  public void hideButtons(){
    final LinearLayout buttonArea = (LinearLayout)findViewById(R.id.TF0610_BUTTON_AREA);
    AnimationBuilder animator = ViewAnimator.animate(buttonArea);
    animator.dp();
    // Slides down by the area's current height, from shown to hidden, in 100 ms.
    animator.translationY(0.0F, buttonArea.getHeight());
    animator.duration(100L);
    animator.onStop(new AnimationListener.Stop() {
      @Override
      public void onStop() {
        finishWithResult();
      }
    });
    animator.start();
  }

  /** スライドアニメーションでボタンを表示します。 */
  public void showButtons(){
    final LinearLayout buttonArea = (LinearLayout)findViewById(R.id.TF0610_BUTTON_AREA);
    ViewTreeObserver vto = buttonArea.getViewTreeObserver();
    // The height is only known after layout, so the slide-in waits for the first global layout
    // pass.
    if(vto.isAlive()){
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The listener removes itself so the animation runs once; older API levels only have the
          // earlier method name.
          if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            buttonArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          else{
            buttonArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
          AnimationBuilder animator = ViewAnimator.animate(buttonArea);
          animator.dp();
          // Starts one full height down and slides up to rest in 200 ms.
          animator.translationY(buttonArea.getHeight(), 0.0F);
          animator.duration(200L);
          animator.start();
        }
      });
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Activityライフサイクル
  //-----------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    DebugLog.logEnter();
    switch (requestCode) {
      // Both child screens end this menu too, forwarding their result code unchanged so the caller
      // sees codes such as 10 or 9003 directly; other request codes go to the base class.
      case 614: // 重要度・通貨選択
      case 615: // 期間選択
      setResult(resultCode);
      finish();
      return;
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  public void onClickCancel (View v) {
    DebugLog.logEnter();
    hideButtons();
  }

  public void onClickRefiners (View v) {
    DebugLog.logEnter();
    Tf0900.launch(this, 614, currencyIndex);
  }

  public void onClickDisplayPeriod (View v) {
    DebugLog.logEnter();
    Tf1000.launch(this, 615, currencyIndex);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);
    // Without ready app state the screen goes to the home screen and skips setup.
    if(AppState.isNotReady()){
      openHomeScreen();
      return;
    }
    setScreenId("TF0610");

    setContentView(R.layout.tf0610);

    Intent intent = this.getIntent();
    currencyIndex = intent.getIntExtra("currencyIndex", 0);

    showButtons();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    boolean ret = true;
    switch (keyCode) {
      // Back plays the same slide-out as Cancel rather than finishing at once.
      case KeyEvent.KEYCODE_BACK:
        onClickCancel(null);
        break;
      default:
        ret = super.onKeyDown(keyCode, event);
        break;
    }
    return ret;
  }

}
