/*
 * Parses a flat user-information XML reply, checks each expected field, and passes the values on
 * as an AddressRecord. parseXml stores the text of every element under its tag name in the params
 * map. hasRequiredFields then checks RESPONSE_TAGS by position and stops at the first failure, and
 * applyFields copies the values into the record and hands it to AppState.setCallback. With a
 * non-zero getCharMode(), the field checks and the record are skipped, and only an
 * ExtendedResponseCode, if the reply has one, reaches the resource loader.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.AddressRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class UserInfoResponse extends ResponseBase {
    /**
     * Positions matter: hasRequiredFields picks each rule by index, from 0 for Response to 10 for
     * address2.
     */
    private static final ArrayList<String> RESPONSE_TAGS = new ArrayList<String>(){{
        add("Response");
        add("proc_datetime");
        add("login_key");
        add("name");
        add("phone_number");
        add("country_code");
        add("postal_code");
        add("administrative_area");
        add("locality");
        add("address1");
        add("address2");
    }};

    public UserInfoResponse(Activity activity, String apiType, int tokenErrorCode) {
        super(activity, apiType, tokenErrorCode);
        DebugLog.logEnter();
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        if (!super.hasRequiredFields()) return false;
        ArrayList<String> tags = UserInfoResponse.RESPONSE_TAGS;
        HashMap<String,String> params = getParams();
        if (getCharMode() != 0) {
            if (params.containsKey("ExtendedResponseCode")) {
                AppState.getResourceLoader().setCode(params.get("ExtendedResponseCode"));
            }
            return true;
        }

        boolean result = false;
        // Runs once per RESPONSE_TAGS entry, 11 times in all, and any failing index ends the loop
        // with false.
        for (int i = 0; i < 11; ++i) {
            String key = tags.get(i);
            String value = params.get(key);
            switch (i) {
                case 0:
                    result = (params.containsKey(key));
                    break;
                case 1:
                    result = true;
                    // proc_datetime is not checked and need not be present.
                    break;
                case 2:
                    // login_key must have a byte length between 33 and 42.
                    result = isValidByteLength(value, 33, 42);
                    break;
                case 3:
                    result = params.containsKey(key);
                    if (result) result = isValidByteLength(value, 0, 40);
                    break;
                case 4:
                    // phone_number must be exactly 11 bytes and pass isLong, and postal_code below
                    // must be exactly 7 bytes and pass isLong.
                    result = isValidByteLength(value, 11, 11);
                    if (result) result = isLong(value);
                    break;
                case 5:
                    // country_code must equal "JP".
                    result = isEqualString(value, "JP");
                    break;
                case 6:
                    result = isValidByteLength(value, 7, 7);
                    if (result) result = isLong(value);
                    break;
                case 7:
                    result = params.containsKey(key);
                    if (result) result = isValidByteLength(value, 0, 70);
                    break;
                case 8:
                    result = params.containsKey(key);
                    if (result) result = isValidByteLength(value, 0, 70);
                    break;
                case 9:
                    result = params.containsKey(key);
                    // address1 allows up to 210 bytes, three times the 70 allowed for
                    // administrative_area and locality.
                    if (result) result = isValidByteLength(value, 0, 210);
                    break;
                case 10:
                    // address2 passes only when it equals a single space.
                    result = isEqualString(value, " ");
                    break;
                default:
                    result = false;
                    break;
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public void applyFields() {
        super.applyFields();
        if (getCharMode() != 0) return;
        DebugLog.logEnter();
        HashMap<String,String> params = getParams();
        // The setters take values in RESPONSE_TAGS order from proc_datetime to address2, so the
        // tag list and this call order must be changed together.
        AddressRecord addressRecord = new AddressRecord();
        addressRecord.setSurname(params.get("proc_datetime"));
        addressRecord.setGivenName(params.get("login_key"));
        addressRecord.setPostalCode(params.get("name"));
        addressRecord.setPrefecture(params.get("phone_number"));
        addressRecord.setCity(params.get("country_code"));
        addressRecord.setTown(params.get("postal_code"));
        addressRecord.setStreet(params.get("administrative_area"));
        addressRecord.setBuilding(params.get("locality"));
        addressRecord.setRoom(params.get("address1"));
        addressRecord.setNote(params.get("address2"));
        AppState.setCallback(addressRecord);
    }

    @Override
    public boolean parseXml(String body) {
        DebugLog.logEnter();
        boolean result = false;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes());
        XmlPullParser xpp = Xml.newPullParser();
        String nodeName = "";
        try {
            xpp.setInput(inputStream, "UTF-8");
            int eventType = xpp.getEventType();
            String nodeValue = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = xpp.getName();
                    // Every element except Response is read as a leaf. An element with child
                    // elements makes nextText throw, and the reply is rejected.
                    if (!"Response".equals(nodeName)) {
                        nodeValue = xpp.nextText();
                    }
                    getParams().put(nodeName, nodeValue);
                    // Reset to an empty string, which is the value Response is stored with;
                    // containsKey still finds it.
                    nodeValue = "";
                }
                eventType = xpp.next();
            }
            // Reached only when the whole document was read. Any exception leaves result false.
            result = true;
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
        }
        return result;
    }
}
