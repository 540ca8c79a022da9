package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * A handler for plain XML responses.
 */
public class PlainResponse extends ResponseBase {
    /**
     * Determines whether all required fields are present.
     * <p>
     * Fails when the base validation fails. For a non-zero character mode, the extended
     * response code is passed on to the resource loader when present; otherwise the
     * 'Response' key is required.
     * </p>
     *
     * @return true when all required fields are present
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        boolean b;
        b = super.hasRequiredFields();
        if (!b) {
            return false;
        }

        if (getCharMode() != 0) {
            if (getParams().containsKey("ExtendedResponseCode")) {
                // A non-zero character mode accepts the response even when "Response" is missing,
                // and passes the extended code on only when that key is present.
                AppState.getResourceLoader().setCode(getParams().get("ExtendedResponseCode"));
            }
            return true;
        }

        if (!getParams().containsKey("Response")) {
            return false;
        }
        return true;
    }

    /**
     * Makes application state changes given the values of the response.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        super.applyFields();
        // The return value is discarded, so this call has no effect on the result.
        getCharMode();
    }

    /**
     * Parse handler for XML responses.
     */
    @Override
    public boolean parseXml(String plainText) {
        DebugLog.logEnter();
        final ByteArrayInputStream input = new ByteArrayInputStream(plainText.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        String parsingStr = "";
        String tag = "";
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
                        if (tag.equals("Response")) {
                        } else {
                            parsingStr = parser.nextText();
                        }
                        this.getParams().put(tag, parsingStr);
                        parsingStr = "";
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
            b = true;
        } catch (Exception e) {
            b = false;
            DebugLog.logInfo(new StringBuilder().append("XML PARSE ERR : ").append(tag).toString());
        }

        return b;
    } 

    /**
     * PlainResponse constructor.
     *
     * @param activity the current UI activity
     * @param plainText the JSON or XML body text
     * @param charMode the character mode
     */
    public PlainResponse(Activity activity,
                         String plainText,
                         int charMode) {

        super(activity, plainText, charMode);
        DebugLog.logEnter();
    }
}
