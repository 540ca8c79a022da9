/*
 * Builds SOAP envelopes for recognition, address division, postcode and form definition calls, and
 * posts each through the inherited HTTP thread. It waits for each call by polling the result code,
 * then hands the response text to a matching parser. The tag, uuid and key fields are shared
 * across these requests, so loadNamespaces, loadUuid and loadApiKey must run before any fetch or
 * recognize call; otherwise the envelopes carry the text null. Subclasses supply doWork, which run
 * invokes. runOcr offers a separate local check on the current person record.
 */
package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PersonRecord;
import jp.co.norrevia.jibunmain.model.PersonView;
import jp.co.norrevia.jibunmain.prefs.OcrCommunicationStore;
import jp.co.toshibasol.ocr.idread;

/**
 * Sends SOAP requests to the OCR service and passes the responses to their parsers.
 */
public abstract class SoapRecognitionTask extends HttpRequestThread {


    private String recognitionTag;

    private String addressDivideTag;

    private String definitionTag;

    private String apiKey;

    private String uuid;

    private String postCodeTag;
    
    /**
     * Holds the image bytes given to the constructor, and is package-visible for subclasses.
     * recognize takes its data from the map passed to it instead.
     */
    byte[] imageData;

    SoapRecognitionTask(Handler handler, Runnable callback, byte[] bytes) {
        super(handler, callback);
        imageData = bytes;
        DebugLog.logEnter();
    }

    /**
     * Parses only when a response arrived and a callback is set, and never runs the callback
     * itself. It returns false either from the parser or when the response or callback is missing.
     */
    private boolean applyResponse(XmlResponseRequest responseBase) {
        final String response = getResponse();
        final Runnable cb = getCallback();

        if (response != null && cb != null) {
            return responseBase.processResponse(response);
        }
        return false;
    }

    /**
     * Parses with a new AddressRequest and discards its return value, so a failed parse is not
     * reported to the caller.
     */
    private void applyAddressDivide() {
        final String response = getResponse();
        final Runnable cb = getCallback();

        if (response != null && cb != null) {
            AddressRequest responseBase = new AddressRequest();
            responseBase.processResponse(response);
        }
    }

    private boolean parseDefinition() {
        final String response = getResponse();
        final Runnable cb = getCallback();

        if (response != null && cb != null) {
            DefinitionResponseParser des = new DefinitionResponseParser();
            return des.processResponse(response);
        }
        return false;
    }

    private void applyPostCode() {
        final String response = getResponse();
        final Runnable cb = getCallback();

        if (response != null && cb != null) {
            PostCodeTask pct = new PostCodeTask();
            pct.processResponse(response);
        }
    }

    /**
     * Escapes & first so the entities added for < and > are not escaped again; for example, a<b&c
     * becomes a&lt;b&amp;c. Null stays null and is then concatenated as the text null.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Sends one request per map entry, with each value placed in rcgData, and parses every
     * response into the same responseRequest; HashMap gives no fixed order. It stops at the first
     * failure whose key is not in ignoreErrorTagKeys, and returns SUCCESS only after every entry
     * has been handled.
     */
    ResultCode recognize(HashMap<String, String> imageMap, String[] ignoreErrorTagKeys, XmlResponseRequest responseRequest) {
        if (ignoreErrorTagKeys == null) {
            ignoreErrorTagKeys = new String[0];
        }
        if (imageMap == null) {
            return ResultCode.ERROR;
        }
        if (responseRequest == null) {
            return ResultCode.ERROR;
        }

        setUrl(AppState.getLifecycleManager().getString(229));
        Set<Map.Entry<String, String>> entries = imageMap.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            boolean ignoreError = (Arrays.asList(ignoreErrorTagKeys).contains(entry.getKey()));

            setPostData("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                    + recognitionTag + "<aplid>YOUR_APP_ID</aplid><key>" + apiKey + "</key><uuid>" + uuid + "</uuid><rcgData>"
                    + entry.getValue() + "</rcgData></ns:getRecognition></SOAP-ENV:Body></SOAP-ENV:Envelope>");

            if (!execute()) {
                if (!ignoreError) {
                    return ResultCode.ERROR;
                }
                // For an ignored failure, the result code is set to 0 so the wait loop below exits
                // at once. The status check still runs, so a non-200 status returns
                // HTTP_STATUS_ERROR even for ignored keys.
                setResultCode(0);
            }
            // Polls until the result code leaves 1; it is set back to 1 after each entry so the
            // next request waits again.
            int i = getResultCode();
            while (i == 1) {//TODO 無限ループ以外に解決方法ない？
                i = getResultCode();
            }

            if (getStatusCode() != HttpURLConnection.HTTP_OK) {
                return ResultCode.HTTP_STATUS_ERROR;
            }
            if (!applyResponse(responseRequest)) {
                if (!ignoreError) {
                    return ResultCode.ERROR;
                }
            }
            setResultCode(1);
        }
        return ResultCode.SUCCESS;
    }

    /**
     * Returns false if the post fails, and otherwise the outcome of parsing the definition
     * response. Unlike the other calls, this envelope carries no uuid.
     */
    boolean fetchDefinition(String formId) {
        setUrl(AppState.getLifecycleManager().getString(249));

        setPostData("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + definitionTag + "<aplid>YOUR_APP_ID</aplid><key>" + apiKey + "</key><formid>" + formId
                + "</formid></ns:getDefinition2></SOAP-ENV:Body></SOAP-ENV:Envelope>");

        if (!execute()) {
            return false;
        }

        int i = getResultCode();
        while (i == 1) {//TODO 無限ループ以外に解決方法ない？
            i = getResultCode();
        }

        setResultCode(1);

        return parseDefinition();
    }

    void fetchAddressDivide() {
        setUrl(AppState.getLifecycleManager().getString(231));

        // The address text comes from the current record's source id and is escaped before it is
        // inserted.
        String sourceId = AppState.getViewStateB().getSourceId();

        setPostData("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + addressDivideTag + "<aplid>YOUR_APP_ID</aplid><key>" + apiKey + "</key><uuid>" + uuid + "</uuid><address>" + escapeXml(sourceId)
                + "</address></ns:getAddressDivide></SOAP-ENV:Body></SOAP-ENV:Envelope>");

        if (!execute()) {
            return;
        }

        int i = getResultCode();
        while (i == 1) {//TODO 無限ループ以外に解決方法ない？
            i = getResultCode();
        }
        // Reset before parsing, so the next wait loop blocks until its own request completes.
        setResultCode(1);
        applyAddressDivide();
    }

    void loadNamespaces() {
        String namespace = AppState.getLifecycleManager().getString(228);
        // A null or empty namespace leaves all four tags unchanged, which means they stay null on
        // a new task.
        if (null != namespace && !namespace.equals("")) {
            this.recognitionTag = "<ns:getRecognition xmlns:ns=\"" + namespace + "\">";
            this.postCodeTag = "<ns:getPostCode xmlns:ns=\"" + namespace + "\">";
            this.addressDivideTag = "<ns:getAddressDivide xmlns:ns=\"" + namespace + "\">";
            this.definitionTag = "<ns:getDefinition2 xmlns:ns=\"" + namespace + "\">";
        }
    }

    void loadUuid() {
        String uuid = OcrCommunicationStore.getOcrUuid(AppState.getAppContext());
        // A UUID is generated only when none is stored, and then it is saved, so later tasks reuse
        // the same identifier.
        if (uuid.equals("")) {
            // 初回
            uuid = UUID.randomUUID().toString();
            OcrCommunicationStore.setOcrUuid(AppState.getAppContext(), uuid);
        }
        this.uuid = uuid;
    }

    void loadApiKey() {
        // The key is decrypted from three string resources each time this method runs.
        String apiKey = CryptoUtil.decryptFromResources(R.string.WORD23000, R.string.WORD24000, R.string.WORD25000);
        this.apiKey = apiKey;
    }

    void fetchPostCode() {
        setUrl(AppState.getLifecycleManager().getString(230));

        String sourceId = AppState.getViewStateB().getSourceId();

        setPostData("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + postCodeTag + "<aplid>YOUR_APP_ID</aplid><key>" + apiKey + "</key><uuid>" + uuid + "</uuid><address>" + escapeXml(sourceId)
                + "</address></ns:getPostCode></SOAP-ENV:Body></SOAP-ENV:Envelope>");

        if (!execute()) {
            return;
        }

        int i = getResultCode();
        while (i == 1) {//TODO 無限ループ以外に解決方法ない？
            i = getResultCode();
        }

        // Unlike fetchAddressDivide, the response is parsed before the result code is reset to 1.
        applyPostCode();

        setResultCode(1);
    }

    public abstract void doWork();

    /**
     * Logs entry and delegates all work to the subclass's doWork.
     */
    @Override
    public void run() {
        DebugLog.logEnter();
        doWork();
    }

    /**
     * Runs the local OCR check on the current person record.
     * @return true if the check returned 0
     */
    boolean runOcr() {
        PersonView viewState = AppState.getViewStateB().getSource();

        // A missing source, or one of another type, fails the check without calling idread.
        if (!(viewState instanceof PersonRecord)) {
            return false;
        }

        PersonRecord person = (PersonRecord)viewState;
        String birthDate = person.getBirthDate();
        String address = person.getAddress();
        String healthInsuranceNum = person.getLicenseNumber();
        String issueDate = person.getDeliveryDate();
        String periodStay = person.getExpiryDate();

        int returnValue = -1;

        // Any exception from creating idread or from the call gives false instead of propagating.
        try {
            idread pebOcr = new idread("");
            returnValue = pebOcr.a(birthDate, address, healthInsuranceNum, issueDate, periodStay, null);
        } catch (Exception e) {
            return false;
        }

        if(returnValue == 0){
            // success
            return true;
        }
        // fail
        return false;
    }

    public enum ResultCode {
        SUCCESS(0),
        ERROR(-1),
        HTTP_STATUS_ERROR(-2)
        ;

        private final int code;

        ResultCode(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to ERROR; for example, fromCode(-2) gives HTTP_STATUS_ERROR and
         * fromCode(7) gives ERROR.
         */
        public static ResultCode fromCode(int code) {

            for (ResultCode rc: ResultCode.values()) {
                if (rc.getCode() == code) {
                    return rc;
                }
            }
            return ERROR;
        }

        public int getCode() {
            return code;
        }
    }
}
