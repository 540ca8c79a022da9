package jp.co.norrevia.jibunmain.response;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 住所照会通信
 */
public class AddressRequest extends ResponseProcessor {

    @Override
    protected HashMap<String, String> parse(String content) {
        HashMap<String, String> result;
        result = new HashMap<>();
        // getBytes() uses the default charset, while the parser is told the input is UTF-8.
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();

            String name = null, value;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equals("resultCode") || name.equals("address1") ||
                            name.equals("address2") || name.equals("address3")) {
                        value = parser.nextText();
                        result.put(name, value);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse error returns null instead of a partial map.
            result = null;
        }
        return result;
    }

    @Override
    protected boolean validate(HashMap<String, String> data) {
        if (!data.containsKey("resultCode")) {
            return false;
        }
        if (!data.containsKey("address1")) {
            return false;
        }
        if (!data.containsKey("address2")) {
            return false;
        }
        if (!data.containsKey("address3")) {
            return false;
        }
        // resultCode must be exactly "0" after all four keys are confirmed present.
        if (!data.get("resultCode").equals("0")) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean handle(HashMap<String, String> data) {
        boolean result;
        Person person = AppState.getViewStateB();
        // With no Person in AppState, the response is reported as failed and nothing is stored.
        if (person == null) {
            result = false;
        } else {
            result = true;
            // address1 to address3 are stored into the family name, given name and furigana fields
            // in that order.
            person.setFamilyName(data.get("address1"));
            person.setGivenName(data.get("address2"));
            person.setFurigana(data.get("address3"));
            AppState.setViewStateB(person);
        }
        return result;
    }
}
