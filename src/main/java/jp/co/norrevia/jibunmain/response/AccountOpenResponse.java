/*
 * Checks and applies the reply to an account-opening request. parseXml stores the text of each XML
 * start tag in getParams(), keyed by tag name. hasRequiredFields then checks those entries, and
 * applyFields copies APP_NO and CustId into a LabelPair passed to AppState.setNavigator. When
 * getCharMode() is not 0, both methods skip the field work.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.LabelPair;

/**
 * レスポンス電文解析クラス。
 */
public class AccountOpenResponse extends ResponseBase {

    private static final List<String> s_tags = new ArrayList<String>() {{
        add("Response");
        add("APP_NO");
        add("CustId");
    }};

    public AccountOpenResponse(Activity callback, String response, int ifid) {
        super(callback, response, ifid);
        DebugLog.logEnter();
    }

    /**
     * フィールドの存在と桁数を検証する
     *
     * @param tag       タグ
     * @param data      データ
     * @param len       最小桁数
     * @param maxLength 最大桁数
     * @return バリデーションOKの場合はtrue
     */
    private boolean validateField(String tag, String data, int len, int maxLength) {
        // Presence is tested on the key, not the value, so an element with empty text passes here
        // and only isValidByteLength can reject it.
        if(!getParams().containsKey(tag)) {
            return false;
        }
        if(!isValidByteLength(data, len, maxLength)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        if(!super.hasRequiredFields()) {
            return false;
        }

        // ステータスが0以外の場合はここで終了
        if(getCharMode() != 0) {
            // 電文コードがあれば保存しておく
            if(getParams().containsKey("ExtendedResponseCode")) {
                // The code is saved only when the reply carries it. True is still returned, so a
                // non-zero mode counts as a complete reply with no field checks.
                AppState.getResourceLoader()
                        .setCode(getParams().get("ExtendedResponseCode"));
            }
            return true;
        }

        // Responseタグが存在しなければエラー
        if(!getParams().containsKey("Response")) {
            return false;
        }

        // APP_NO
        if(!validateField("APP_NO", getParams().get("APP_NO"), 9, 9)) {
            return false;
        }
        // CustId
        if(!validateField("CustId", getParams().get("CustId"), 1, 10)) {
            return false;
        }

        return true;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        // super runs in every case; the early return for a non-zero mode leaves AppState's
        // navigator unchanged.
        super.applyFields();
        // ステータスが0以外の場合はここで終了
        if(getCharMode() != 0) {
            return;
        }

        LabelPair lp = new LabelPair();
        lp.setLabel(getParams().get("APP_NO"));  // 申込番号
        lp.setTag(getParams().get("CustId"));    // 顧客ID
        AppState.setNavigator(lp);
    }

    @Override
    public boolean parseXml(String response) {
        DebugLog.logEnter();
        ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        boolean isSuccess = false;
        String tagName = "";
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            String tagText = "";
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // Response is the enclosing element, so its text is not read and it is stored
                    // with an empty value. nextText on any other element throws if that element
                    // has child elements, which makes the method return false. A repeated tag
                    // overwrites the earlier value.
                    if(!tagName.equals("Response")) {
                        tagText = parser.nextText();
                    }
                    getParams().put(tagName, tagText);
                    tagText = "";
                }
                eventType = parser.next();
            }
            // Reached only after END_DOCUMENT. On any exception the result stays false, but
            // entries already put into getParams() remain, and the logged tagName is the last
            // start tag seen.
            isSuccess = true;
        } catch(XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
        } catch(IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
        } catch(Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
        }
        return isSuccess;
    }
}
