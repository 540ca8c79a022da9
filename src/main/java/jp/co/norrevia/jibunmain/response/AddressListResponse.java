/*
 * Reads an XML reply that lists addresses and keeps each complete address as a PushKeyParts of
 * three strings. parseXml fills the shared params map and the addresses list. hasRequiredFields
 * then checks them, and applyFields hands the list to AppState. When getCharMode() is non-zero,
 * the checks and the storage are skipped, and only an ExtendedResponseCode, if the reply has one,
 * is passed to the resource loader.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushKeyParts;

public class AddressListResponse extends ResponseBase {
    /**
     * Filled only by parseXml, with one entry for each closing address_list tag that had all three
     * fld fields. It stays empty until parsing, so hasRequiredFields has nothing to check before
     * then.
     */
    private List<PushKeyParts> addresses = new ArrayList<>();

    public AddressListResponse(Activity activity, String apiType, int tokenErrorCode) {
        super(activity, apiType, tokenErrorCode);
        DebugLog.logEnter();
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        if (!super.hasRequiredFields()) return false;
        // A non-zero char mode accepts the reply without any of the address checks below.
        if (getCharMode() != 0) {
            if (getParams().containsKey("ExtendedResponseCode")) {
                AppState.getResourceLoader().setCode(getParams().get("ExtendedResponseCode"));
            }
            return true;
        }

        if (!getParams().containsKey("Response")) {
            return false;
        }
        if (!getParams().containsKey("address_list")) {
            return false;
        }
        // Each of the three parts must pass isValidByteLength with bounds 0 and 70. The first part
        // that fails rejects the whole reply.
        for (PushKeyParts address : addresses) {
            if (!isValidByteLength(address.getPart1(), 0, 70)) return false;
            if (!isValidByteLength(address.getPart2(), 0, 70)) return false;
            if (!isValidByteLength(address.getPart3(), 0, 70)) return false;
        }
        return true;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        super.applyFields();
        // Only char mode 0 replaces the stored items. Other modes leave AppState as the base class
        // left it.
        if (getCharMode() != 0) return;

        AppState.setItems(addresses);
    }

    @Override
    public boolean parseXml(String body) {
        DebugLog.logEnter();
        boolean result = true;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes());
        XmlPullParser xpp = Xml.newPullParser();
        String nodeName = null;
        try {
            xpp.setInput(inputStream, "UTF-8");
            int eventType = xpp.getEventType();
            String nodeValue = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = xpp.getName();
                    // Container tags hold child elements, so nextText is not called on them. They
                    // are stored with a null value, which still lets containsKey find them.
                    if (nodeName.equals("Response") ||
                            nodeName.equals("address_list")) {
                        //Do nothing.
                    } else {
                        // nextText returns a leaf's text and leaves the parser on its end tag. An
                        // element with children makes it throw, which ends parsing with false.
                        nodeValue = xpp.nextText();
                    }

                    getParams().put(nodeName, nodeValue);
                    nodeValue = null;
                    nodeName = null;
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = xpp.getName();
                    // A closing address_list is where one address is complete. A group that lacks
                    // any of the three fields is dropped without error.
                    if (nodeName.equals("address_list")) {
                        if (getParams().containsKey("fldPerfecture") &&
                                getParams().containsKey("fldCity") &&
                                getParams().containsKey("fldBlock")) {
                            PushKeyParts address = new PushKeyParts();
                            address.setPart1(getParams().get("fldPerfecture"));
                            address.setPart2(getParams().get("fldCity"));
                            address.setPart3(getParams().get("fldBlock"));
                            addresses.add(address);
                        }
                        // Cleared so that the next address_list group cannot inherit values from
                        // this one.
                        getParams().remove("fldPerfecture");
                        getParams().remove("fldCity");
                        getParams().remove("fldBlock");
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
            result = false;
        }
        return result;
    }
}
