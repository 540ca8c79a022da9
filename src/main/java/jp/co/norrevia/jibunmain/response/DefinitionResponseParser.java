/*
 * Parses a definition response and accepts it only with result code 0 and a definition value. It
 * then writes that value into the view state B person through setBirthday. parse, validate and
 * handle work on one map: parse keeps only the resultCode and definition element texts, validate
 * checks them, and handle applies them.
 */
package jp.co.norrevia.jibunmain.response;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 定義情報レスポンスの解析処理。
 *   definition をビュー状態の設定情報に反映する
 */

public class DefinitionResponseParser extends ResponseProcessor {
    @Override
    protected HashMap<String, String> parse(String responseString) {
        // A repeated tag overwrites the earlier value, so the last occurrence wins.
        HashMap<String, String> recs = new HashMap<>();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(responseString.getBytes());  // Respond文字列 Byteストリーム
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(byteStream, "UTF-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlParser.getName();
                        if (name.equals("resultCode") || name.equals("definition")) {
                            recs.put(name, xmlParser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            // Any parse failure returns null instead of a partial map.
            recs = null;
        }
        return recs;
    }

    @Override
    protected boolean validate(HashMap<String, String> recs) {
        // Both keys must exist and resultCode must be exactly the string "0"; for example "00" or
        // " 0" is rejected.
        if (! recs.containsKey("resultCode")) {
            return false;
        }
        if (! recs.containsKey("definition")) {
            return false;
        }
        if (! recs.get("resultCode").equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Returns false without changes when there is no view state B. Otherwise it stores the
     * definition text as the birthday and sets the object back on AppState.
     */
    @Override
    protected boolean handle(HashMap<String, String> recs) {
        // ビュー状態を取得
        Person appStateViewStartB = AppState.getViewStateB();
        if (appStateViewStartB == null) {
            return false;
        }
        appStateViewStartB.setBirthday(recs.get("definition"));

        // ビュー状態に戻す
        AppState.setViewStateB(appStateViewStartB); // 設定データセット

        return true;
    }
}
