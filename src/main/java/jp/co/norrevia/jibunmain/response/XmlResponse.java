/*
 * Parses an XML reply into the shared parameter map, validates its fields against a fixed key
 * list, and applies them to HTTP client and resource loader state. parseBody fills getParams(),
 * and validate and onSuccess both walk responseKeys by index over that map, so the parse must run
 * first. The API type sets how far both walks go: zero covers all ten keys, and any other value
 * covers only the first five. Device, flag and attribute handling therefore happens only for type
 * zero. A failed device store in onSuccess is reported by loading an error into the resource
 * loader, not by a return value.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A handler for XML responses.
 *
 */
public class XmlResponse extends ValidatedResponseHandler {
    /**
     * Index order matters: validate and onSuccess switch on the position, and the first five
     * entries are the part used for a non-zero API type.
     */
    private static final ArrayList<String> responseKeys = new ArrayList<String>() {{
        add("response");
        add("result_div");
        add("cd");
        add("err_cd");
        add("err_msg");
        add("specific_div");
        add("uid");
        add("test_device_flg");
        add("newinfo_flg");
        add("cic_atr");
    }};

    /**
     * Stores the test device flag together with the uid.
     *
     * @return true when the store operation succeeded
     */
    private boolean checkTestDevice() {
        DebugLog.logEnter();
        final String value = getParams().get("test_device_flg");
        final String token = getParams().get("uid");
        boolean b;
        // Both values must be present; if either is missing, the method logs it and returns false
        // without calling the client.
        if (value != null && token != null) {
            b = AppState.getHttpClient().saveSecureData(super.activity, value, token);
        } else {
            DebugLog.logError("ERROR : testDeviceFlag or uid is null.");
            b = false;
        }
        DebugLog.logExit();
        return b;
    }

    /**
     * Signals an internal system error to the resource loader.
     */
    private void showSystemError() {
        DebugLog.logEnter();
        // Loads the resource loader with priority 1, code ERROR, count 1 and a fixed user-facing
        // message.
        AppState.getResourceLoader().setPriority((byte) 1);
        AppState.getResourceLoader().setCode("ERROR");
        AppState.getResourceLoader().setCount(1);
        AppState.getResourceLoader().setSubtitle("エラーが発生したため、アプリを終了します。");
    }

    /**
     * Validates that the parameter has two characters and is an integer.
     *
     * @param value a value that should be checked for length and format
     *
     * @return true when the value is deemed valid
     */
    private boolean lineSeparatorOf(String value) {
        DebugLog.logEnter(); 
        final int length = 2;
        // Both bounds are the same, so only a length of exactly 2 passes, and only then is the
        // integer test run; "7" fails on length before isInt is reached.
        boolean b = isLengthInRange(value, length, length);
        if (b) {
            b = isInt(value);
        }
        if (!b) {
            DebugLog.logError("ERROR : checkCicAttribute");
        }
        DebugLog.logExit();
        return b;
    }

    /**
     * Transmits the CIC attribute to the default resource.
     *
     * @param value the attribute
     */
    private void parseParams(String value) {
        DebugLog.logEnter();
        // Integer.parseInt drops a leading zero, so "07" is stored as 7; a null or non-numeric
        // value throws NumberFormatException here.
        AppState.getHttpClient().setAttribute(Integer.parseInt(value));
        DebugLog.logExit();
    }

    /**
     * Transmits the new info flag to the default resource.
     *
     * @param value the flag
     */
    private void applyFlag(String value) {
        DebugLog.logEnter();
        boolean b;
        char status = '1';
        // True only for the exact string "1"; "0", any other text and null all give false.
        b = Character.toString(status).equals(value);
        AppState.getHttpClient().setEnabled(b);
        DebugLog.logExit();
    }

    /**
     * Validates required response fields.
     *
     * @return true is all required values are valid
     */
    @Override
    public boolean validate() {
        DebugLog.logEnter();
        ArrayList<String> keys = XmlResponse.responseKeys;
        HashMap<String, String> map = getParams();
        boolean b = false;
        setApiType(getApiType());
        final byte begin = 0;
        final int endFull = 10;
        final int endExt = 5;
        // For example, API type 1 gives end 5, so the loop stops after err_msg, and uid, the flags
        // and cic_atr are never required.
        int end = (getApiType() != 0 ? endExt : endFull);
        for (int i = begin; i < end; i++) {
            String s = keys.get(i);
            String v = map.get(s);
            switch (i) {
                case 0:
                    b = map.containsKey(s);
                    break;
                case 1:
                    b = map.containsKey(s);
                    break;
                case 2:
                    // The cd value is accepted unchecked, because parseBody has already run it
                    // through parseResultCode.
                    b = true;
                    break;
                case 3:
                    // err_cd and err_msg pass both the value and a presence flag, so their helpers
                    // decide how an absent tag is treated.
                    b = checkErrorCode(v, map.containsKey(s));
                    break;
                case 4:
                    b = checkErrorMessage(v, map.containsKey(s));
                    break;
                case 5:
                    b = map.containsKey(s);
                    break;
                case 6:
                    b = checkLength(v, 1, 32);
                    break;
                case 7:
                    b = isFlag(v);
                    break;
                case 8:
                    b = isFlag(v);
                    break;
                case 9:
                    b = lineSeparatorOf(v);
                    break;
                default:
                    b = false;
                    break;
            }
            if (!b) {
                break;
            }
        }
        return b;
    }

    /**
     * Reports the details of a successful response.
     */
    @Override
    public void onSuccess() {
        DebugLog.logEnter();
        ArrayList<String> keys = XmlResponse.responseKeys;
        String s;
        final byte begin = 0;
        final int endFull = 10;
        final int endExt = 5;
        // Uses the same bound as validate, so only keys within the validated range are applied.
        int end = (getApiType() != 0 ? endExt : endFull);
        for (int i = begin; i < end; i++) {
            String key = keys.get(i);
            s = getParams().get(key);
            switch (i) {
                // Indexes 0, 1, 6 and 7 fall to default; uid and test_device_flg are used by
                // checkTestDevice in the index 5 slot instead.
                case 2:
                    setStatusByte(s);
                    break;
                case 3:
                    reportStatus(s);
                    break;
                case 4:
                    reportMessage(s);
                    break;
                case 5:
                    // Runs in the specific_div slot, so device data is saved only for API type
                    // zero.
                    boolean b = checkTestDevice();
                    if (!b) {
                        showSystemError();
                    }
                    break;
                case 8:
                    applyFlag(s);
                    break;
                case 9:
                    parseParams(s);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parse handler for XML responses.
     *
     * @param plainText the XML response body text
     *
     * @return true when the plainText parse is successful
     */
    @Override
    public boolean parseBody(String plainText) {
        DebugLog.logEnter();
        // Outside the try, so a null body throws rather than returning false.
        final ByteArrayInputStream input = new ByteArrayInputStream(plainText.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        String parsingStr;
        String tag = null;
        parsingStr = null;
        boolean b;
        try {
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        // These three are wrapper elements whose content is child tags, on which
                        // nextText throws; they are put in the map without reading text so
                        // validate can test their presence.
                        if (!tag.equals("response") &&
                            !tag.equals("result_div") &&
                            !tag.equals("specific_div")) {
                            parsingStr = parser.nextText();
                        }
                        // The result code is rewritten by parseResultCode before storage, so the
                        // map never holds the raw cd text.
                        if ("cd".equals(tag)) {
                            parsingStr = parseResultCode(parsingStr);
                        }
                        getParams().put(tag, parsingStr);
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
            b = true;
        } catch (XmlPullParserException e) {
            b = false;
            // tag names the last element reached, or is null if the failure came before any start
            // tag.
            DebugLog.logInfo(new StringBuilder().append("XML PARSE ERR : ").append(tag).toString());
        } catch (IOException e) {
            b = false;
            DebugLog.logInfo(new StringBuilder().append("XML PARSE ERR : ").append(tag).toString());
        } catch (Exception e) {
            b = false;
            DebugLog.logInfo(new StringBuilder().append("XML PARSE ERR : ").append(tag).toString());
        }
        return b;
    } 

    /**
     * XmlResponse constructor.
     *
     * @param activity the current UI activity
     * @param plainText XML response body text
     */
    public XmlResponse(Activity activity, String plainText) {
        super(activity, plainText);
    }
}
