/*
 * Wraps the Google Tap and Pay API in one shared helper whose client, activity and listeners are
 * all static. Call initialize first. It stores the readiness callback and, unless the helper is
 * already ready for that activity, releases any earlier client and builds an auto-managed
 * GoogleApiClient. That client's onConnected then sets up the Tap and Pay client and reports
 * readiness. pushTokenize validates its input and sends opaque card bytes built as Base64 JSON
 * holding a sender code, the escaped card data and a time-based auth code. Static helpers keep the
 * issuer token ID in private shared preferences.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/*
* Android Pay- Tapandpay API のヘルパークラス
*/
public class TapAndPayHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives readiness changes and the failures of getTokenStatus, pushTokenize and
     * requestSelectToken; those methods call it without a null check, so initialize must have set
     * it first.
     */
    public interface TapAndPayCallback {
        void onReadyChanged(boolean ready);
        void onNotReady();
        void onTokenizeFailed();
        void onStatusFailed();
    }

    /**
     * Receives the outcome of getTokenStatus: the token state and selection flag on success, or
     * the API status code on failure.
     */
    public interface TokenStatusListener {
        void onTokenStatus(int status, boolean selected);
        void onStatusError(int statusCode);
    }

    /**
     * Request codes passed with the push-tokenize and select-token calls; because they differ, the
     * activity's result handling can tell the two flows apart.
     */
    private final static int REQUEST_APP_TO_TAP = 7001;
    private final static int REQUEST_TAP_TO_APP = 7002;
    /**
     * Network and token service provider values for push tokenization; the provider value is also
     * used for status queries and token selection.
     */
    private final static int CARD_NETWORK = 10;
    private final static int TOKEN_PROVIDER = 13;
    /**
     * SENDER_CODE goes into the JSON payload and, zero-padded and hex-encoded, into the first
     * OtpGenerator argument; the auth code type and crypto type are passed to OtpGenerator as they
     * are.
     */
    private final static String SENDER_CODE = "00597";
    private final static String AUTH_CODE_TYPE = "8";
    private final static String CRYPTO_TYPE = "HmacSHA256";
    // 認証コードの時刻計算で差し引く基準時刻（秒）
    private final static long AUTH_CODE_1970 = 0x0l;
    // 認証コードの時刻計算の間隔（秒）
    private final static int AUTH_CODE_TIME_INTERVAL = 30;

    /**
     * Eagerly created singleton; the fields below are static, so every caller shares one client,
     * one activity and one pair of listeners.
     */
    private static TapAndPayHelper instance = new TapAndPayHelper();
    private static GoogleApiClient apiClient = null;
    private static TapAndPay tapAndPayClient = null;
    private static FragmentActivity activity = null;
    private static TapAndPayCallback callback;
    private static TokenStatusListener tokenStatusListener;
    /**
     * Time parsed from the app's current date-time during input validation; buildAuthCode uses it
     * in place of the device clock when it is set.
     */
    private Date timestamp = null;

    private TapAndPayHelper() {}

    public static TapAndPayHelper getInstance() {
        return instance;
    }

    /**
     * If the helper is already connected for this same activity, readiness is reported at once;
     * otherwise the old client is released and a new one is built, and readiness arrives later
     * through onConnected or the failure callbacks.
     */
    public void initialize(FragmentActivity activity, TapAndPayCallback callback) {

        DebugLog.logEnter();

        setCallback(callback);

        if (isReadyFor(activity)) {
            callback.onReadyChanged(true);
        }
        else {
            // clearState must come before setActivity because it nulls the activity; it also stops
            // auto-management of the old client so the activity can auto-manage the new one.
            clearState();
            setActivity(activity);
            buildApiClient();
        }
    }

    /*
    * 対象トークンの状態を取得し、結果をリスナーに通知する
    */
    public void getTokenStatus(FragmentActivity activity, TokenStatusListener callback, String cardId) {
        DebugLog.logEnter();

        // An empty or null card ID is reported through the readiness callback, not through the
        // token status listener.
        if (hasValue(cardId) == false) {
            this.callback.onStatusFailed();
            return;
        }

        setTokenStatusListener(callback);

        // Queries only when this activity is the one the client was built for and both clients
        // exist; the answer comes back asynchronously to GetTokenStatusCallback.
        if (isReadyFor(activity)) {
            GetTokenStatusCallback resultCallback =
                 new GetTokenStatusCallback();
            tapAndPayClient.getTokenStatus(apiClient, TOKEN_PROVIDER, cardId)
                .setResultCallback(resultCallback);
        }
        else {
            this.callback.onStatusFailed();
        }
    }

    /**
     * 支払いカードのデータを Tap and Pay に登録するメソッド
     */
    public void pushTokenize(FragmentActivity activity,
                                    String opaquePaymentCardBase64Text,
                                    String lastDigits,
                                    String address1, String address2, String countryCode, String locality,
                                    String administrativeArea, String name, String phoneNumber, String postalCode) {
        
        DebugLog.logEnter();

        // Validation also parses the timestamp that buildAuthCode reads, so it must run before
        // buildOpaquePaymentCard.
        boolean cardParam = isValidTokenizeInput(
                opaquePaymentCardBase64Text, lastDigits,
                address1, address2, countryCode, locality,
                administrativeArea, name, phoneNumber, postalCode);

        if (cardParam == false ||
                isReadyFor(activity) == false) {
            this.callback.onTokenizeFailed();
            return;
        }

        // Only UndeclaredThrowableException is turned into onTokenizeFailed; any other exception
        // propagates to the caller.
        try {

            byte[] paymentCardData =
                    buildOpaquePaymentCard(opaquePaymentCardBase64Text);

            UserAddress address =
                    buildUserAddress(
                        address1, address2,
                        countryCode, locality, administrativeArea,
                        name, phoneNumber, postalCode);

            PushTokenizeRequest pushTokenizeRequest =
                new PushTokenizeRequest.Builder()
                    .setOpaquePaymentCard(paymentCardData)
                    .setNetwork(CARD_NETWORK)
                    .setTokenServiceProvider(TOKEN_PROVIDER)
                    .setDisplayName("\u30b5\u30f3\u30d7\u30eb\u30ab\u30fc\u30c9")
                    .setLastDigits(lastDigits)
                    .setUserAddress(address)
                    .build();

            // The outcome is delivered to the activity with REQUEST_APP_TO_TAP, not to a callback
            // in this class.
            tapAndPayClient.pushTokenize(
                    apiClient,
                    activity,
                    pushTokenizeRequest,
                    REQUEST_APP_TO_TAP);
        }
        catch (UndeclaredThrowableException ex) {
            this.callback.onTokenizeFailed();
        }
    }

    /**
     * トークンの選択を要求する
     */
    public void requestSelectToken(FragmentActivity activity, String tokenId) {

        DebugLog.logEnter();

        // A missing token ID and an unready client both report onNotReady.
        if (hasValue(tokenId) == false ||
                isReadyFor(activity) == false) {
            this.callback.onNotReady();
            return;
        }

        // The outcome reaches the activity with REQUEST_TAP_TO_APP.
        this.tapAndPayClient.requestSelectToken(
                this.apiClient, activity, tokenId, TOKEN_PROVIDER, REQUEST_TAP_TO_APP);
    }

    /*
    * 保存済みのトークンIDを取得する
    * 一度も保存されていない場合は、空文字を返す
    */
    public static String getIssuerTokenId(Context context) { 

        // Stays empty when nothing was saved, or when a null context makes getPreferences throw.
        String value = "";

        try {
            value = getPreferences(context).getString("tapandpay_issuer_token_id", "");
        }
        catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }

        return value;
    }

    /**
    * Androidアプリ内部に、Android Pay トークンID を保存する。
    */
    public static boolean saveIssuerTokenId(Context context, String iss) {

        boolean result = false;

        try {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("tapandpay_issuer_token_id", iss);

            // commit writes synchronously, but its boolean is ignored, so true here only means no
            // NullPointerException occurred (a null context, for example, gives false).
            editor.commit();
            result = true;
        }
        catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }

        return result;
    }

    /**
     * Removes only the token ID key; clearAllPreferences empties the whole preferences file.
     */
    public static void clearIssuerTokenId(Context context) {
        try {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("tapandpay_issuer_token_id");
            editor.commit();
        }
        catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }

    public static void clearAllPreferences(Context context) {

        DebugLog.logEnter();

        try {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // clear drops every key in this preferences file, including the saved issuer token ID.
            editor.clear();
            editor.commit();
        }
        catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }

    private boolean isValidTokenizeInput(String opaquePaymentCardBase64Text, String lastDigits,
            String address1, String address2, String countryCode, String locality,
            String administrativeArea, String name, String phoneNumber, String postalCode) {

        boolean cardNoParam = true;
        boolean addrParam = true;
        boolean timeParam = false;

        // カード番号下4桁は、入力桁のみチェックする。
        cardNoParam = (lastDigits != null && lastDigits.length() == 4);
        if (cardNoParam == false) {
            return false;
        }

        // カードデータがある場合、認証コード計算用の日時を取得する
        if (opaquePaymentCardBase64Text != null && !opaquePaymentCardBase64Text.isEmpty()) {
            // The stored timestamp is reset first, so a failed parse cannot leave an earlier
            // call's time for buildAuthCode.
            timestamp = null;
            if (AppState.getCallback() != null) {
                String dateTime = AppState.getCallback().getCurrentDateTime();
                if (dateTime != null && !dateTime.isEmpty()) {
                    try {
                        // Parsed in the device's default locale and time zone; the pattern needs
                        // fourteen digits from year to seconds.
                        timestamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
                        timeParam = true;
                    } catch (ParseException ex) {
                        timeParam = false;
                    }
                }
            }
        }
        // timeParam stays false when the card data is null or empty, when the app callback or its
        // date-time is missing, or when parsing fails, so each of these rejects the input.
        if (timeParam == false) {
            return false;
        }

        // Every address field must be non-empty except address2, which may be empty but not null.
        addrParam = (address1 != null && !address1.isEmpty()) &&
                        address2 != null &&
                        (countryCode != null && !countryCode.isEmpty()) &&
                        (locality != null && !locality.isEmpty()) &&
                        (administrativeArea != null && !administrativeArea.isEmpty()) &&
                        (name != null && !name.isEmpty()) &&
                        (phoneNumber != null && !phoneNumber.isEmpty()) &&
                        (postalCode != null && !postalCode.isEmpty());

        if (timeParam && addrParam) return true;
        return false;
    }

    /**
     * 支払いカードのオープンデータ文字列から、
     * JSON文字列を生成し Base64 エンコードしたバイト列を返す
     */
    private byte[] buildOpaquePaymentCard(String opaqueCardData) {

        // Double quotes in the card data are escaped before it becomes a JSON string value; null
        // or empty input becomes an empty descriptor.
        String json = buildAuthPayload(escapeQuotes(opaqueCardData));

        // Encodes the JSON with the platform default charset; NO_WRAP keeps the output on one
        // line, and the method returns the Base64 text's bytes rather than the JSON itself.
        String base64Text =
                stripNewlines(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));

        return base64Text.getBytes();
    }

    /**
     * The LinkedHashMap keeps insertion order, so the object lists sender, cardDescriptor and
     * authCode in that order, with a comma after each pair except the last because formatPair is
     * told whether another key follows.
     */
    private String buildAuthPayload(String cardDescriptor) {

        LinkedHashMap<String, String> map =
                buildAuthParams(cardDescriptor);

        StringBuilder builder = new StringBuilder();

        Set<String> keys = map.keySet();

        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {

            String key = it.next();
            String value = map.get(key);

            builder.append(formatPair(key, value, it.hasNext()));
        }

        return wrapInBraces(builder.toString());
    }

    /**
     * Counts 30-second steps since the base time: a timestamp of 95,000 ms gives 95 s, 95 / 30 =
     * 3, hex 3, padded to 0000000000000003. That counter and the hex sender field go to
     * OtpGenerator, and its string result is Base64 encoded.
     */
    private String buildAuthCode() {

        Date date = this.timestamp;
        long now;
        // The validated timestamp wins; the device clock is used only when it is null.
        if (date != null)
            now = date.getTime();
        else
            now = System.currentTimeMillis();

        long seconds = (now / 1000 - AUTH_CODE_1970) / AUTH_CODE_TIME_INTERVAL;
        String authCode = Long.toHexString(seconds).toUpperCase();

        // 必ず 0000000000000000 の形式（16桁）になるようにする。
        while (16 > authCode.length()) {
            authCode = "0" + authCode;
        }

        String credential =
                OtpGenerator.generateOtp(
                        getSenderHex(),
                        authCode,
                        AUTH_CODE_TYPE, CRYPTO_TYPE);

        return Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
    }

    private LinkedHashMap<String, String> buildAuthParams(
            String cardDescriptor) {

        // The auth code is computed when the map is built, from the timestamp set during
        // validation.
        LinkedHashMap<String, String> map2 = new LinkedHashMap<>();

        map2.put("sender", SENDER_CODE);
        map2.put("cardDescriptor", cardDescriptor);
        map2.put("authCode", buildAuthCode());

        return map2;
    }

    private UserAddress buildUserAddress(
            String address1, String address2, String countryCode,
            String locality, String administrativeArea, String name,
            String phoneNumber, String postalCode) {

        return UserAddress.newBuilder()
                .setAddress1(address1)
                .setAddress2(address2)
                .setCountryCode(countryCode)
                .setLocality(locality)
                .setAdministrativeArea(administrativeArea)
                .setName(name)
                .setPhoneNumber(phoneNumber)
                .setPostalCode(postalCode)
                .build();
    }

    /**
     * The activity is compared by reference, so a new instance of the same screen is not ready
     * until initialize runs for it.
     */
    private boolean isReadyFor(FragmentActivity activity) {
        return (isCurrentActivity(activity) && hasApiClient() && hasTapAndPayClient());
    }

    /**
     * Ignores the activity; the connection callbacks use it to skip work once both clients exist.
     */
    private boolean isFullyConnected() {
        return (hasApiClient() && hasTapAndPayClient());
    }

    private boolean hasApiClient() { return apiClient != null; }
    private boolean hasTapAndPayClient() { return  tapAndPayClient != null; }

    private boolean isCurrentActivity(FragmentActivity activity) {
        return (this.activity != null && this.activity == activity);
    }

    private void setActivity(FragmentActivity activity) {
        if (this.activity != null) {
            this.activity = null;
        }
        this.activity = activity;
    }

    private void setCallback(TapAndPayCallback callback) {
        if (this.callback != null) {
            this.callback = null;
        }
        this.callback = callback;
    }

    private void setTokenStatusListener(TokenStatusListener callback) {
        if (this.tokenStatusListener != null) {
            this.tokenStatusListener = null;
        }
        this.tokenStatusListener = callback;
    }

    private void clearState() {
        // Stopping auto-management needs the activity the client was built with, so this runs
        // before the activity is nulled; with no activity set, the client is dropped without being
        // disconnected.
        if (this.apiClient != null && this.activity != null) {
            this.apiClient.stopAutoManage(this.activity);
            this.apiClient.disconnect();
        }
        this.tapAndPayClient = null;
        this.apiClient = null;
        this.activity = null;
    }

    private void buildApiClient() {
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // routes connection failures to onConnectionFailed in this class.
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(TapAndPay.TAP_AND_PAY_API)
                .addConnectionCallbacks(this)
                .enableAutoManage(activity, this)
                .build();
    }

    private void initTapAndPayClient() {
        // Takes the static TapAndPay entry point; this is assigned only after the API client
        // connects.
        tapAndPayClient = TapAndPay.TapAndPay;
    }

    /**
    * キーと値のペアを文字列形式に変換する
    *
    * @param key キー
    * @param value キーに対応する値
    * @param yields true の場合は末尾にカンマを追加し、
    * false の場合は末尾にカンマを追加しない。
    * @return "key":"value" または "key":"value", という文字列
    */
    private String formatPair(String key, String value, boolean yields) {

        // For example, formatPair("sender", "00597", true) gives "sender":"00597", with a trailing
        // comma; values are not escaped here.
        String line = quote(key) + ":" + quote(value);

        if (yields) {
            line += ",";
        }

        return line;
    }

    /**
    * 括弧で囲む
    *
    * @param input 括弧で囲む入力文字列
    * @return {input}
    */
    private String wrapInBraces(String input) {
        return "{" + input + "}";
    }

    /**
    * ダブルクォーテーション文字で囲む
    *
    * @param input ダブルクォーテーション文字で囲む入力文字列
    * @return "input" という文字列
    */
    private String quote(String input) {
        return "\"" + input + "\"";
    }

    // 改行を除去する
    private String stripNewlines(String input) {

        String result = "";

        if (input != null && !input.isEmpty()) {
            result = input.replace("\n", "");
        }
        return result;
    }

    private String escapeQuotes(String input) {

        String result = "";

        if (isNotEmpty(input)) {
            result = input.replace("\"", "\\\"");
        }
        return result;
    }

    /**
     * Each byte of the default-charset encoding becomes two uppercase hex digits, so '0' (0x30)
     * becomes 30 and the 32-character sender field becomes 64 digits; an empty string returns
     * empty.
     */
    private String toHex(String arg) {

        String result = "";

        if (arg.isEmpty() == false) {

            byte[] base64Bytes = arg.getBytes();
            StringBuilder sbuf = new StringBuilder();
            for (byte base64Byte : base64Bytes) {
                sbuf.append(String.format("%02X", base64Byte));
            }

            result = sbuf.toString();
        }

        return result;
    }

    /**
     * SENDER_CODE followed by 27 '0' characters, giving 5 + 27 = 32 characters.
     */
    private String buildSenderField() {

        StringBuilder senderBuilder = new StringBuilder(SENDER_CODE);
        char padChar = '0';
        for (int counter = 0; counter < 27; counter++) {
            senderBuilder.append(padChar);
        }
        return senderBuilder.toString();
    }

    private String getSenderHex() {

        String senderField = buildSenderField();

        // 送信者フィールドを Hex 文字列に変換する。
        return toHex(senderField);
    }

    private boolean hasValue(String str) {
        return (str != null && !str.isEmpty());
    }

    private boolean isNotEmpty(String str) {
        return (str != null && !str.isEmpty());
    }

    private static SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences(
                "tapandpay_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * GoogleApiClient.ConnectionCallbacks
     */

    @Override
    public void onConnected(Bundle bundle) {

        DebugLog.logEnter();

        // Setup runs only while a client is missing, so a reconnect after setup notifies nothing.
        if (isFullyConnected() == false) {

            initTapAndPayClient();
            if (hasTapAndPayClient()) {
                notifyReady();
            }
            else {
                notifyNotReady();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

        DebugLog.logEnter();

        // Suspension reports not-ready only before setup has finished; once both clients exist the
        // callback hears nothing.
        if (isFullyConnected() == false) {
            notifyNotReady();
        }
    }

    private void notifyReady() {
        if (callback != null) {
            callback.onReadyChanged(true);
        }
    }

    private void notifyNotReady() {
        if (callback != null) {
            callback.onReadyChanged(false);
        }
    }


    /**
     * OnConnectionFailedListener
     */

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        DebugLog.logEnter();

        // As with suspension, a failure is reported only while a client is still missing.
        if (isFullyConnected() == false) {
            notifyNotReady();
        }
    }

    /**
     * Reads the static tokenStatusListener when the result arrives, so the result reaches
     * whichever listener the latest getTokenStatus call set.
     */
    private class GetTokenStatusCallback implements ResultCallback<TapAndPay.GetTokenStatusResult> {

        @Override
        public void onResult(TapAndPay.GetTokenStatusResult getTokenStatusResult) {

            if (getTokenStatusResult.getStatus().isSuccess()) {
                // トークンステータスの処理に進みます
                int tokenState = getTokenStatusResult.getTokenStatus().getTokenState();
                boolean selected = getTokenStatusResult.getTokenStatus().isSelected();

                tokenStatusListener.onTokenStatus(tokenState, selected);
            } else {
                // エラーの処理をします
                int statusCode = getTokenStatusResult.getStatus().getStatusCode();

                tokenStatusListener.onStatusError(statusCode);
            }
        }
    }
}
