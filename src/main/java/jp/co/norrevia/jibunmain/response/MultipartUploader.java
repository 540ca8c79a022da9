/*
 * Uploads one image as a signed multipart POST, with the flow chosen by the IF_ID extra of the
 * Activity that serves as the callback. run() first calls prepareState to reset the app state tied
 * to the id. It then resolves the URL, and buildRequestBody builds a random boundary. For 1877 and
 * 1878 the body joins a JSON part with the image bytes; this part holds a timestamp, the APP_NO
 * object and a signature over both. After execute, handleResponse gives the reply to a
 * ResponseDispatcher chosen by the same id, and its result becomes the kind. The bodyFailed flag
 * links body building to run(): a failed body has already reported -1, so run() stops.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Handler;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import jp.co.norrevia.jibunmain.Ao0500;
import jp.co.norrevia.jibunmain.BaseWebViewActivity;
import jp.co.norrevia.jibunmain.LivenessImages;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoOpCallback;
import jp.co.norrevia.jibunmain.model.ProcessCallback;
import jp.co.norrevia.jibunmain.model.SelectionState;
import jp.co.norrevia.jibunmain.session.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploader extends HttpRequestThread {
    /**
     * Set by either upload method when it has already called setKind(-1) and postCallback, so
     * run() returns without posting a second time.
     */
    private boolean bodyFailed;

    public MultipartUploader(Handler handler, Runnable runnable) {
        super(handler, runnable);
        DebugLog.logEnter();
    }

    /**
     * Builds "timestamp!param2!" and appends text decrypted from three string resources. The hash
     * of the result from CryptoUtil.digest2 with mode 0 is returned.
     */
    private String createSignature(String timestamp, String param2) throws Exception {
        String message = timestamp + "!" + param2 + "!";
        String environment = AppState.getHelper().getLastValue();
        int firstId;
        int secondId;
        int thirdId;
        // The helper's last value selects a resource triple: "0" uses WORD17000 to WORD19000 and
        // "1" uses WORD20000 to WORD22000. Null or any other value throws, and the upload methods
        // turn that into bodyFailed.
        if (environment == null || !environment.equals("0")) {
            if (environment == null || !environment.equals("1")) {
                throw new Exception("KYC environment is invalid.");
            }
            firstId = R.string.WORD20000;
            secondId = R.string.WORD21000;
            thirdId = R.string.WORD22000;
        } else {
            firstId = R.string.WORD17000;
            secondId = R.string.WORD18000;
            thirdId = R.string.WORD19000;
        }
        return CryptoUtil.digest2(message + CryptoUtil.decryptFromResources(firstId, secondId, thirdId), 0);
    }

    /**
     * A missing KYC_APP_NO extra becomes an empty string, giving {"APP_NO":""}.
     */
    private JSONObject createParam2(Intent intent) throws JSONException {
        String stringExtra = intent.getStringExtra("KYC_APP_NO");
        String appNo = stringExtra == null ? "" : stringExtra;
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("APP_NO", appNo);
        return jSONObject;
    }

    /**
     * A missing response or callback gives -1. Otherwise the ids 1877, 1878 and 1880 choose the
     * dispatcher, and the HTTP status code is passed along with the body.
     */
    private void handleResponse(int ifId) {
        int resultCode;
        DebugLog.logEnter();
        String response = getResponse();
        int statusCode = getStatusCode();
        Runnable callback = getCallback();
        if (response == null || callback == null) {
            resultCode = -1;
        } else {
            ResponseDispatcher apiResponse = null;
            if (ifId == 1877) {
                apiResponse = new JsonResponseTask((Activity) callback, response, statusCode);
            } else if (ifId == 1878) {
                apiResponse = new JsonResultResponse((Activity) callback, response, statusCode);
            } else if (ifId == 1880) {
                apiResponse = new ActivityResultRequest((Activity) callback, response, statusCode);
            }
            if (apiResponse == null) {
                postCallback();
                return;
            } else {
                apiResponse.dispatch();
                resultCode = apiResponse.getResult();
            }
        }
        setKind(resultCode);
    }

    /**
     * Runs before the URL is resolved, so the state for the id is reset even when the request is
     * never sent.
     */
    private void prepareState(int ifId) {
        DebugLog.logEnter();
        if (ifId == 1877) {
            AppState.acceptS0(new NoOpCallback());
        } else if (ifId == 1878) {
            AppState.setRepository(new SelectionState());
        } else if (ifId == 1880) {
            AppState.acceptD1((ProcessCallback) null);
        }
    }

    /**
     * A new boundary is made for each call and handed to the builder; id 1880 gets no body.
     */
    private void buildRequestBody(int ifId) {
        DebugLog.logEnter();
        generateBoundary();
        MultipartBuilder multipartBuilder = new MultipartBuilder(multipartBoundary);
        if (ifId == 1877) {
            uploadAppImage(multipartBuilder);
        } else if (ifId == 1878) {
            uploadConfirmImage(multipartBuilder);
        }
    }

    /**
     * Maps 1877, 1878 and 1880 to message ids 225, 226 and 246, and any other id to 0. A null
     * message aborts run() with -1.
     */
    private boolean resolveUrl(int ifId) {
        int messageId;
        DebugLog.logEnter();
        if (ifId == 1877) {
            messageId = 225;
        } else if (ifId == 1878) {
            messageId = 226;
        } else if (ifId != 1880) {
            messageId = 0;
        } else {
            messageId = 246;
        }
        String message = AppState.getLifecycleManager().getMessage(messageId, 0);
        if (message == null) {
            return false;
        }
        setUrl(message);
        return true;
    }

    /**
     * Both numbers come from nextInt(Integer.MAX_VALUE), so each is non-negative and below
     * Integer.MAX_VALUE.
     */
    private void generateBoundary() {
        Random random = new Random();
        multipartBoundary = "POST-boundary-" + random.nextInt(Integer.MAX_VALUE) + "-" + random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Sends the first liveness image under the part name APP_IMAGE. A missing callback or any
     * exception while building marks bodyFailed, reports -1 and posts the callback.
     */
    private void uploadAppImage(MultipartBuilder multipartBuilder) {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback == null) {
            bodyFailed = true;
            setKind(-1);
            postCallback();
            return;
        }
        try {
            Intent intent = ((Activity) callback).getIntent();
            String timestamp = createTimestamp();
            JSONObject param2 = createParam2(intent);
            String signature = createSignature(timestamp, param2.toString());
            JSONObject body = new JSONObject().put("param1", timestamp).put("param2", param2).put("param3", signature);
            // Only the first path is sent; an empty list throws in get(0) and takes the failure
            // path.
            List<String> livenessImagePaths = LivenessImages.getLivenessImagePaths(Ao0500.requestId3, AppState.getAppContext());
            FileInputStream fileInputStream = new FileInputStream(livenessImagePaths.get(0));
            InputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            multipartBuilder.writeParts(body.toString(), "APP_IMAGE", IOUtils.toByteArray(bufferedInputStream));
            bufferedInputStream.close();
            setPostBytes(multipartBuilder.getBuffer());
        } catch (Exception e) {
            bodyFailed = true;
            setKind(-1);
            postCallback();
        }
    }

    private void uploadConfirmImage(MultipartBuilder multipartBuilder) {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback == null) {
            bodyFailed = true;
            setKind(-1);
            postCallback();
            return;
        }
        try {
            Intent intent = ((Activity) callback).getIntent();
            String timestamp = createTimestamp();
            JSONObject param2 = createParam2(intent);
            String signature = createSignature(timestamp, param2.toString());
            JSONObject body = new JSONObject().put("param1", timestamp).put("param2", param2).put("param3", signature);
            // Unlike the APP_IMAGE flow, this one reads a single path keyed by
            // BaseWebViewActivity.requestUuid and sends it as CONF_IMAGE.
            String imagePath = LivenessImages.getLivenessImagePath(BaseWebViewActivity.requestUuid, AppState.getAppContext());
            FileInputStream fileInputStream = new FileInputStream(imagePath);
            InputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            multipartBuilder.writeParts(body.toString(), "CONF_IMAGE", IOUtils.toByteArray(bufferedInputStream));
            bufferedInputStream.close();
            setPostBytes(multipartBuilder.getBuffer());
        } catch (Exception e) {
            bodyFailed = true;
            setKind(-1);
            postCallback();
        }
    }

    /**
     * Formats the current local time as a 14-digit yyyyMMddHHmmss string. The same value is sent
     * as param1 and signed in createSignature, so both must use this one call.
     */
    private String createTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()).toString();
    }

    @Override
    public void run() {
        int ifId;
        DebugLog.logEnter();
        Runnable callback = getCallback();
        if (callback != null) {
            ifId = ((Activity) callback).getIntent().getIntExtra("IF_ID", 1);
        } else {
            ifId = 1;
        }
        prepareState(ifId);
        if (!resolveUrl(ifId)) {
            setKind(-1);
            postCallback();
            return;
        }
        buildRequestBody(ifId);
        // The failure paths in the upload methods have already set the kind and posted the
        // callback.
        if (bodyFailed) {
            return;
        }
        setResponseCharset("UTF-8");
        if (execute()) {
            // Spins until the result code leaves 1 before the response is read.
            while (getResultCode() == 1) {
            }
            DebugLog.logInfo("COMM RESPONSE : " + getResponse());
            handleResponse(ifId);
        } else {
            setKind(-1);
        }
        postCallback();
    }
}
