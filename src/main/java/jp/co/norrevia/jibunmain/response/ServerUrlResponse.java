/*
 * Collects a set of server URLs from an XML reply and publishes them to the session. checkUrl
 * walks the XML, putting each known URL tag's text into urls and every start tag's text into the
 * inherited params. validate then checks params for the root and for each of the 22 URL keys, and
 * process wraps urls in a ParamMap and stores it through AppState.setSession. urls is null until
 * checkUrl runs and is replaced on each call.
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

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.session.AppState;

public class ServerUrlResponse extends ApiRequest {

    /**
     * validate reads indices 0 to 22 with a fixed bound of 23, so this list and that bound must
     * change together. Index 0 is the root, and the rest are the URL keys whose length is checked.
     */
    private static final ArrayList<String> URL_KEYS = (new ArrayList<String>() {
        {
            add("Response");
            add("TR0100_URL");
            add("TR0300_URL");
            add("TR0400_URL");
            add("TR0500_URL");
            add("TR0700_URL");
            add("TR0800_URL");
            add("TR0900_URL");
            add("TR1000_URL");
            add("TR1100_URL");
            add("TR1200_URL");
            add("TR1300_URL");
            add("TR1400_URL");
            add("TR1500_URL");
            add("TR1600_URL");
            add("TR1700_URL");
            add("TR1800_URL");
            add("TR1900_01_URL");
            add("TR1900_02_URL");
            add("TR2000_URL");
            add("MP0400_URL");
            add("AO1110_01_URL");
            add("AO1110_02_URL");
        }
    });

    /**
     * Holds only the 22 named URL tags, while params also receives the root and any unrecognised
     * tags.
     */
    private HashMap<String, String> urls = null;

    public ServerUrlResponse(Activity activity, String data) {
        super(activity, data);
        DebugLog.logEnter();
    }

    @Override
    public boolean validate() {
        DebugLog.logEnter();
        ArrayList<String> keys = URL_KEYS;
        HashMap<String, String> params = getParams();
        boolean valid = false;
        // Stops at the first failing key. A URL tag absent from the XML gives a null value, which
        // is passed to isValidByteLength as is.
        for (int index = 0; index < 23; index++) {
            String key = keys.get(index);
            String value = params.get(key);
            switch (index) {
                case 0:
                    // The root is stored with null or empty text, so only its presence is tested.
                    valid = params.containsKey(key);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    valid = isValidByteLength(value, 1, 256);
                    break;
                default:
                    valid = false;
                    break;
            }
            if (!valid)
                break;
        }
        return valid;
    }

    @Override
    public boolean checkUrl(String xml) {
        DebugLog.logEnter();
        ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        // A new map on each call, so URLs from an earlier document do not carry over.
        this.urls = new HashMap<>();
        // Starts as null, so a Response root that is the first start tag is stored in params with
        // a null value.
        String text = null;
        String tagName = null;
        boolean result = true;
        try {
            parser.setInput(xmlStream, "UTF-8");
            int eventType = parser.getEventType();
            // End tags and text events are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // The root holds child elements, and nextText throws on those, so the root is
                    // not read with nextText. A URL element that contains a child makes nextText
                    // throw and fails the parse.
                    if (!"Response".equals(tagName))
                        text = parser.nextText();
                    // Each branch stores the text under the key it matched, so the chain stores
                    // any tag that is a URL_KEYS entry other than Response.
                    if (tagName.equals("TR0100_URL")) {
                        this.urls.put("TR0100_URL", text);
                    } else if (tagName.equals("TR0300_URL")) {
                        this.urls.put("TR0300_URL", text);
                    } else if (tagName.equals("TR0400_URL")) {
                        this.urls.put("TR0400_URL", text);
                    } else if (tagName.equals("TR0500_URL")) {
                        this.urls.put("TR0500_URL", text);
                    } else if (tagName.equals("TR0700_URL")) {
                        this.urls.put("TR0700_URL", text);
                    } else if (tagName.equals("TR0800_URL")) {
                        this.urls.put("TR0800_URL", text);
                    } else if (tagName.equals("TR0900_URL")) {
                        this.urls.put("TR0900_URL", text);
                    } else if (tagName.equals("TR1000_URL")) {
                        this.urls.put("TR1000_URL", text);
                    } else if (tagName.equals("TR1100_URL")) {
                        this.urls.put("TR1100_URL", text);
                    } else if (tagName.equals("TR1200_URL")) {
                        this.urls.put("TR1200_URL", text);
                    } else if (tagName.equals("TR1300_URL")) {
                        this.urls.put("TR1300_URL", text);
                    } else if (tagName.equals("TR1400_URL")) {
                        this.urls.put("TR1400_URL", text);
                    } else if (tagName.equals("TR1500_URL")) {
                        this.urls.put("TR1500_URL", text);
                    } else if (tagName.equals("TR1600_URL")) {
                        this.urls.put("TR1600_URL", text);
                    } else if (tagName.equals("TR1700_URL")) {
                        this.urls.put("TR1700_URL", text);
                    } else if (tagName.equals("TR1800_URL")) {
                        this.urls.put("TR1800_URL", text);
                    } else if (tagName.equals("TR1900_01_URL")) {
                        this.urls.put("TR1900_01_URL", text);
                    } else if (tagName.equals("TR1900_02_URL")) {
                        this.urls.put("TR1900_02_URL", text);
                    } else if (tagName.equals("TR2000_URL")) {
                        this.urls.put("TR2000_URL", text);
                    } else if (tagName.equals("MP0400_URL")) {
                        this.urls.put("MP0400_URL", text);
                    } else if (tagName.equals("AO1110_01_URL")) {
                        this.urls.put("AO1110_01_URL", text);
                    } else if (tagName.equals("AO1110_02_URL")) {
                        this.urls.put("AO1110_02_URL", text);
                    }
                    // Written for every start tag, recognised or not, so a repeated URL tag leaves
                    // its last value in both maps.
                    getParams().put(tagName, text);
                    text = "";
                }
                eventType = parser.next();
            }
            return result;
        } catch (XmlPullParserException xmlError) {
            // Each failure ends in false with a log naming the last start tag read, which prints
            // as null if no tag was reached.
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        }
        catch (IOException ioError) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        }
        catch (Exception error) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        }
        return result;
    }

    @Override
    public void process() {
        DebugLog.logEnter();
        // If checkUrl has not run, urls is still null when passed to setValues.
        ParamMap paramMap = new ParamMap();
        paramMap.setValues(this.urls);
        AppState.setSession(paramMap);
    }
}
