/*
 * Confirmation screen that picks one of three layouts from intent extras, fills in their texts and
 * returns the user's choice. An empty rg_title gives the notice layout; otherwise an empty
 * rg_button_cancel gives the one-button layout; otherwise the yes/no layout is used. onCreate must
 * choose the layout before setContentView and fill the texts after it, since the text views come
 * from that layout. OK, Cancel and the back key all go through returnResult, which answers with
 * result 9003 and a BUTTON_SELECT boolean.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.model.DebugLog;

 /**
  * 確認画面管理クラスです。
  * ・本画面管理クラスは{@link BaseActivity} を継承しています。 ・画面のlayoutファイルを差し替えることで
  * お知らせメッセージ、ボタン1つ、はい/いいえ、の 3種類の画面表示を動的に行います。
  *
  */
public class Rg0010 extends BaseActivity {

     /**
      * デフォルトではお知らせ用のレイアウトを反映させます。
      */
     private static int layoutId = R.layout.rg0010_3;

//////////////////////////////////////////////////////////////////////////////////////////////////// private メソッド

     /**
      * 「はい」または「いいえ」のボタンが押されたら呼び出されます。
      * 呼び出し元に結果を返して終了します。
      */
     private void returnResult(boolean buttonSelect) {
          // The launching intent is reused, so the caller gets its own extras back together with
          // BUTTON_SELECT.
          Intent intent = getIntent();

          Bundle bundle = new Bundle();
          bundle.putBoolean("BUTTON_SELECT",buttonSelect);

          intent.putExtras(bundle);

          // Both answers use result code 9003; the caller tells yes from no only by the boolean.
          setResult(9003,intent);
          finish();
     }

     /**
      * 動的に画面レイアウトを切り替えます。
      */
     private void selectLayout() {
          Intent intent = getIntent();

          // The title is checked first, so an empty title picks the notice layout whatever the
          // button texts are; rg_title and rg_button_cancel are expected to be present, with an
          // empty string meaning absent.
          if (intent.getStringExtra("rg_title").equals("")) {
               // 引数にタイトル文字列が無い場合はお知らせ用として表示
               layoutId = R.layout.rg0010_3;

          } else if (intent.getStringExtra("rg_button_cancel").equals("")) {
               // 引数にキャンセルボタン文字列がない場合はボタン1つの画面表示
               layoutId = R.layout.rg0010_2;

          } else {
               // はい／いいえの画面表示
               layoutId = R.layout.rg0010;
          }
     }

     /**
      * 動的に画面のテキストを挿入します。
      */
     private void populateTexts() {
          Intent intent = getIntent();

          // Each empty extra leaves the text the chosen layout already has.
          if (!intent.getStringExtra("rg_title").equals("")) {
               ((TextView)findViewById(R.id.RG0010_TEXT_TITLE)).setText(intent.getStringExtra("rg_title"));
          }

          if (!intent.getStringExtra("rg_info").equals("")) {
               ((TextView)findViewById(R.id.RG0010_TEXT_INFO)).setText(intent.getStringExtra("rg_info"));
          }

          if (!intent.getStringExtra("rg_button_cancel").equals("")) {
               ((TextView)findViewById(R.id.RG0010_TEXT_BUTTON_1)).setText(intent.getStringExtra("rg_button_cancel"));
          }

          if (!intent.getStringExtra("rg_button_ok").equals("")) {
               ((TextView)findViewById(R.id.RG0010_TEXT_BUTTON_2)).setText(intent.getStringExtra("rg_button_ok"));
          }
     }

     /**
      * This method is overridden to get rid of the default transition animation of the screen.
      */
     @Override
     public void finish() {
          super.finish();
          overridePendingTransition(0, 0);
     }

     /**
      * (non-Javadoc)
      *
      * @see android.app.Activity#onActivityResult(int, int,
      *      android.content.Intent)
      */
     @Override
     protected void onActivityResult(final int requestCode,
               final int resultCode, Intent data) {
          DebugLog.logEnter();
          super.onActivityResult(requestCode, resultCode, data);
     }

     /**
      * いいえボタンが押されたら呼び出されます。
      *
      * @param v
      * */
     public void onClickCancel(View v) {
          returnResult(false);
     }

     /**
      * はいボタンが押されたら呼び出されます。
      *
      * @param v
      * */
     public void onClickOK(View v) {
          returnResult(true);
     }

     /**
      * onCreateメソッドです。
      */
     @Override
     public void onCreate(Bundle savedInstanceState) {
          DebugLog.logEnter();
          super.onCreate(savedInstanceState);
          setScreenId("RG0010");

          // レイアウトを選択
          selectLayout();
          // layoutId is static, so it keeps its last value across instances, but selectLayout sets
          // it on every path before this call.
          setContentView(layoutId);

          // 画面にテキストを挿入
          populateTexts();
     }

     /**
      * 戻るキーは「いいえ」扱いで画面を閉じ、検索キーは無効にします。
      *
      * @param keyCode
      * @param event
      * @return
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          DebugLog.logEnter();
          boolean ret = false;
          switch (keyCode) {
               case KeyEvent.KEYCODE_SEARCH:
                    // Do nothing
                    ret = true;
                    break;
               case KeyEvent.KEYCODE_BACK:
                    // 画面を閉じて呼び出し元へ戻る
                    returnResult(false);
                    break;
               default:
                    ret = super.onKeyDown(keyCode, event);
                    break;
                }
                return ret;
           }

     /**
      * onResumeメソッドです。
      */
     @Override
    public void onResume() {
        super.onResume();
    }
}
