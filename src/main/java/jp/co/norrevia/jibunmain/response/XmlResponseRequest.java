package jp.co.norrevia.jibunmain.response;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * XMLのレスポンスを処理する
 */
public abstract class XmlResponseRequest extends ResponseProcessor {

    @Override
    protected HashMap<String, String> parse(String response) {
        HashMap<String, String> result = new HashMap<String, String>();
        ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes());
        XmlPullParser xppFlow = Xml.newPullParser();
        try {
            xppFlow.setInput(in, "UTF-8");
            for (int eventType = xppFlow.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xppFlow.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xppFlow.getName();
                        if (tagName.equals("resultCode") ||
                                tagName.equals("fieldName") ||
                                tagName.equals("result")) {
                            result.put(tagName, xppFlow.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    protected boolean validate(HashMap<String, String> result) {
        if (!result.containsKey("resultCode")) return false;
        if (!result.containsKey("fieldName")) return false;
        if (!result.containsKey("result")) return false;
        if (!result.get("resultCode").equals("0")) return false;
        return true;
    }
}
