/*
 * Runs one push-notification request on a worker thread and reports the outcome through setKind
 * and postCallback. run reads IF_ID from the callback Activity's intent, and prepareRequest maps
 * IDs 2000–2003 to a URL. buildRequest then has one of four builders fill a fresh ParamXmlBuilder
 * with XML and turn it into three signed post parameters. After execute(), run waits while the
 * result code is 1, and processResponse hands the reply to a handler chosen by the same ID. The
 * callback Runnable must be an Activity, since every step casts it.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushManager;

public class PushRegistrationRequest extends HttpRequestThread {

    /**
     * Cleared to "" by checkPlayServices2, then set in sendRegisterRequest to the fetched FCM
     * token, which may be empty.
     */
    private String regId = null;

    public PushRegistrationRequest(Handler handler, Runnable callback) {
        super(handler, callback);
        DebugLog.logEnter();
    }

    private String createSignature(String timeStamp, String xml) {
        DebugLog.logEnter();
        // The digest input is the timestamp, the raw XML and the value from
        // CryptoUtil.decryptSecretB, joined by "!"; for timestamp T and XML X it is "T!X!" plus
        // that value. The signature covers the unencoded XML, while param2 carries its Shift-JIS
        // URL-encoded form.
        return CryptoUtil.digest2(timeStamp + "!" + xml + "!" + CryptoUtil.decryptSecretB(), 1);
    }

    private boolean isPlayServicesAvailable(Activity callback) {
        if(callback == null) {
            DebugLog.logError("ERROR : Parameter error occured.");
            DebugLog.logExit();
            return false;
        }

        // Only ConnectionResult.SUCCESS counts as available. Any other status, such as services
        // missing or needing an update, yields false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(callback);
        if(resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    private boolean sendRegisterRequest(ParamXmlBuilder requestBuilder) {
        DebugLog.logEnter();

        // Each builder starts with this check; a missing callback sets kind -1 before any XML is
        // written.
        final Runnable callback = getCallback();
        if(callback == null) {
            DebugLog.logError("ERROR : listner is null.");
            setKind(-1);
            return false;
        }
        Context applicationContext = ((Activity) callback).getApplicationContext();
        try {
            String serverTime = AppState.getHttpClient().loadSecureData(applicationContext);
            String cid = "";

            // Unlike the other builders, an empty stored value is allowed here. cid then stays ""
            // and the receive-permission flags are added below. Otherwise the first character is
            // dropped, so "0ABC" gives cid "ABC".
            if(!TextUtils.isEmpty(serverTime)) {
                // データ部（uid）を取り出す
                cid = serverTime.substring(1);
            }
            // デバイストークン生成
            String deviceToken = null;
            String hashCode = null;
            String versionName = PushManager.getVersionName(applicationContext);
            int toSendPermission = 0;
            regId = null;
            // -2 from checkPlayServices2 becomes kind -1000. Otherwise the FCM token is fetched;
            // an empty token becomes kind -1001. The hash sent here is taken over the token,
            // whereas the other builders hash cid.
            int available = checkPlayServices2();
            if(available == -2) {
                setKind(-1000);
                return false;
            } else {
                deviceToken = AppState.getHttpClient().getFcmToken((Activity) callback);
                regId = deviceToken;
                if(TextUtils.isEmpty(deviceToken)) {
                    DebugLog.logError("ERROR : ERROR_PUSH_REGID_UNGET.");
                    setKind(-1001);
                    return false;
                }
                hashCode = CryptoUtil.macBase64(deviceToken);
            }
            // CIC
            String cic = AppState.getDbHandler().getUserInfo().getCic();
            // The permission state is read only when cid is empty. A state of -1 keeps the default
            // 0, and the same value is sent as both the campaign and rate flags.
            if(TextUtils.isEmpty(cid)) {
                int state = AppState.getHttpClient().getPermission(applicationContext);
                if(state != -1) {
                    toSendPermission = state;
                }
            }
            // The resulting layout is PUSH_REQUEST containing PUSH_CMN_DIV (uid, device token,
            // hash, app version, OS fixed at 2, CIC) and then PUSH_SPECIFIC_DIV. Open and close
            // calls must pair in this nesting order for getXml to reflect it. CIC is the one value
            // added without escapeXml.
            requestBuilder.openElement(R.string.PUSH_REQUEST);

            requestBuilder.openElement(R.string.PUSH_CMN_DIV);
            requestBuilder.addElement(R.string.PUSH_UID, escapeXml(cid));
            requestBuilder.addElement(R.string.PUSH_DEVICE_ID, escapeXml(deviceToken));
            requestBuilder.addElement(R.string.PUSH_HASH, escapeXml(hashCode));
            requestBuilder.addElement(R.string.PUSH_APP_VER, escapeXml(versionName));
            requestBuilder.addIntElement(R.string.PUSH_OS, 2);
            requestBuilder.addElement(R.string.PUSH_CIC, cic);
            requestBuilder.closeElement(R.string.PUSH_CMN_DIV);
            requestBuilder.openElement(R.string.PUSH_SPECIFIC_DIV);
            if(TextUtils.isEmpty(cid)) {
                requestBuilder.openElement(R.string.PUSH_RECEIVE_FLAGS);
                requestBuilder.addIntElement(R.string.PUSH_CAMPAIGN_FLAG, toSendPermission);
                requestBuilder.addIntElement(R.string.PUSH_RATE_FLAG, toSendPermission);
                requestBuilder.closeElement(R.string.PUSH_RECEIVE_FLAGS);
            }
            requestBuilder.closeElement(R.string.PUSH_SPECIFIC_DIV);
            requestBuilder.closeElement(R.string.PUSH_REQUEST);

        } catch(NullPointerException ne) {
            DebugLog.logError("ERROR : NullPointerException occured.");
            setKind(-1);
            return false;
        } catch(Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
            setKind(-1);
            return false;
        }

        // These steps must follow the last closeElement so that getXml returns the finished
        // document that the signature covers.
        String timeStamp = currentTimestamp();
        String xml = requestBuilder.getXml();
        String signature = createSignature(timeStamp, xml);

        try {
            requestBuilder.addParam(R.string.param1, timeStamp);
            // The XML is URL-encoded in Shift-JIS to match the Shift_JIS response charset set in
            // run. UnsupportedEncodingException is caught separately but also gives kind -1.
            requestBuilder.addParam(R.string.param2, URLEncoder.encode(xml, "SHIFT-JIS"));
            requestBuilder.addParam(R.string.param3, signature);
        } catch(NullPointerException ne) {
            DebugLog.logError("ERROR : NullPointerException occured.");
            setKind(-1);
            return false;
        } catch(UnsupportedEncodingException ue) {
            DebugLog.logError("ERROR : UnsupportedEncodingException occured.");
            setKind(-1);
            return false;
        } catch(Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
            setKind(-1);
            return false;
        }
        // The post body is the builder's query made from the three params, in the order timestamp,
        // XML, signature.
        setPostData(requestBuilder.getQuery());
        return true;
    }

    private boolean sendCategoryRequest(ParamXmlBuilder requestBuilder) {
        DebugLog.logEnter();

        final Runnable callback = getCallback();
        if(callback == null) {
            DebugLog.logError("ERROR : listner is null.");
            setKind(-1);
            return false;
        }
        Activity activity = (Activity) callback;
        Context applicationContext = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        try {
            String serverTime = AppState.getHttpClient().loadSecureData(applicationContext);
            // Here the stored value is required; empty or null sets kind -2. The first character
            // is the flag and the rest is cid, so "1XYZ" gives flag "1" and cid "XYZ".
            if(TextUtils.isEmpty(serverTime)) {
                DebugLog.logError("ERROR : sVal is empty.");
                setKind(-2);
                return false;
            }
            // 先頭1桁(テスト用顧客判定フラグ)を取り出す
            String testFlag = serverTime.substring(0, 1);
            // データ部（uid）を取り出す
            String cid = serverTime.substring(1);
            String hashCode = CryptoUtil.macBase64(cid);
            String versionName = PushManager.getVersionName(applicationContext);
            requestBuilder.openElement(R.string.PUSH_REQUEST);
            requestBuilder.openElement(R.string.PUSH_CMN_DIV);
            requestBuilder.addElement(R.string.PUSH_UID, escapeXml(cid));
            requestBuilder.addElement(R.string.PUSH_TEST_DEVICE_FLAG, escapeXml(testFlag));
            requestBuilder.addElement(R.string.PUSH_HASH, escapeXml(hashCode));
            requestBuilder.addElement(R.string.PUSH_APP_VER, escapeXml(versionName));
            requestBuilder.closeElement(R.string.PUSH_CMN_DIV);
            requestBuilder.openElement(R.string.PUSH_SPECIFIC_DIV);
            String category = "";
            String setting = "";
            // Only the first extra present is used, checked in this order: campaign → "1", rate →
            // "2", rate setting → "3", AI foreign currency → "4". With none present, both category
            // and setting are empty strings. getStringExtra gives null if the extra was stored
            // with a non-String type.
            if(intent.hasExtra("KEY_CAMPAIGN_FLAG")) {
                category = "1";
                setting = intent.getStringExtra("KEY_CAMPAIGN_FLAG");
            } else if(intent.hasExtra("KEY_RATE_FLAG")) {
                category = "2";
                setting = intent.getStringExtra("KEY_RATE_FLAG");
            } else if(intent.hasExtra("KEY_RATE_SETTING")) {
                category = "3";
                setting = intent.getStringExtra("KEY_RATE_SETTING");
            } else if(intent.hasExtra("KEY_AI_FOREIGN_CURRENCY")) {
                category = "4";
                setting = intent.getStringExtra("KEY_AI_FOREIGN_CURRENCY");
            }
            requestBuilder.addElement(R.string.PUSH_CATEGORY, category);
            requestBuilder.addElement(R.string.PUSH_SETTING, setting);
            requestBuilder.closeElement(R.string.PUSH_SPECIFIC_DIV);
            requestBuilder.closeElement(R.string.PUSH_REQUEST);
        } catch(NullPointerException ne) {
            DebugLog.logError("ERROR : NullPointerException occured.");
            setKind(-1);
            return false;
        } catch(Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
            setKind(-1);
            return false;
        }

        String timeStamp = currentTimestamp();
        String xml = requestBuilder.getXml();
        String signature = createSignature(timeStamp, xml);
        try {
            requestBuilder.addParam(R.string.param1, timeStamp);
            requestBuilder.addParam(R.string.param2, URLEncoder.encode(xml, "SHIFT-JIS"));
            requestBuilder.addParam(R.string.param3, signature);
        } catch(NullPointerException ne) {
            DebugLog.logError("ERROR : NullPointerException occured.");
            setKind(-1);
            return false;
        } catch(UnsupportedEncodingException ue) {
            DebugLog.logError("ERROR : UnsupportedEncodingException occured.");
            setKind(-1);
            return false;
        } catch(Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
            setKind(-1);
            return false;
        }
        setPostData(requestBuilder.getQuery());
        return true;
    }

    /**
     * Builds only the common section (uid, test flag, hash of cid, app version), with no
     * PUSH_SPECIFIC_DIV. Its error codes match sendCategoryRequest.
     */
    private boolean sendCommonRequest(ParamXmlBuilder requestBuilder) {
        DebugLog.logEnter();

        final String ERROR_UNSUPPORTED_ENCODING = "ERROR : UnsupportedEncodingException occured.";
        String errorMessage = "";

        final Runnable callback = getCallback();
        if(callback == null) {
            errorMessage = "ERROR : listner is null.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }
        Activity activity = (Activity) callback;
        Context applicationContext = activity.getApplicationContext();
        activity.getIntent();
        try {
            String serverTime = AppState.getHttpClient().loadSecureData(applicationContext);
            if(TextUtils.isEmpty(serverTime)) {
                errorMessage = "ERROR : sVal is empty.";
                DebugLog.logError(errorMessage);
                setKind(-2);
                return false;
            }
            // 先頭1桁(テスト用顧客判定フラグ)を取り出す
            String testFlag = serverTime.substring(0, 1);
            // データ部（uid）を取り出す
            String cid = serverTime.substring(1);
            String hashCode = CryptoUtil.macBase64(cid);
            String versionName = PushManager.getVersionName(applicationContext);
            requestBuilder.openElement(R.string.PUSH_REQUEST);

            requestBuilder.openElement(R.string.PUSH_CMN_DIV);
            requestBuilder.addElement(R.string.PUSH_UID, escapeXml(cid));
            requestBuilder.addElement(R.string.PUSH_TEST_DEVICE_FLAG, escapeXml(testFlag));
            requestBuilder.addElement(R.string.PUSH_HASH, escapeXml(hashCode));
            requestBuilder.addElement(R.string.PUSH_APP_VER, escapeXml(versionName));
            requestBuilder.closeElement(R.string.PUSH_CMN_DIV);

            requestBuilder.closeElement(R.string.PUSH_REQUEST);
        } catch(NullPointerException ne) {
            errorMessage = "ERROR : NullPointerException occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        } catch(Exception e) {
            errorMessage = "ERROR : Exception occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }

        String timeStamp = currentTimestamp();
        String xml = requestBuilder.getXml();
        String signature = createSignature(timeStamp, xml);
        try {
            requestBuilder.addParam(R.string.param1, timeStamp);
            requestBuilder.addParam(R.string.param2, URLEncoder.encode(xml, "SHIFT-JIS"));
            requestBuilder.addParam(R.string.param3, signature);
        } catch(NullPointerException ne) {
            errorMessage = "ERROR : NullPointerException occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        } catch(UnsupportedEncodingException ue) {
            DebugLog.logError(ERROR_UNSUPPORTED_ENCODING);
            setKind(-1);
            return false;
        } catch(Exception e) {
            errorMessage = "ERROR : Exception occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }
        setPostData(requestBuilder.getQuery());
        return true;
    }

    private void processResponse(int ifId) {
        DebugLog.logEnter();

        // Stays -1 when the response or callback is null, so a missing reply is reported as
        // failure.
        int kind = -1;

        String response = getResponse();
        Runnable callback = getCallback();
        if(response != null && callback != null) {
            ValidatedResponseHandler validatedResponseHandler = null;
            // Both 2002 and 2003 go to RateSettingTask. From run, ifId is always 2000–2003,
            // because prepareRequest rejects any other ID, so the default branch is not reached
            // from there.
            switch(ifId) {
                case 2000:
                    validatedResponseHandler = new XmlResponse((Activity) callback, response);
                    break;
                case 2001:
                    validatedResponseHandler = new NotifyListResponse((Activity) callback, response);
                    break;
                case 2002:
                    validatedResponseHandler = new RateSettingTask((Activity) callback, response);
                    break;
                case 2003:
                    validatedResponseHandler = new RateSettingTask((Activity) callback, response);
                    break;
                default:
                    break;
            }
            if(validatedResponseHandler != null) {
                // The handler's execute and getResult decide the final kind passed to setKind
                // below.
                validatedResponseHandler.execute();
                kind = validatedResponseHandler.getResult();
            } else {
                DebugLog.logError("RESPONSE : null");
                postCallback();
                return;
            }
        }
        setKind(kind);
    }


    /**
     * The body is identical to sendCommonRequest. The two differ only in the URL that
     * prepareRequest chose for 2001 versus 2002.
     */
    private boolean sendDeviceRequest(ParamXmlBuilder requestBuilder) {
        DebugLog.logEnter();

        final String ERROR_UNSUPPORTED_ENCODING = "ERROR : UnsupportedEncodingException occured.";
        String errorMessage = "";

        final Runnable callback = getCallback();
        if(callback == null) {
            errorMessage = "ERROR : listner is null.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }
        Context applicationContext = ((Activity) callback).getApplicationContext();
        try {
            String serverTime = AppState.getHttpClient().loadSecureData(applicationContext);
            if(TextUtils.isEmpty(serverTime)) {
                errorMessage = "ERROR : sVal is empty.";
                DebugLog.logError(errorMessage);
                setKind(-2);
                return false;
            }
            // 先頭1桁(テスト用顧客判定フラグ)を取り出す
            String testFlag = serverTime.substring(0, 1);
            // データ部（uid）を取り出す
            String cid = serverTime.substring(1);
            String hashCode = CryptoUtil.macBase64(cid);
            String versionName = PushManager.getVersionName(applicationContext);
            requestBuilder.openElement(R.string.PUSH_REQUEST);

            requestBuilder.openElement(R.string.PUSH_CMN_DIV);
            requestBuilder.addElement(R.string.PUSH_UID, escapeXml(cid));
            requestBuilder.addElement(R.string.PUSH_TEST_DEVICE_FLAG, escapeXml(testFlag));
            requestBuilder.addElement(R.string.PUSH_HASH, escapeXml(hashCode));
            requestBuilder.addElement(R.string.PUSH_APP_VER, escapeXml(versionName));
            requestBuilder.closeElement(R.string.PUSH_CMN_DIV);

            requestBuilder.closeElement(R.string.PUSH_REQUEST);
        } catch(NullPointerException ne) {
            errorMessage = "ERROR : NullPointerException occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        } catch(Exception e) {
            errorMessage = "ERROR : Exception occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }

        String timeStamp = currentTimestamp();
        String xml = requestBuilder.getXml();
        String signature = createSignature(timeStamp, xml);
        try {
            requestBuilder.addParam(R.string.param1, timeStamp);
            requestBuilder.addParam(R.string.param2, URLEncoder.encode(xml, "SHIFT-JIS"));
            requestBuilder.addParam(R.string.param3, signature);
        } catch(NullPointerException ne) {
            errorMessage = "ERROR : NullPointerException occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        } catch(UnsupportedEncodingException ue) {
            DebugLog.logError(ERROR_UNSUPPORTED_ENCODING);
            setKind(-1);
            return false;
        } catch(Exception e) {
            errorMessage = "ERROR : Exception occured.";
            DebugLog.logError(errorMessage);
            setKind(-1);
            return false;
        }
        setPostData(requestBuilder.getQuery());
        return true;
    }

    /**
     * "&" must be replaced first, or the "&" in entities added later would be escaped again.
     * Example: "<" becomes "&lt;", not "&amp;lt;". Null passes through unchanged.
     */
    private String escapeXml(String text) {
        DebugLog.logEnter();
        if(text == null) {
            return null;
        }
        text = text.replace("&", "&amp;");
        text = text.replace("<", "&lt;");
        text = text.replace(">", "&gt;");
        text = text.replace("\"", "&quot;");
        text = text.replace("'", "&apos;");
        return text;
    }

    /**
     * Maps the ID to a builder: 2000 to register, 2001 to common, 2002 to device, 2003 to
     * category. An unknown ID sets kind -1 and returns false.
     */
    private boolean buildRequest(int req) {
        DebugLog.logEnter();

        boolean result = false;
        int reqId = req;
        ParamXmlBuilder mb = new ParamXmlBuilder((Activity) getCallback());
        switch(reqId) {
            case 2000:
                result = sendRegisterRequest(mb);
                break;
            case 2001:
                result = sendCommonRequest(mb);
                break;
            case 2002:
                result = sendDeviceRequest(mb);
                break;
            case 2003:
                result = sendCategoryRequest(mb);
                break;
            default:
                DebugLog.logError("ERROR : Switch error occured.");
                setKind(-1);
                break;
        }
        return result;
    }

    private boolean prepareRequest(int req) {
        DebugLog.logEnter();

        // 該当IFIDに応じてUrlを設定
        boolean tempRet = false;
        String url = null;
        int commiId = -1;
        // Only 2000–2003 produce a URL ID; any other value leaves commiId at -1 and the method
        // returns false without calling setUrl.
        switch(req) {
            case 2000:
                commiId = 87;
                break;
            case 2001:
                commiId = 88;
                break;
            case 2002:
                commiId = 89;
                break;
            case 2003:
                commiId = 90;
                break;
            default:
                break;
        }
        if(commiId >= 0) {
            // A null URL from the lifecycle manager also makes the request fail, before any XML is
            // built.
            url = AppState.getLifecycleManager().getUrl(commiId, 0);
            if(url != null) {
                tempRet = true;
                setUrl(url);
            }
        }
        return tempRet;
    }

    /**
     * システム時間をフォーマット変換し取得するメソッド
     *
     * @return 文字列のシステム時刻yyyyMMddHHmmss
     */
    private String currentTimestamp() {
        DebugLog.logEnter();
        //システム時刻から文字列へ変換
        Calendar cal = Calendar.getInstance();
        // Produces a 14-digit local-time string in the Calendar's default time zone. It is used
        // both as param1 and inside the signature, so both must use this one value.
        MessageFormat fmt = new MessageFormat("{0,date,yyyyMMddHHmmss}");
        return fmt.format(new Object[]{cal.getTime()});
    }

    /**
     * GooglePlayServicesの使用の可否をチェックする。
     *
     * @return 0:正常、-2:GooglePlayServices使用不可
     * @see GooglePlayServicesUtil
     */
    private int checkPlayServices2() {
        DebugLog.logEnter();
        int ret = -1;
        // regId is cleared here whether or not Play Services is available.
        regId = "";
        if(isPlayServicesAvailable((Activity) getCallback())) {
            ret = 0;
        } else {
            DebugLog.logError("ERROR : checkPlayServices() is false.");
            ret = -2;
        }
        DebugLog.logExit();
        return ret;
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        int reqIfid = -1;
        final Runnable callback = getCallback();
        // IF_ID defaults to 1 when the intent lacks it; 1 matches no case in prepareRequest, so
        // kind becomes -1. The assignment inside the condition runs only when callback is
        // non-null.
        if(callback == null || !prepareRequest(reqIfid = ((Activity) callback).getIntent().getIntExtra("IF_ID", 1))) {
            setKind(-1);
            postCallback();
            return;
        }
        // パラメータ設定を行う
        if(!buildRequest(reqIfid)) {
            // buildRequest has already set the failing kind, so only the callback is posted.
            postCallback();
            return;
        }
        // Send開始
        HttpRequestThread.responseCharset = "Shift_JIS";
        boolean rt = execute();
        if(rt) {
            // 結果コードが1である間は待機する
            while(getResultCode() == 1) {
            }
            DebugLog.logInfo("COMM RESPONSE : " + getResponse());
            processResponse(reqIfid);
        } else {
            // A failed execute() is reported as kind -1 without reading any response.
            setKind(-1);
        }
        // Reached on both success and failure after sending, so the caller is always notified once
        // the request is done.
        postCallback();
    }
}
