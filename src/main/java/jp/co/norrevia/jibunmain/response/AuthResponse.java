/*
 * Parses a flat XML reply into the inherited params map, checks it, and hands the result to shared
 * app state. parseXml records each element name with its text, hasRequiredFields then checks those
 * entries, and applyFields publishes them, so the calls are meant to run in that order. Both later
 * steps branch on getCharMode(). When it is non-zero, only the base checks apply, and an
 * ExtendedResponseCode, if present, goes to the resource loader.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.KeyValueHolder;
import jp.co.norrevia.jibunmain.session.AppState;

public class AuthResponse extends ResponseBase {
    // The field list is built at class load but not kept.
    static {
        new ArrayList<String>(){{
            add("Response");
            add("retcd");
            add("CRN");
        }};
    }

    public AuthResponse(Activity classContext, String activityName, int characterType) {
        super(classContext, activityName, characterType);
        DebugLog.logEnter();
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        if (!super.hasRequiredFields()) {
            return false;
        }
        // In a non-zero char mode the reply passes without the retcd and CRN checks, and an
        // ExtendedResponseCode, when present, is passed to the resource loader during this check.
        if (getCharMode() != 0) {
            if(getParams().containsKey("ExtendedResponseCode")) {
                AppState.getResourceLoader().setCode((String) getParams().get("ExtendedResponseCode"));
            }
            return true;
        }
        if (!getParams().containsKey("Response")) {
            return  false;
        }
        if (!getParams().containsKey("retcd")) {
            return false;
        }
        // The pattern must match the whole value, so "3" passes while "6", "03" or "12" fail.
        if (!getParams().get("retcd").matches("[1-5]")) {
            return false;
        }
        if (!getParams().containsKey("CRN")) {
            return false;
        }
        // CRN may be empty or exactly 10 bytes long, so a 9-byte value fails both checks.
        return isValidByteLength(getParams().get("CRN"), 0, 0) ||
                isValidByteLength(getParams().get("CRN"), 10, 10);
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        super.applyFields();
        if (getCharMode() != 0) {
            return;
        }
        KeyValueHolder kvh = new KeyValueHolder();
        kvh.setKey(getParams().get("retcd"));
        kvh.setValue(getParams().get("CRN"));
        AppState.setDialogs(kvh);
    }

    @Override
    public boolean parseXml(String parsingData) {
        DebugLog.logEnter();
        String tag = "";
        String text = "";
        ByteArrayInputStream stream = null;
        boolean ret = false;
        stream = new ByteArrayInputStream(parsingData.getBytes());
        XmlPullParser xpp = Xml.newPullParser();

        try {
            xpp.setInput(stream, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    // The root element's text is not read, so it is stored with "" only to mark
                    // that it is present, which is what hasRequiredFields looks for.
                    if (!tag.equals("Response")) {
                        text = xpp.nextText();
                    }
                    getParams().put(tag, text);
                    text = "";
                }
                eventType = xpp.next();
            }
            ret = true;
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        }
        return ret;
    }
}
