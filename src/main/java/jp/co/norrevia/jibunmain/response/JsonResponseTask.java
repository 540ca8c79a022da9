/*
 * Handles an RPC response by status. Each handler stores a NoOpCallback with the status and
 * message texts in AppState, then completes; only 200 completes with true. The 400 and 500
 * handlers take "code" and "message" strings from the JSON payload, and 302 uses a
 * lifecycle-manager string. A parse failure or a non-string field completes false without storing
 * anything.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoOpCallback;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * RPCコールにおけるレスポンスを担当する
 * ResponseDispatcherを継承し、レスポンス内容のチェックと、その後の処理を担当する。
 */
public class JsonResponseTask extends ResponseDispatcher {

  /**
   * コンストラクタ
   */
  public JsonResponseTask(Activity callback, String response, int responseCode) {
    super(callback, response, responseCode);
    DebugLog.logEnter();

  }

  // レスポンスエラーメッセージ
  private void saveResult(int statusCode, String message1, String statusCode1, String message2) {
    DebugLog.logEnter();

    // The status code and the three texts go into one object, which replaces whatever was stored
    // through acceptS0.
    NoOpCallback dialog = new NoOpCallback();
    dialog.onCountChanged(statusCode);
    dialog.onError(message1);
    dialog.onTitleChanged(statusCode1);
    dialog.onMessage(message2);
    AppState.acceptS0(dialog);
  }

  /**
   * 400エラー時の処理
   *
   */
  @Override
  protected void onBadRequest() {
    DebugLog.logEnter();

    try {
      // A missing "code" or "message" key makes get throw, and the catch completes false without
      // storing.
      JSONObject json = new JSONObject(payload);
      Object code = json.get("code");
      if (!(code instanceof String)) {
        complete(false);
        return;
      }
      Object message = json.get("message");
      if (!(message instanceof String)) {
        complete(false);
        return;
      }
      saveResult(400, "", (String) code, (String) message);
    } catch (Exception e) {
      complete(false);
      return;
    }

    complete(false);
  }

  /**
   * 302エラー時の処理
   *
   */
  @Override
  protected void onRedirect() {
    DebugLog.logEnter();

    // A null lookup completes false without storing a result.
    String temp = AppState.getLifecycleManager().getString(29);
    String message = "";
    if (temp == null) {
      complete(false);
      return;
    }
    saveResult(302, temp, "", message);
    complete(false);
  }

  /**
   * 500エラー時の処理
   *
   */
  @Override
  protected void onServerError() {
    DebugLog.logEnter();

    try {
      JSONObject json = new JSONObject(payload);
      Object code = json.get("code");
      if (!(code instanceof String)) {
        complete(false);
        return;
      }
      Object message = json.get("message");
      if (!(message instanceof String)) {
        complete(false);
        return;
      }
      saveResult(500, "", (String) code, (String) message);
    } catch (Exception e) {
      complete(false);
      return;
    }

    complete(false);
  }

  /**
   * 200正常時の処理
   *
   */
  @Override
  protected void onSuccess() {
    DebugLog.logEnter();
    String temp = "";
    // On success, the status is stored with empty texts before completing with true.
    saveResult(200, temp, "", "");
    complete(true);
  }
}
