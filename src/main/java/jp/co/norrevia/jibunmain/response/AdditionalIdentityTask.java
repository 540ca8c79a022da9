/*
 * Builds an identity-information update request from the calling Activity's intent, the stored
 * form record, session settings and analytics data, sends it, and passes the response to a result
 * handler chosen by interface id. run() reads IF_ID from the callback Activity's intent and stores
 * a new empty result object in AppState. It then resolves the URL, stamps requestTime and builds
 * the body. For 8001 the body is a signed JSON string; for 8002 it is a multipart body whose parts
 * depend on the nationality flag. Both bodies wrap the parameters as param1 (timestamp), param2
 * (parameters) and param3 (signature). loadFormData fills the instance fields, and the two
 * builders then read those fields.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.norrevia.jibunmain.Ao0500;
import jp.co.norrevia.jibunmain.Ao0800;
import jp.co.norrevia.jibunmain.LivenessImages;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.ApiResult;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorResult;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.UserSession;
import jp.co.norrevia.jibunmain.session.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本人情報更新
 */
public class AdditionalIdentityTask extends HttpRequestThread {
  /**
   * Set in run() just before the request body is built, so the signing timestamp and APP_DATE are
   * both formatted from the same instant.
   */
  private Date requestTime = null; // リクエスト開始日時

  /**
   * Every field defaults to an empty string, and loadFormData replaces null getter results with
   * "", so the builders never put a null into the JSON.
   */
  private String cicNumber = ""; // CIC
  private String appNo = ""; // 申し込み番号
  private String familyName = ""; // 姓
  private String firstName = ""; // 名
  private String familyNameKana = ""; // 姓カナ
  private String firstNameKana = ""; // 名カナ
  private String postalPrefix = ""; // 郵便番号1
  private String postalSuffix = ""; // 郵便番号2
  private String postalCode = ""; // 郵便番号
  private String prefectures = ""; // 都道府県
  private String city = ""; // 市区町村
  private String address = ""; // 住所番地以降
  private String birthYear = ""; // 生年月日年
  private String birthMonth = ""; // 生年月日月
  private String birthDay = ""; // 生年月日日
  private String birthday = ""; // 生年月日
  private String docTypeApp = ""; // 本人確認書類種類（DOC_TYPE_APP）
  private String docNumber1 = ""; // 本人確認書類番号（DOC_NO_1）
  private String appDate = ""; // 申し込み日
  private String docTypeNew = ""; // 本人確認書類種類（DOC_TYPE_NEW）
  private String docNumber2 = ""; // 本人確認書類番号（DOC_NO_2）
  private String nationalityFlg = ""; // 国籍フラグ
  private String nationalityArea = ""; // 国籍（地域）
  private String residenceStatus = ""; // 在留資格
  private String residenceExpiry = ""; // 在留期間満了日
  private String permitDate = ""; // 在留資格許可日
  private String checkType = ""; // 確認種別
  /**
   * The senders set this when building the body throws; run() checks it and returns at once,
   * because the sender has already set kind -1 and posted the callback.
   */
  private boolean requestFailed = false; // リクエストデータ作成失敗

  /**
   * コンストラクタ
   *
   * @param handler
   * @param callback
   */
  public AdditionalIdentityTask(Handler handler, Runnable callback) {
    super(handler, callback);

    DebugLog.logEnter();
  }

  /**
   * データのシグネチャを作成する
   *
   * <pre>
   *   @param timestamp タイムスタンプ
   *   @param postData POSTデータのJSON
   *   @return シグネチャ
   * </pre>
   */
  private String sign(String timestamp, JSONObject postData) throws Exception {
    // 空白・改行を除いた文字列（シグネチャには使われない）
    String jsonString = postData.toString().trim();
    String jsonStringStriped = jsonString.replaceAll(" ", "").replaceAll("\r\n", "").replaceAll("\n", "");
    int keyId;
    int salt;
    int stretch;
    // The environment value selects which three resource ids (key, salt, stretch) are decrypted
    // into the signing key; any other value, including null, throws, and the senders' catch turns
    // that into a failed build.
    String environment = AppState.getHelper().getLastValue();
    if (environment != null && // 環境チェック
        environment.equals("0")) {
      keyId = R.string.WORD26000;
      salt = R.string.WORD27000;
      stretch = R.string.WORD28000;
    } else if (environment != null &&
        environment.equals("1")) {
      keyId = R.string.WORD29000;
      salt = R.string.WORD30000;
      stretch = R.string.WORD31000;
    } else {
      throw new Exception("CIDER environment is invalid.");
    }
    String keyCode = CryptoUtil.decryptFromResources(keyId, salt, stretch);
    // postData is concatenated through JSONObject.toString(), which writes the object without
    // whitespace, so the signed text has the form timestamp!{"APP_NO":...}!key, joined by "!".
    String signSource = timestamp + "!" + postData + "!" + keyCode; // postdata要素を!でつなげた値
    String signature = CryptoUtil.digest2(signSource, 0);
    return signature;
  }

  /**
   * 入力ページの値をフィールドにロード
   *
   * @param callback
   */
  private void loadFormData(Runnable callback) {
    // Runs once inside each builder, so the fields reflect the intent and AppState as they are
    // when the body is built.
    DebugLog.logEnter();

    // The callback must be an Activity; its intent supplies the application number, the
    // nationality flag and the check type.
    Intent intent = ((Activity) callback).getIntent();
    FormRecord formRecord = AppState.getRequest();
    UserSession session = AppState.getDbHandler().getSettings();
    String tmpCicNumber = session.getBranchUserNo(); // CIC
    // When the session has no branch user number, the CIC becomes "" rather than null.
    cicNumber = tmpCicNumber != null ? session.getBranchUserNo() : "";
    String tmpAppNo = intent.getStringExtra("CIDER_APP_NO"); // 申し込み番号
    appNo = tmpAppNo != null ? intent.getStringExtra("CIDER_APP_NO") : "";
    // When there is no form record, the name, address and birth fields keep their current values,
    // which are "" on a fresh task.
    if (formRecord != null) {
      String tmpFamilyName = formRecord.getText01(); // 姓
      familyName = tmpFamilyName != null ? formRecord.getText01() : "";
      String tmpFirstName = formRecord.getText02(); // 名
      firstName = tmpFirstName != null ? formRecord.getText02() : "";
      String tmpFamilyNameKana = formRecord.getText03(); // 姓カナ
      familyNameKana = tmpFamilyNameKana != null ? formRecord.getText03() : "";
      String tmpFirstNameKana = formRecord.getText04(); // 名カナ
      firstNameKana = tmpFirstNameKana != null ? formRecord.getText04() : "";
      String tmpPostalPrefix = formRecord.getText10(); // 郵便番号1
      postalPrefix = tmpPostalPrefix != null ? formRecord.getText10() : "";
      String tmpPostalSuffix = formRecord.getText11(); // 郵便番号2
      postalSuffix = tmpPostalSuffix != null ? formRecord.getText11() : "";
      // The two postal parts are joined without a separator; for example "123" and "4567" give
      // "1234567".
      postalCode = postalPrefix + postalSuffix; // 郵便番号 1/2 結合
      String tmpPrefectures = formRecord.getText12(); // 都道府県
      prefectures = tmpPrefectures != null ? formRecord.getText12() : "";
      String tmpCity = formRecord.getText13(); // 市区町村
      city = tmpCity != null ? formRecord.getText13() : "";
      String tmpAddress = formRecord.getText14(); // 住所番地以降
      address = tmpAddress != null ? formRecord.getText14() : "";
      String tmpBirthYear = formRecord.getText07(); // 生年月日年
      birthYear = tmpBirthYear != null ? formRecord.getText07() : "";
      String tmpBirthMonth = formRecord.getText08(); // 生年月日月
      birthMonth = tmpBirthMonth != null ? formRecord.getText08() : "";
      String tmpBirthDay = formRecord.getText09(); // 生年月日日
      birthDay = tmpBirthDay != null ? formRecord.getText09() : "";
    }
    // The parts are joined with no separator and no padding, so a one-digit month stays one digit
    // in the result.
    birthday = birthYear + birthMonth + birthDay; // 生年月日 年/月/日 結合
    docTypeApp = "07"; // 本人確認書類種類（DOC_TYPE_APP）
    // Formatted from requestTime, so APP_DATE matches the date portion of the signing timestamp.
    appDate = formatDate("yyyyMMdd"); // 申込日
    docTypeNew = "07"; // 本人確認書類種類（DOC_TYPE_NEW）
    String tmpNationalityFlg = intent.getStringExtra("NATIONALITY_FLG");
    nationalityFlg = tmpNationalityFlg != null ?
        intent.getStringExtra("NATIONALITY_FLG") : "";
    // Without analytics data, the document numbers and the nationality and residence fields stay
    // "". When it is present, both document numbers get the same value.
    if (AppState.getAnalytics() != null) {
      docNumber1 = AppState.getAnalytics().getDocumentNumber();
      docNumber2 = AppState.getAnalytics().getDocumentNumber();
      nationalityArea = AppState.getAnalytics().getNationalityArea();
      residenceStatus = AppState.getAnalytics().getResidenceStatus();
      // 期限なしの場合は2999/12/31を在留期間満了日とする
      String[] expiry = (AppState.getAnalytics().isUnlimitedPeriod() ?
          "2999/12/31" :
          AppState.getAnalytics().getExpiryDate()).split("/");
      if (expiry.length >= 3) {
        residenceExpiry = expiry[0] + expiry[1] + expiry[2];
      }
      String[] date = AppState.getAnalytics().getPermitDate().split("/");
      if (date.length >= 3) {
        permitDate = date[0] + date[1] + date[2];
      }
    }
    // A true CHECK_TYPE extra gives "1"; false or an absent extra gives "4".
    checkType = intent.getBooleanExtra("CHECK_TYPE", false) ?
        "1" : "4";
  }

  /**
   * JSONパラメータ生成
   *
   * @param callback
   * @return JSONObject
   * @throws JSONException
   */
  private JSONObject buildParams(Runnable callback) throws JSONException {

    loadFormData(callback);

    // The 8001 body carries every identity field, including both document types and numbers and
    // the application date.
    JSONObject params = new JSONObject();
    params.put("APP_NO", appNo);
    params.put("FAMILY_NAME", familyName);
    params.put("FIRST_NAME", firstName);
    params.put("FAMILY_NAME_KANA", familyNameKana);
    params.put("FIRST_NAME_KANA", firstNameKana);
    params.put("POSTAL_CODE", postalCode);
    params.put("PREFECTURES", prefectures);
    params.put("CITY", city);
    params.put("ADDRESS", address);
    params.put("BIRTHDAY", birthday);
    params.put("DOC_TYPE_APP", docTypeApp);
    params.put("DOC_NO_1", docNumber1);
    params.put("APP_DATE", appDate);
    params.put("DOC_TYPE_NEW", docTypeNew);
    params.put("DOC_NO_2", docNumber2);
    params.put("NATIONALITY_FLG", nationalityFlg);
    params.put("NATIONALITY_AREA", nationalityArea);
    params.put("RESI_STS", residenceStatus);
    params.put("RESI_EXP_DATE", residenceExpiry);
    params.put("PERMIT_DATE", permitDate);
    params.put("CHECK_TYPE", checkType);
    return params;
  }

  /**
   * JSONパラメータ生成CIC版
   *
   * @param callback
   * @return JSONObject
   * @throws JSONException
   */
  private JSONObject buildCicParams(Runnable callback) throws JSONException {

    loadFormData(callback);

    JSONObject params = new JSONObject();
    // A flag of "1" sends only the CIC, the flag and the check type. Any other value sends the
    // full identity set but leaves out APP_DATE, DOC_TYPE_APP and DOC_NO_1, and leaves out APP_NO
    // when it is empty.
    if (nationalityFlg.equals("1")) {
      params.put("CIC", cicNumber);
      params.put("NATIONALITY_FLG", nationalityFlg);
    } else {
      params.put("CIC", cicNumber);
      if (!appNo.equals("")) {
        params.put("APP_NO", appNo);
      }
      params.put("FAMILY_NAME", familyName);
      params.put("FIRST_NAME", firstName);
      params.put("FAMILY_NAME_KANA", familyNameKana);
      params.put("FIRST_NAME_KANA", firstNameKana);
      params.put("POSTAL_CODE", postalCode);
      params.put("PREFECTURES", prefectures);
      params.put("CITY", city);
      params.put("ADDRESS", address);
      params.put("BIRTHDAY", birthday);
      params.put("DOC_TYPE_NEW", docTypeNew);
      params.put("DOC_NO_2", docNumber2);
      params.put("NATIONALITY_FLG", nationalityFlg);
      params.put("NATIONALITY_AREA", nationalityArea);
      params.put("RESI_STS", residenceStatus);
      params.put("RESI_EXP_DATE", residenceExpiry);
      params.put("PERMIT_DATE", permitDate);
    }
    params.put("CHECK_TYPE", checkType);
    return params;
  }

  /**
   * レスポンス処理
   *
   * @param ifId
   */
  private void dispatchSubRequest(int ifId) {
    DebugLog.logEnter();

    // Stays -1 when there is no response body or no callback, so run() reports failure.
    int kind = -1;
    String body = getResponse();
    int status = getStatusCode();
    Runnable callback = getCallback();
    if (body != null && callback != null) {
      HttpStatusHandler second = null;
      // The handler class depends on the interface id: 8002 uses JsonResultTask and 8001 uses
      // JsonResultHandler.
      switch (ifId) {
      case 8002:
        second = new JsonResultTask((Activity) callback, body, status);
        break;
      case 8001:
        second = new JsonResultHandler((Activity) callback, body, status);
        break;
      }
      // For any other id, the callback is posted and the method returns without setting kind.
      if (second == null) {
        postCallback();
        return;
      }
      second.handleStatus();
      // The kind reported to the caller is the result code that the chosen handler produced after
      // its status handling.
      kind = second.getResultCode();
    }
    setKind(kind);
  }

  /**
   * リクエスト開始日時を指定の書式で文字列にする
   *
   * @param timestamp 日時の書式
   * @return 書式化した日時
   */
  private String formatDate(String timestamp) {
    // Uses ICU date patterns; for example "yyyyMMdd" yields eight digits and "yyyyMMddHHmmss"
    // yields fourteen.
    SimpleDateFormat format = new SimpleDateFormat(timestamp);
    String timeFmt = format.format(requestTime);
    return timeFmt;
  }

  /**
   * リクエスト前処理
   *
   * @param ifId
   */
  private void prepareScreen(int ifId) {
    DebugLog.logEnter();

    // Puts a new empty result object into AppState for the interface before the request; other ids
    // leave AppState unchanged.
    switch (ifId) {
    case 8002:
      AppState.acceptK3(new ErrorResult());
      break;
    case 8001:
      AppState.acceptL2(new ApiResult());
      break;
    }
  }

  /**
   * リクエストデータ作成
   *
   * @param ifId
   */
  private void afterRequest(int ifId) {
    DebugLog.logEnter();

    // Builds the body for the interface; ids other than 8001 and 8002 set no body here.
    switch (ifId) {
    case 8002:
      sendDocumentRequest();
      break;
    case 8001:
      sendJsonRequest();
      break;
    }
  }

  /**
   * URLをロードする
   *
   * @param ifId
   * @return URLを取得できたか
   */
  private boolean loadMessage(int ifId) {
    DebugLog.logEnter();

    // The resource id stays 0 for an unknown interface id; a null lookup makes run() report kind
    // -1 without sending anything.
    int urlId = 0;
    switch (ifId) {
    case 8002:
      urlId = 248;
      break;
    case 8001:
      urlId = 247;
      break;
    }
    String url = AppState.getLifecycleManager().getString(urlId, 0);
    if (url == null) {
      return false;
    }
    setUrl(url);
    return true;
  }

  /**
   * 　マルチパート境界文字列を初期化する
   */
  private void initBoundary() {
    Random rand = new Random();
    // The boundary is a fixed string held in the inherited field, and sendDocumentRequest passes
    // it to the multipart body before adding parts.
    multipartBoundary = "POST-boundary-UpdateAdditionalIdentification";
  }

  /**
   * 本人情報更新リクエスト
   */
  private void sendJsonRequest() {
    DebugLog.logEnter();

    // Without a callback there is no Activity to read from, so the method reports -1 and posts the
    // callback at once.
    Runnable runner = getCallback();
    if (runner == null) {
      setKind(-1);
      postCallback();
      return;
    }

    try {
      String timestamp = formatDate("yyyyMMddHHmmss");

      // The parameters are built before signing because the signature covers their JSON text.
      JSONObject postData = buildParams(runner);

      String singnedCode = sign(timestamp, postData);

      // POSTデータのJSON作るよ
      JSONObject jsonBody = new JSONObject();

      jsonBody.put("param1", timestamp).put("param2", postData).put("param3", singnedCode);

      setPostData(jsonBody.toString());

    } catch (Exception e) {
      // Any failure in building, signing or encoding marks the build as failed, so run() returns
      // before executing the request.
      requestFailed = true;
      setKind(-1);
      postCallback();
    }

  }

  /**
   * 本人確認書類アップロードリクエスト
   */
  private void sendDocumentRequest() {
    DebugLog.logEnter();

    Runnable runner = getCallback();
    if (runner == null) {
      setKind(-1);
      postCallback();
      return;
    }
    // The intent is read again here to choose which parts the multipart body gets.
    Intent screen = ((Activity) runner).getIntent();

    // The boundary must be set before any part is added, because each part is framed with it.
    initBoundary(); // マルチパート形式用の境界文字列の設定
    MultipartBody multipartBody = new MultipartBody();
    multipartBody.setBoundary(multipartBoundary);

    try {
      String timestamp = formatDate("yyyyMMddHHmmss");

      JSONObject postData = buildCicParams(runner);

      String singnedCode = sign(timestamp, postData);

      // POSTデータのJSON作るよ
      JSONObject jsonBody = new JSONObject();

      jsonBody.put("param1", timestamp).put("param2", postData).put("param3", singnedCode);

      // The extra is read straight from the intent rather than from the defaulted field. If it is
      // absent, equals throws, and the catch below treats that as a failed build.
      String nationality = screen.getStringExtra("NATIONALITY_FLG"); // 国籍フラグ
      // Flag "2" sends the JSON part, three document images and two face images, in that order.
      if (nationality.equals("2")) { // 書類画像と顔画像を添付する

        multipartBody.addJsonPart(jsonBody.toString());
        multipartBody.addImagePart("DOC_IMAGE1", Ao0800.loadPreviewFile(), "DOC_IMAGE1.jpg");
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Bitmap cropped = Ao0800.getCroppedBitmap();
        // Each bitmap is re-encoded as JPEG at quality 100 into its own byte buffer before it is
        // added as a part.
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, bout);
        multipartBody.addImagePart("DOC_IMAGE2", bout.toByteArray(), "DOC_IMAGE2.jpg");
        bout = new ByteArrayOutputStream();
        Bitmap full = Ao0800.getFullBitmap();
        full.compress(Bitmap.CompressFormat.JPEG, 100, bout);
        multipartBody.addImagePart("DOC_IMAGE3", bout.toByteArray(), "DOC_IMAGE3.jpg");
        // Only the first two liveness image paths are read; if there are fewer than two, get
        // throws and the build fails.
        List<String> files = LivenessImages.getLivenessImagePaths(
            Ao0500.requestId3, AppState.getAppContext());
        FileInputStream is1 = new FileInputStream(files.get(0));
        InputStream bufferedIs1 = new BufferedInputStream(is1);
        multipartBody.addImagePart("FACE_IMAGE1", org.apache.commons.io.IOUtils.toByteArray(bufferedIs1), "FACE_IMAGE1.jpg");
        bufferedIs1.close();
        FileInputStream is2 = new FileInputStream(files.get(1));
        InputStream bufferedIs2 = new BufferedInputStream(is2);
        multipartBody.addImagePart("FACE_IMAGE2", org.apache.commons.io.IOUtils.toByteArray(bufferedIs2), "FACE_IMAGE2.jpg");
        bufferedIs2.close();
        // finish() is called only after the last part, in both branches.
        multipartBody.finish();

      } else if (nationality.equals("1")) { // JSONのみ送信する

        // Flag "1" sends only the JSON part. Any other flag adds no parts before the buffer is
        // taken.
        multipartBody.addJsonPart(jsonBody.toString());
        multipartBody.finish();

      }

      setPostBytes(multipartBody.getBuffer());

    } catch (Exception e) {
      requestFailed = true;
      setKind(-1);
      postCallback();
    }
  }

  @Override
  public void run() {
    DebugLog.logEnter();
    Runnable callback = getCallback();
    // ifId stays 1 when there is no callback or no IF_ID extra; 1 matches no case below, so the
    // URL lookup uses id 0.
    int ifId = 1;
    if (callback != null) {
      Intent intent = ((Activity) callback).getIntent();
      ifId = intent.getIntExtra("IF_ID", 1);
    }
    prepareScreen(ifId);
    if (loadMessage(ifId)) {
      Calendar c = Calendar.getInstance();
      // Must run before afterRequest, because formatDate reads requestTime.
      requestTime = c.getTime();
      // Reset on each run so that a failure from an earlier run cannot cause an early return.
      requestFailed = false;
      afterRequest(ifId);
      if (requestFailed) {
        return;
      }

      // レスポンスの取得
      setResponseCharset("UTF-8");
      if (execute()) {
        // レスポンス待ち
        while (getResultCode() == 1) {}
        String responseBody = getResponse();
        DebugLog.logInfo("COMM RESPONSE : " + responseBody);
        dispatchSubRequest(ifId);
      } else {
        setKind(-1);
      }
    } else {
      setKind(-1);
    }
    // Posted on every path through run(), except a failed request build, where the sender has
    // already posted it.
    postCallback();
  }
}
