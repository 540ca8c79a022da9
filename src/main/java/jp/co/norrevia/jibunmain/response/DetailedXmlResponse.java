/*
 * Parses a flat XML reply whose root is Response into the inherited params map, using the same
 * start-tag walk as the basic XML reply. hasRequiredFields defers first to the parent check and to
 * getCharMode, then walks a five-key list in mode 0. applyFields adds only logging in mode 0 after
 * the parent's work.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DetailedXmlResponse extends ResponseBase {

    /**
     * The order matters, because hasRequiredFields checks index 0 differently from indices 1 to 4.
     */
    private static final ArrayList<String> detailRequiredKeys = new ArrayList<String>() {
        {
            add("Response");
            add("proc_datetime");
            add("camp_cd");
            add("contents_id");
            add("policy_seq");
        }
    };

    public DetailedXmlResponse(Activity activity, String content, int statusCode) {
        super(activity, content, statusCode);
        DebugLog.logEnter();
    }

    @Override
    public boolean hasRequiredFields() {
        if (!super.hasRequiredFields()) {
            return false;
        }
        if (getCharMode() != 0) {
            return true;
        }
        DebugLog.logEnter();
        boolean found = false;
        int i = 0;
        HashMap<String, String> params = getParams();
        while (i < detailRequiredKeys.size()) {
            String key = detailRequiredKeys.get(i);
            // Only index 0, "Response", is looked up in params. Indices 1 to 4 evaluate to true
            // with no lookup, so proc_datetime, camp_cd, contents_id and policy_seq can be absent
            // and the method still returns true.
            boolean present = i != 0 ? i == 1 || i == 2 || i == 3 || i == 4 : params.containsKey(key);
            if (!present) {
                // Stops at the first key that counts as missing and returns false.
                return present;
            }
            i++;
            found = present;
        }
        return found;
    }

    @Override
    public void applyFields() {
        super.applyFields();
        if (getCharMode() != 0) {
            return;
        }
        DebugLog.logEnter();
    }

    @Override
    public boolean parseXml(String xml) {
        String tagName = "";
        DebugLog.logEnter();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser newPullParser = Xml.newPullParser();
        try {
            newPullParser.setInput(byteArrayInputStream, "UTF-8");
            int eventType = newPullParser.getEventType();
            String text = "";
            while (true) {
                // 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; reaching the end of the
                // document counts as a successful parse.
                if (eventType == 1) {
                    return true;
                }
                if (eventType == 2) {
                    tagName = newPullParser.getName();
                    // The root keeps an empty value, while leaf tags take their text through
                    // nextText, which leaves the parser on the end tag. A leaf with child elements
                    // throws and ends in the false branch below.
                    if (!"Response".equals(tagName)) {
                        text = newPullParser.nextText();
                    }
                    getParams().put(tagName, text);
                    text = "";
                }
                eventType = newPullParser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
    }
}
