/*
 * checkValue walks the XML with a pull parser and copies each element's text into the inherited
 * params map. It also copies the text into the item for the enclosing MarketNews block and
 * collects finished items in newsItems. validate checks that the top-level tags reached params and
 * that each item's field lengths are in range. onSuccess publishes the list, or an empty one when
 * the result count is not positive. validate reads what checkValue filled in, so checkValue has to
 * run first.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.MarketNewsItem;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.EntryStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Parses the market news XML into MarketNewsItems and stores them in the reporter's EntryStore.
 */
public class NewsXmlParser extends ResponseHandler {
    /**
     * Tag names in the order validate walks them by index: the first three must be keys in params,
     * and the last five are listed but not checked.
     */
    private static final ArrayList<String> expectedTags = new ArrayList<String>() {

        {
            this.add("Response");
            this.add("ResultCount");
            this.add("MarketNews");
            this.add("Time");
            this.add("Text");
            this.add("DetailURL");
            this.add("Category");
            this.add("ContentName");
        }
    };


    // ニュース項目を保持する
    private ArrayList<MarketNewsItem> newsItems;
    /**
     * Value of the ResultCount element; at 0 or below, onSuccess drops the parsed items.
     */
    private int resultCount;

    public NewsXmlParser(Activity context, String url, int message) {
        super(context, url, message);
        DebugLog.logEnter();
        // 初期化
        newsItems = new ArrayList<MarketNewsItem>();
        resultCount = 0;
    }

    /**
     * Fields map back to tags as checkValue sets them: Text to tag (1–240), DetailURL to category
     * (1–256), Category to name (1–15) and ContentName to memo (1–30), each checked with
     * AndroidUtil.isByteLengthInRange. An item without a calendar fails, and an empty list passes.
     */
    private boolean validateItems() {

        DebugLog.logEnter();
        for (int i = 0; i < newsItems.size(); i++) {
            MarketNewsItem item = newsItems.get(i);
            if (item.getCalendar() == null) {
                return false;
            }
            if (!AndroidUtil.isByteLengthInRange(item.getTag(), 1, 240) || item.getTag() == null) {
                return false;
            }
            if (!AndroidUtil.isByteLengthInRange(item.getCategory(), 1, 256) || item.getCategory() == null) {
                return false;
            }
            if (!AndroidUtil.isByteLengthInRange(item.getName(), 1, 15) || item.getName() == null) {
                return false;
            }
            if (!AndroidUtil.isByteLengthInRange(item.getMemo(), 1, 30) || item.getMemo() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validate() {

        // 親クラスの値を確認
        if (!super.validate()) {
            return false;
        }
        DebugLog.logEnter();
        ArrayList<String> tags = expectedTags;
        HashMap<String, String> params = getParams();

        // タグと値を紐付けて、バリエーションチェックをかける

        boolean rtn = false;

        // Once the first three keys are found, rtn stays true through indices 3–7 because those
        // cases leave it alone; a missing key stops the loop with false. checkValue puts every
        // start tag into params, so Response and MarketNews are present with an empty value.
        for (int i = 0; i < 8; i++) {
            String tagName = tags.get(i);
            switch (i) {
                // 単一文字列
                case 0:
                case 1:
                case 2:
                    rtn = params.containsKey(tagName);
                    break;
                // 配列指定(Time,Text,DetailURL,Category,ContentName)
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;
                default:
                    rtn = false;
                    break;
            }
            if (!rtn) {
                break;
            }
        }
        if (rtn) {
            // Response>MarketNews 配列
            return validateItems();
        }
        return rtn;
    }

    @Override
    public boolean checkValue(String result) {
        DebugLog.logEnter();
        ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
        XmlPullParser xmlPullParser = Xml.newPullParser();
        MarketNewsItem info = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String tagValue = "";
        String tagName = "";

        try {

            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlPullParser.getName();

                    // Response and MarketNews hold child elements, so nextText, which needs
                    // text-only content, is not called on them. nextText leaves the parser on the
                    // element's end tag, which next() below steps past, so the END_TAG branch only
                    // sees these two container tags.
                    if (!"Response".equals(tagName) && !"MarketNews".equals(tagName)) {
                        tagValue = xmlPullParser.nextText();
                    }

                    if (tagName.equals("ResultCount")) {
                        if (!AndroidUtil.isByteLengthInRange(tagValue, 1, 4))
                            return false;
                        // A non-numeric value makes parseInt throw, and the general catch below
                        // returns false.
                        resultCount = Integer.parseInt(tagValue);
                    } else if (tagName.equals("MarketNews")) {
                        info = new MarketNewsItem();
                        // Response/MarketNews内の項目
                    } else if (tagName.equals("Time")) {
                        if (!AndroidUtil.isByteLengthInRange(tagValue, 1, 12))
                            return false;

                        Date ymdhns;
                        try {
                            // Time arrives without seconds, so 00 is appended to fit
                            // yyyyMMddHHmmss, turning twelve digits into fourteen.
                            ymdhns = sdf.parse(tagValue + "00");
                            if (info != null) {
                                info.setDate(ymdhns);
                            }
                        } catch (ParseException pe) {
                            // 予期しない例外
                            DebugLog.logError("ERROR : ParseException occured.");
                            return false;
                        }
                    } else if (tagName.equals("Text")) {
                        // Fields found outside a MarketNews block have no item and end up only in
                        // params.
                        if (info != null) {
                            info.setTag(tagValue);
                        }
                    } else if (tagName.equals("DetailURL")) {
                        if (info != null) {
                            info.setCategory(tagValue);
                        }
                    } else if (tagName.equals("Category")) {
                        if (info != null) {
                            info.setName(tagValue);
                        }
                    } else if (tagName.equals("ContentName")) {
                        if (info != null) {
                            info.setMemo(tagValue);
                        }
                    }
                    // マップに追加する
                    getParams().put(tagName, tagValue);
                    // params keeps only the last value for each tag name, so with several
                    // MarketNews blocks the map holds the final block's fields. Resetting tagValue
                    // keeps the next container tag's entry empty.
                    tagValue = "";


                } else if (eventType == XmlPullParser.END_TAG) {

                    tagName = xmlPullParser.getName();
                    if (tagName.equals("MarketNews")) {
                        if (info != null && info.isChanged()) {
                            // 値が設定された項目のみ追加
                            newsItems.add(info);
                        }
                        // Clearing info keeps fields that come after this block from being written
                        // into the finished item.
                        info = null;
                    }
                }
                eventType = xmlPullParser.next();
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
        return true;
    }

    /**
     * Runs the parent's success handling first. A non-positive ResultCount replaces the list with
     * an empty one even when items were parsed. An existing reporter is reused, or a new
     * EntryStore is created, before the list is set on it and stored back.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        DebugLog.logEnter();

        // 件数が0以下の場合は空にする
        if (resultCount <= 0) {
            newsItems = new ArrayList<MarketNewsItem>();
        }

        // マーケットニュースは、常にreporterに保持する
        EntryStore re = AppState.getReporter();
        if (re == null) {
            re = new EntryStore();
        }

        // 配列ごと設定
        re.setEntries(newsItems);

        // ステートにセット
        AppState.setReporter(re);
    }

}
