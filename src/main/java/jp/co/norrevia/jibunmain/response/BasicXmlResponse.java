/*
 * Turns a flat XML reply into the inherited params map and checks that it holds a Response
 * element. parseXml walks the start tags with an XmlPullParser and stores each tag's text under
 * the tag's name. hasRequiredFields first defers to the parent check and to getCharMode; only in
 * mode 0 does it look for the Response key. applyFields only logs in mode 0 after the parent's
 * work.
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

public class BasicXmlResponse extends ResponseBase {
    /**
     * Holds a single key, so in mode 0 hasRequiredFields comes down to whether params contains
     * "Response".
     */
    private static final ArrayList<String> requiredKeys2 = new ArrayList<String>() {
        {
            add("Response");
        }
    };

    public BasicXmlResponse(Activity activity, String content, int statusCode) {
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
        int i = 0;
        HashMap<String, String> params = getParams();
        boolean found = false;
        while (i < requiredKeys2.size()) {
            String key = requiredKeys2.get(i);
            String value = params.get(key);
            // Only index 0 is looked up in params; any later index would count as missing, which
            // cannot happen with one key.
            found = i != 0 ? false : params.containsKey(key);
            if (!found) {
                break;
            }
            i++;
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
                // 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG, and reaching the end of
                // the document returns true. Example: <Response><camp_cd>A1</camp_cd></Response>
                // yields {Response="", camp_cd="A1"}.
                if (eventType == 1) {
                    return true;
                }
                if (eventType == 2) {
                    tagName = newPullParser.getName();
                    // The root keeps an empty value because nextText would throw on a tag that has
                    // child elements. Every other tag must hold only text, and nextText leaves the
                    // parser on that tag's end tag.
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
