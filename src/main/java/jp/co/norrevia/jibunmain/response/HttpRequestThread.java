/*
 * Sends one HTTP GET or POST and returns the decoded body through a Handler that runs on the
 * thread which created the object. A caller sets the URL, and optionally post text, post bytes and
 * header params, then calls execute. execute picks the method and calls sendRequest, which sets up
 * the connection for the target URL and passes it to one of two readers. Each reader posts a
 * Message to responseHandler, which stores response and statusCode and sets resultCode back to 0.
 * postCallback posts the callback Runnable to callbackHandler, and release drops the connection
 * and the callback.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class HttpRequestThread extends Thread {

    /**
     * Map that execute passes to sendRequest as request headers; it stays null until setParams is
     * called.
     */
    private HashMap<String, String> params;


    /**
     * Connection for the current request; sendRequest replaces it on each call and release
     * disconnects it.
     */
    private HttpURLConnection connection = null;
    private HashMap<String, String> requestHeaders;

    /**
     * Raw body written for the multipart target URLs; if it is set, execute chooses POST even when
     * postData is null.
     */
    private ByteArrayOutputStream postBytes;

    private String url;
    private String postData;

    /**
     * Charset used to decode every response body; it is static, so setResponseCharset changes it
     * for all instances, not only this one.
     */
    protected static String responseCharset = "Shift-JIS";
    private String response;
    // Worker threads spin on this until the main-thread handler resets it, so it must be volatile.
    private volatile int resultCode;
    private String userAgent;

    private Runnable callback;
    private Handler callbackHandler;
    /**
     * Written by setKind and returned by getKind; nothing else in this class reads it.
     */
    private int kind;

    /**
     * Boundary appended as-is to the multipart Content-Type for several target URLs, so it has to
     * be set before execute for those URLs.
     */
    protected String multipartBoundary;

    /**
     * HTTP status from the last handled message; it becomes 0 when the message carries no
     * HTTP_STATUS_CODE, as with readResponse, because Bundle.getInt returns 0 for a missing key.
     */
    private int statusCode;

    /**
     * The Runnable is also cast to Activity for the user agent and intent lookups, so it must be
     * an Activity. resetState runs here, so creating a request already loads the error display and
     * navigates through the lifecycle manager.
     */
    public HttpRequestThread(Handler handler, Runnable runnable) {
        super();
        DebugLog.logEnter();
        this.resultCode = 0;
        this.callbackHandler = handler;
        this.callback = runnable;
        this.userAgent = null;
        this.resetState();
        params = null;
    }

    // method: 1 = POST, 2 = GET
    private boolean sendRequest(String boundary, String sendUrl, Map<String, String> headers, String data, int method) {

        // Returns false if the URL cannot be parsed, the connection cannot be opened, or writing
        // the POST body throws; otherwise the result comes from whichever reader runs. A method
        // value other than 1 or 2 skips both branches and reads with readResponse, using
        // HttpURLConnection's default GET.
        DebugLog.logEnter();

        URL url;

        try {
            url = new URL(sendUrl.toString());
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e) {
            return false;
        }

        // 接続タイムアウトは60秒
        connection.setConnectTimeout(60000);
        // データ取得タイムアウトは60秒
        connection.setReadTimeout(60000);
        // ユーザーエージェント指定
        connection.setRequestProperty("User-Agent", userAgent);
        // リダイレクトは自動で追従しない
        connection.setInstanceFollowRedirects(false);

        // 各上書き用のヘッダを保持
        requestHeaders = new HashMap<String, String>();
        // A null or empty map adds nothing here; the POST Content-Type put below can still add one
        // entry.
        if (headers != null && headers.size() > 0) {
            requestHeaders.putAll(headers);
        }

        // POSTの時のみ、フォーマットの変更を行う
        if (method == 1) {
            // POST時のContent-Type(formData)の指定
            requestHeaders.put("Content-Type", boundary);
        }

        // ヘッダなどの設定
        for (Object key : requestHeaders.keySet()) {
            String temp = key.toString();
            // 未設定のヘッダで、値がnullでないものだけを設定
            if ((connection.getRequestProperty(temp) != null) || (requestHeaders.get(temp) == null)) {
                continue;
            }
            connection.setRequestProperty(key.toString(), requestHeaders.get(key));
        }
        // trueの場合はステータスコード付きでレスポンスを読み込む
        boolean isGet = false;
        // POST の場合
        if (method == 1) {
            try {
                // The target URL is compared with strings the lifecycle manager returns by index.
                // Each match sets its own Content-Type and accept headers, replacing any that came
                // from headers, and a URL matching none is sent as a form-encoded body.
                if (sendUrl.equals(AppState.getLifecycleManager().getString(197)) || sendUrl.equals(AppState.getLifecycleManager().getString(247))) {
                    connection.setRequestProperty( "Content-Type", "application/json");
                } else if(sendUrl.equals(AppState.getLifecycleManager().getString(205))){
                    // The boundary comes from the KEY_APP_NO extra of the callback's Intent; a
                    // callback that is not an Activity throws here, and the catch returns false.
                    Intent intent = ((Activity) getCallback()).getIntent();
                    String appNo = intent.getStringExtra("KEY_APP_NO");
                    connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + appNo);
                    connection.setRequestProperty( "accept", "*/*");
                    connection.setRequestProperty( "accept-language", "en-us");
                } else if (sendUrl.equals(AppState.getLifecycleManager().getString(225))
                        || sendUrl.equals(AppState.getLifecycleManager().getString(226))
                        ) {
                    connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + multipartBoundary);
                    connection.setRequestProperty( "accept", "*/*");
                    connection.setRequestProperty( "accept-language", "ja-jp");
                } else if (sendUrl.startsWith(AppState.getLifecycleManager().getString(228))) {
                    connection.setRequestProperty( "Content-Type", "text/xml");
                }
                else if (sendUrl.equals(AppState.getLifecycleManager().getString(248))) {
                    connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + multipartBoundary);
                    connection.setRequestProperty( "accept", "*/*");
                    connection.setRequestProperty( "accept-language", "ja-jp");
                } else {
                    connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                }

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // Set post data
                PrintStream os = new PrintStream(connection.getOutputStream());

                // The body source has to match the header choice above: byte-body URLs write
                // postBytes, which must be non-null or the write throws and false is returned, and
                // the other URLs print data. isGet true selects readResponseWithCode, which also
                // reports the HTTP status.
                if (sendUrl.equals(AppState.getLifecycleManager().getString(205))) {
                    os.write(postBytes.toByteArray());
                    isGet = false;
                } else if (sendUrl.equals(AppState.getLifecycleManager().getString(225))
                        || sendUrl.equals(AppState.getLifecycleManager().getString(226))
                        || sendUrl.equals(AppState.getLifecycleManager().getString(248))
                        ) {
                    os.write(postBytes.toByteArray());
                    isGet = true;
                } else if (sendUrl.equals(AppState.getLifecycleManager().getString(247)) || sendUrl.equals(AppState.getLifecycleManager().getString(229))
                        ) {
                    os.print(data);
                    isGet = true;
                } else {
                    os.print(data);
                    isGet = false;
                }
                // Closing the stream completes the body before the reader connects and reads.
                os.close();
            } catch (Exception e) {
                return false;
            }
        } else if (method == 2) {
            try {
                // For GET, only the second compared URL selects the status-reporting reader; every
                // other URL, the first included, uses readResponse.
                if (sendUrl.equals(AppState.getLifecycleManager().getString(30))) {
                    isGet = false;
                } else if (sendUrl.equals(AppState.getLifecycleManager().getString(246))) {
                    isGet = true;
                }
                // Set requestMethod
                connection.setRequestMethod("GET");
            } catch (Exception e) {
                return false;
            }
        }
        // レスポンスデータの読み込み
        if (isGet)
            return readResponseWithCode(connection);
        else
            return readResponse(connection);
    }

    /**
     * Reads only through getInputStream, which HttpURLConnection makes throw for error statuses,
     * so 4xx and 5xx responses end in the catch and return false without posting a message. An
     * empty body posts RESPONSE null with the status message as ERROR and returns false; any other
     * body is posted and true is returned.
     */
    private boolean readResponse(HttpURLConnection connection) {

        DebugLog.logEnter();
        Message message;
        Bundle bundle;
        String xmlStr;

        try {
            // Try to connect
            connection.connect();

            java.io.BufferedInputStream inputStream =
                    new java.io.BufferedInputStream(connection.getInputStream());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Copies in 1024-byte chunks until read returns -1, skipping zero-length reads.
            byte buf[] = new byte[1024];
/* 受信データ取り出し */
            while (true) {
                int n = inputStream.read(buf);
                if (n == -1) {
                    break;
                }
                if (n > 0) {
                    bos.write(buf, 0, n);
                }
            }
            xmlStr = new String(bos.toByteArray(), responseCharset);

            // 302の場合はLocationヘッダの値を渡す
            if (connection.getResponseCode() == 302) {
                // A 302 is acted on only after its body is read: the Location value goes to
                // navigate, and the body is still posted below.
                String redirectUrl = connection.getHeaderField("Location");

                // リダイレクトする
                AppState.getLifecycleManager().navigate(29, 0, redirectUrl);
            }
            // Response handler
            message = responseHandler.obtainMessage();

            // Response data
            bundle = new Bundle();
            // Response data is null,
            if (xmlStr.equals("")) {
                bundle.putString("RESPONSE", null);
                bundle.putString("ERROR", connection.getResponseMessage());
                message.setData(bundle);
                responseHandler.sendMessage(message);
                return false;
            }
        } catch (Exception e) {
            DebugLog.logError("EXECUTE ERROR");
            return false;
        }
        // Reached only with a non-empty body.
        try {
            bundle.putString("RESPONSE", xmlStr);
            bundle.putString("ERROR", null);
            message.setData(bundle);
            responseHandler.sendMessage(message);
            return true;
        } catch (Exception e) {
            try {
                // Add response data to bundler to send by hander
                bundle.putString("RESPONSE", null);
                bundle.putString("ERROR", e.getMessage());
                message.setData(bundle);

                // Message is send
                responseHandler.sendMessage(message);
            } catch (Exception e1) {
                DebugLog.logError("EXECUTE ERROR");
            }
            return false;
        }
    }

    /**
     * Checks the status first and reads the error stream for anything except 200 and 302, so error
     * bodies reach the handler together with HTTP_STATUS_CODE. Returns true once a message is
     * posted. Any exception while reading, including getErrorStream returning null when there is
     * no error body, returns false with no message.
     */
    private boolean readResponseWithCode(HttpURLConnection connection) {

        DebugLog.logEnter();
        try {
            // Try to connect
            connection.connect();
            int responseCode = connection.getResponseCode();
            java.io.BufferedInputStream inputStream;
            if (responseCode == HttpURLConnection.HTTP_OK)  {
                inputStream = new java.io.BufferedInputStream(connection.getInputStream());
            }
            else if (responseCode == 302) {
                inputStream = new java.io.BufferedInputStream(connection.getInputStream());
                String redirectUrl = connection.getHeaderField("Location");

                // リダイレクトする
                AppState.getLifecycleManager().navigate(29, 0, redirectUrl);
            }
            else  {
                if( responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    inputStream = new java.io.BufferedInputStream(connection.getErrorStream());
                }
                else {
                    inputStream = new java.io.BufferedInputStream(connection.getErrorStream());
                }

            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];
/* 受信データ取り出し */
            while (true) {
                int n = inputStream.read(buf);
                if (n == -1) {
                    break;
                }
                if (n > 0) {
                    bos.write(buf, 0, n);
                }
            }
            String xmlStr = new String(bos.toByteArray(), responseCharset);

            // Response handler
            Message message = responseHandler.obtainMessage();
            // Response data
            Bundle bundle = new Bundle();
            // If posting fails, a second message carries the exception text as ERROR, and the
            // method still falls through to return false.
            try {
                bundle.putString("RESPONSE", xmlStr);
                bundle.putInt("HTTP_STATUS_CODE", responseCode);
                bundle.putString("ERROR", null);
                message.setData(bundle);
                responseHandler.sendMessage(message);
                return true;
            } catch (Exception e1) {

                // Response data is null,
                bundle.putString("RESPONSE", null);
                bundle.putInt("HTTP_STATUS_CODE",responseCode);

                bundle.putString("ERROR", e1.getMessage());
                message.setData(bundle);
                responseHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        return false;
    }

    protected void setKind(int kind) {
        DebugLog.logEnter();
        this.kind = kind;
    }

    public void setPostBytes(ByteArrayOutputStream postBytes) {
        this.postBytes = postBytes;
    }

    public void setPostData(String postData) {
        DebugLog.logEnter();
        this.postData = postData;
    }

    public void setParams(HashMap<String, String> params) {
        DebugLog.logEnter();
        this.params = params;
    }
    /**
     * Builds the user agent once from the callback Activity and stops early if none results. POST
     * is chosen when either postData or postBytes is set, and GET otherwise. params are sent as
     * request headers and the boundary argument is null, so only the per-URL headers in
     * sendRequest set a multipart boundary.
     */
    protected boolean execute() {
        DebugLog.logEnter();
        String hp_url = getUrl();
        if (userAgent == null) {
            userAgent = UserAgentHelper.buildUserAgent((Activity) callback);
        }

        if (userAgent == null) {
            DebugLog.logError("USER_AGENT : null");
            return false;
        }
        int method = 2;
        String postData = getPostData();
        if (postData == null && postBytes == null) {
            DebugLog.logInfo("METHOD : GET");
        }
        else {
            method = 1;
            DebugLog.logInfo("METHOD : POST");
        }

        HashMap<String, String> params = getParams();
        DebugLog.logInfo("START COMM");
        DebugLog.logInfo("URL : " + hp_url);
        DebugLog.logInfo("POST DATA : " + postData);

        return sendRequest(null, hp_url, params, postData, method);
    }

    /**
     * Measures the UTF-8 byte length and counts null, empty or an encoding failure as 0. Equal
     * bounds require exactly that length; otherwise the range is inclusive. For example, one kana
     * character is 3 bytes, so it passes (3,3) and (1,3) but fails (1,2).
     */
    protected boolean isByteLengthValid(String str, int minsize, int maxsize) {

        DebugLog.logEnter();
        int size;
        if ("".equals(str) || str == null) {
            size = 0;
        }
        else {
            try {
                size = str.getBytes("UTF-8").length;
            }
            catch (Exception e) {
                size = 0;
            }
        }
        if (minsize == maxsize) {
            // 可変長でない場合、厳密にサイズを指定する
            if (size != maxsize) {
                return false;
            }
        }
        else {
            if (size < minsize || size > maxsize) {
                return false;
            }
        }
        return true;
    }

    /**
     * 接続を切断し、コールバックを解放する
     */
    public void release() {
        DebugLog.logEnter();
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        // After this, postCallback does nothing and getCallback returns null.
        resultCode = 0;
        callbackHandler = null;
        callback = null;

    }
    protected void onProgress(int progress) {
    }

    /**
     * The response handler sets this back to 0 when a message arrives.
     */
    public void setResultCode(int code) {
        DebugLog.logEnter();
        // 結果コード
        this.resultCode = code;
    }

    public void setResponseCharset(String charset) {
        DebugLog.logEnter();
        responseCharset = charset;
    }

    /**
     * Posts only while both the handler and the callback are set, so it does nothing after
     * release.
     */
    protected void postCallback() {
        DebugLog.logEnter();
        if (callbackHandler != null && callback != null) {
            callbackHandler.post(callback);
        }
    }

    // HTTPスレッドからのメッセージ受信を行う。
    private final Handler responseHandler = new Handler() {
        // Built with the no-argument Handler constructor during field initialization, so messages
        // are handled on the thread that constructed this object, and that thread needs a Looper.
        // The fields are written there, not on the sending thread.
        @Override
        public void handleMessage(Message msg) {

            // Response body
            response = msg.getData().getString("RESPONSE");
            statusCode = msg.getData().getInt("HTTP_STATUS_CODE");
            // resultCode is written last, after response and statusCode are stored.
            resultCode = 0;
        }
    };
    // URL
    public void setUrl(String url) {
        DebugLog.logEnter();
        this.url = url;
    }

    public int getKind() {
        DebugLog.logEnter();
        return kind;
    }

    protected void setUserAgent(String ua) {
        DebugLog.logEnter();
        userAgent = ua;
    }

    public int getResultCode() {
        DebugLog.logEnter();
        // 結果コード
        return resultCode;
    }

    public int getStatusCode() {
        DebugLog.logEnter();
        // HTTPステータスコード
        return statusCode;
    }

    public Runnable getCallback() {
        DebugLog.logEnter();
        return callback;
    }

    public String getPostData() {
        DebugLog.logEnter();
        return postData;
    }

    public HashMap<String, String> getParams() {
        DebugLog.logEnter();
        return params;
    }

    public String getResponse() {
        DebugLog.logEnter();
        // Response body
        return response;
    }

    public String getUrl() {
        DebugLog.logEnter();
        return url;
    }

    protected void resetState() {
        DebugLog.logEnter();
        // 通信エラー時の表示内容で初期化
        AppState.getResourceLoader().setPriority((byte) 1);
        AppState.getResourceLoader().setTitle("ERROR");
        AppState.getResourceLoader().setCount(-1);
        AppState.getResourceLoader().setSubtitle("" +
                "通信できません。アクセス制限設定や電波状態などをご確認ください。" +
                "当行のメンテナンス情報などについてはウェブサイトをご覧ください。"
        );
        AppState.getLifecycleManager().navigate(29, 0, null);
    }

}
