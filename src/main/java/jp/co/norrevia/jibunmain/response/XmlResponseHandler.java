/*
 * Reads an XML response into params, one entry per element, then checks and applies it on top of
 * its base class. When getCharMode() returns 0, hasRequiredFields needs Response and an
 * uploadcounter of "001" or "002". In that mode applyFields runs a Validator over uploadcounter
 * and hands it to AppState.acceptK2. Otherwise any ExtendedResponseCode is copied to the resource
 * loader's code, and the counter is not handled. Both overrides call their base version first, and
 * hasRequiredFields fails at once if the base check fails.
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
import jp.co.norrevia.jibunmain.model.Validator;
import jp.co.norrevia.jibunmain.session.AppState;

public class XmlResponseHandler extends ResponseBase {
    static {
        new ArrayList<String>() {{
            add("Response");
            add("uploadcounter");
        }};
    }

    public XmlResponseHandler(Activity ac, String str, int status) {
        super(ac, str, status);
        DebugLog.logEnter();
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        boolean bl = super.hasRequiredFields();

        if (!bl) {
            return false;
        }
        // With a non-zero char mode the fields below are not required, and the check passes after
        // forwarding ExtendedResponseCode.
        if (getCharMode() != 0) {
            if (this.getParams().containsKey("ExtendedResponseCode")) {
                String extendedResponseCode = (String) this.getParams().get("ExtendedResponseCode");
                AppState.getResourceLoader().setCode(extendedResponseCode);
            }
            return true;
        }

        if (!this.getParams().containsKey("Response")) {
            return false;
        }

        if (!this.getParams().containsKey("uploadcounter")) {
            return false;
        }

        // Both keys must be present, and uploadcounter must match "001" or "002" through
        // isEqualString.
        return isEqualString((String)this.getParams().get("uploadcounter"), "001") || isEqualString((String)this.getParams().get("uploadcounter"), "002");
    }


    @Override
    public void applyFields() {
        DebugLog.logEnter();

        super.applyFields();

        if (this.getCharMode() != 0) {
            return ;
        }

        Validator validator = new Validator();
        validator.validate((String) this.getParams().get("uploadcounter"));
        AppState.acceptK2((Validator)validator);
    }

    // Stores the text of every start tag except "Response" (stored empty) into params
    @Override
    public boolean parseXml(String xml) {
        DebugLog.logEnter();
        ByteArrayInputStream sr = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        boolean success = true;

        String name = "";

        try {
            parser.setInput(sr, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Entries are keyed by tag name, so a repeated tag keeps the text of its last
                    // occurrence.
                    name = parser.getName();

                    // Response is stored empty so hasRequiredFields can find it; nextText would
                    // throw on it because it holds child elements, so the loop visits those
                    // children instead.
                    if (name.equals("Response")) {
                        this.getParams().put(name, "");
                    } else {
                        // nextText leaves the parser on this element's end tag, and the next()
                        // below moves past it; e.g. <uploadcounter>001</uploadcounter> stores
                        // "001".
                        this.getParams().put(name, parser.nextText());
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            success = false;

        } catch (IOException e) {
            success = false;

        } catch (Exception e) {
            success = false;
        }

        // Entries stored before the error stay in params, and the log names the last tag reached.
        if (!success) {
            StringBuilder b = new StringBuilder();
            b.append("XML PARSE ERR : ").append(name);
            DebugLog.logInfo((String)b.toString());
        }

        return success;
    }
}
