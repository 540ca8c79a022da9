/*
 * Shows, in a WebView, the URL that the caller passes as the "DISP_URL" extra, and closes with a
 * result code that depends on the function-bar button pressed (5, 9003 or 9001). onCreate requests
 * a window feature, inflates the layout, and configures the WebView through setupWebView and
 * getWebView. It then loads the URL only when isNetworkConnected is true; otherwise it shows a
 * NoticeDialogFragment with form 510 and dialog 151. Dialog callbacks for form 510 are handled
 * here, where cancelling or a positive tap on dialog 151 closes the screen with result 80, and
 * dialogs from other forms go to the base class.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 表示画面<br/> .
 * <br/>
 * 
 * <pre>
 *  条件：表示したいURLがセットされていること
 * 処理  ：
 *         1.該当URLを表示する
 * <br/>
 * </pre>
 * 
 */
public class Ta0900 extends BaseWebViewActivity {

  /**
   * Filled lazily by getWebView; a failed lookup leaves it null, so the next call looks again.
   */
  private WebView webView = null;

  /** webViewのUrLとrequestCodeを設定しインテントのセットを行う.
   * 
   * @param activity あらたにActivityを開く親のActivity
   * @param strUrl webViewに表示するURL
   * @param requestCode 新しく開くActivityに設定するrequestCode
   */
  public static void startWithUrl(Activity activity, final String strUrl, int requestCode) {
    // Uses page transition value 2 as the default.
    startWithUrlAndCode(activity, strUrl, requestCode, 2);
  }

  /**
   * URL 設定付きでウィンドウの表示.<br/>
   * 
   * @param activity 呼び出し元クラスの Activity
   * @param strUrl 表示する URL
   * @param requestCode codeが返ってきた時分岐を取るため使う任意のコード
   * @param pageTrans ページ遷移アニメーションID
   */
  public static void startWithUrlAndCode(Activity activity, final String strUrl, int requestCode, int pageTrans) {
    // With a null URL no activity starts, so the caller's onActivityResult is never called for
    // this requestCode.
    if (strUrl == null) {
      // URLがnullの場合、表示しない
      return;
    }
    Context context = activity.getApplicationContext();
    Intent intent = new Intent(context, Ta0900.class);

    // 画面描画にURL利用
    intent.putExtra("DISP_URL", strUrl);
    // Only the two base types apply pageTrans; any other Activity gets a plain
    // startActivityForResult.
    if (activity instanceof BaseActivity) {
      // 表示
      ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else if (activity instanceof BaseCommActivity) {
      // 表示
      ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
    return;
  }

  @Override
  public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
    // ダイアログ判定
    Dialog rstDialog = null;
    // These casts require every dialog routed here to be a NoticeDialogFragment; any other
    // DialogFragment throws ClassCastException.
    int id_form = ((NoticeDialogFragment)dialog).getFormId();
    int id_diag = ((NoticeDialogFragment)dialog).getDiagId();
    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",id_form,id_diag));
    // Form 510 returns null, so this class builds no dialog for it; every other form is built by
    // the base class.
    if(510 == id_form) {
      // TA0900処理無し
    } else {
      rstDialog = super.buildDialog(dialog, builder);
    }
    return rstDialog;
  }

  @Override
  public void onDialogCancelled(DialogFragment dialog) {
    // ダイアログ判定
    int id_form = ((NoticeDialogFragment)dialog).getFormId();
    int id_diag = ((NoticeDialogFragment)dialog).getDiagId();
    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",id_form,id_diag));
    // Dialogs from form 510 never reach super.onDialogCancelled; other dialog ids under 510 are
    // ignored.
    if(510 == id_form) {
      // TA0900処理
      switch (id_diag) {
        // Cancelling and a positive tap on dialog 151 both end with result 80, so the caller sees
        // the same code either way.
        case 151:
          // Network error dialogがキャンセルになったら画面を閉じる
          setResult(80);
          finish();
          break;
        default:
          break;
      }
    } else {
      super.onDialogCancelled(dialog);
    }
  }

  @Override
  public void onNegativeClick(DialogFragment dialog) {
    // ダイアログ判定
    int id_form = ((NoticeDialogFragment)dialog).getFormId();
    int id_diag = ((NoticeDialogFragment)dialog).getDiagId();
    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",id_form,id_diag));
    // A negative click on a form 510 dialog does nothing and is not passed to the base class.
    if(510 == id_form) {
      // TA0900処理無し
    } else {
      super.onNegativeClick(dialog);
    }
  }

  @Override
  public void onPositiveClick(DialogFragment dialog) {
    // ダイアログ判定
    int id_form = ((NoticeDialogFragment)dialog).getFormId();
    int id_diag = ((NoticeDialogFragment)dialog).getDiagId();
    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",id_form,id_diag));
    if(510 == id_form) {
      // TA0900処理
      switch (id_diag) {
        // Mirrors the cancel handling so that the network-error dialog always closes the screen.
        case 151:
          // Network error dialogがタップされたら画面を閉じる
          setResult(80);
          finish();
          break;
        default:
          break;
      }
    } else {
      super.onPositiveClick(dialog);
    }
  }

  /** セットアップ済みのWebViewオブジェクトの取得.
   * 
   * @return WebViewオブジェクト
   */
  @Override
  protected WebView getWebView() {
    if (webView == null) {
      // Works only after setContentView has inflated the layout that holds the view with this id.
      webView = (WebView) this.findViewById(R.id.TA0900_WEBVIEW);
    }
    return webView;
  }

  /** WebViewに関する必要な設定を行う. */
  @Override
  protected void setupWebView() {
    super.setupWebView();
    // Runs after super.setupWebView, so LoginPageClient is the client in place when setup
    // finishes.
    getWebView().setWebViewClient(new LoginPageClient());
  }

  /** 戻るボタン押下.
   * 
   * @param v ファンクションバーの戻るボタンを表すView
   */
  public void onClickBack(View v) {
    DebugLog.logEnter();
    // Each function-bar button closes with its own result code: back returns 5, IB end 9003 and
    // top 9001.
    setResult(5);
    finish();
    return;
  }

  /** IBEND押下.
   * 
   * @param v ファンクションバーのIBENDボタンを表すView
   */
  public void onClickIbEnd(View v) {
    DebugLog.logEnter();
    setResult(9003);
    finish();
    return;
  }

  /** TOP押下.
   * 
   * @param v ファンクションバーのTOPボタンを表すView
   */
  public void onClickTop(View v) {
    DebugLog.logEnter();
    setResult(9001);
    finish();
    return;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);

    if (AppState.isNotReady()) {
      openHomeScreen();
      return;
    }
    setScreenId("TA0900");

    // requestWindowFeature has to come before setContentView, or Android throws.
    requestWindowFeature(5);
    setContentView(R.layout.ta0900);
    // Must follow setContentView, because getWebView finds the WebView by id in the inflated
    // layout.
    setupWebView();

    Intent intent = getIntent();
    String strURL = intent.getStringExtra("DISP_URL");
    // The extra is read without a null check; the static starters never send a null URL.
    if (isNetworkConnected()) {// 接続されているならloadのまま
      // 画面情報を取得して表示をする
      getWebView().loadUrl(strURL);
    } else {
      // エラー通知のみを行う
      int FormId = 510;
      // These ids match the form 510 and dialog 151 branches in the dialog callbacks, which close
      // the screen with result 80.
      int DiagId = 151;
      NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(FormId, DiagId);
      dialog.show(getFragmentManager(), "TA0900");
    }
    return;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    boolean ret = true;
    // Search and back are consumed, so only the function-bar buttons and the dialog close this
    // screen.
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
}
