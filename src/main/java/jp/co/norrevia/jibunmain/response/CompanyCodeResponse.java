/*
 * Parses a flat XML body into the shared parameter map, checks that it carries a company code, and
 * hands that code to the application state. parseXml fills getParams(), which hasRequiredFields
 * and applyFields then read, so parsing must come first. Each step defers to the base class first.
 * When the character mode is non-zero, the key checks and the store are skipped and only the base
 * behaviour remains.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Placeholder;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A handler for company code responses.
 *
 */
public class CompanyCodeResponse extends ResponseBase {
    /**
     * Keys checked in order by hasRequiredFields; the list index selects the rule in its switch,
     * so reordering entries changes which rule applies to which key.
     */
    private static final ArrayList<String> companyKeys = new ArrayList<String>() {{
        add("Response");
        add("CompanyCode");
    }};

    /**
     * Determines whether all required fields are present.
     *
     * @return true when all required fields are present
     */
    @Override
    public boolean hasRequiredFields() {
        boolean b = super.hasRequiredFields();
        if (b) {
            // A non-zero character mode accepts the response once the base check passes, without
            // looking at either key.
            if (getCharMode() != 0) {
                return true;
            }

            DebugLog.logEnter();
            ArrayList<String> keys = CompanyCodeResponse.companyKeys;
            HashMap<String, String> map = getParams();
            final byte begin = 0;
            final int end = 2;
            // Stops at the first failing key; for example, a body with Response but a three-byte
            // CompanyCode fails at index 1.
            for (int i = begin; i < end; i++) {
                String s = keys.get(i);
                String v = map.get(s);
                switch (i) {
                    case 0:
                        // Only presence matters here, since parseXml stores the Response wrapper
                        // with an empty value.
                        b = map.containsKey(s);
                        break;
                    case 1:
                        b = isValidByteLength(v, 4, 4);
                        break;
                    default:
                        b = false;
                        break;
                }
                if (!b) {
                    break;
                }
            }
        }

        return b;
    }

    /**
     * Stores the company code in the application state.
     */
    @Override
    public void applyFields() {
        super.applyFields();
        if (getCharMode() != 0) {
            return;
        }

        DebugLog.logEnter();
        Placeholder info = new Placeholder();
        String value = (getParams().get("CompanyCode"));
        info.accept(value);
        AppState.acceptJ3(info);
    } 

    /**
     * Handles an XML body.
     *
     * @param plainText XML response body text
     *
     * @return true when the XML parse succeeded
     */
    @Override
    public boolean parseXml(String plainText) {
        DebugLog.logEnter();
        // Built outside the try, so a null body throws NullPointerException instead of returning
        // false.
        final ByteArrayInputStream input = new ByteArrayInputStream(plainText.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        String parsingStr = "";
        String tag = "";
        boolean b;
        try {
            parser.setInput(input, 
                            "UTF-8");
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        // Response wraps child elements, and nextText throws when an element's
                        // content starts with a child tag, so the wrapper is recorded with an
                        // empty string instead.
                        if ("Response".equals(tag)) {
                        } else {
                            parsingStr = parser.nextText();
                        }
                        // A repeated tag overwrites the earlier value, so only the last occurrence
                        // of each name is kept.
                        this.getParams().put(tag, parsingStr);
                        parsingStr = "";
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }

            // Any exception leaves b false, but entries stored before the failure stay in the map.
            b = true;
        } catch (XmlPullParserException e) {
            b = false;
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
     * CompanyCodeResponse constructor.
     *
     * @param activity the current UI activity
     * @param plainText the JSON or XML body text
     * @param charMode the character mode
     */
    public CompanyCodeResponse(Activity activity,
                               String plainText,
                               int charMode) {

        super(activity, plainText, charMode);
        DebugLog.logEnter();
    }
}
