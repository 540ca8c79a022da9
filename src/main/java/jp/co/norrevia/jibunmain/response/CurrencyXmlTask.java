/*
 * Parses a foreign-currency transaction-history XML response into CurrencyTransactionHistory
 * entries, each holding DirtyRecord items. It then checks the required tags and value lengths and
 * publishes the entries to AppState as an ItemGroupList. parseXml fills both currencyInfos and the
 * inherited params map. hasRequiredFields reads that map and then validates currencyInfos, so
 * parsing must come first, and applyFields publishes the list afterwards. When getCharMode() is
 * nonzero, both hasRequiredFields and applyFields skip their own checks and storage after calling
 * the parent.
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

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DirtyRecord;
import jp.co.norrevia.jibunmain.model.CurrencyTransactionHistory;
import jp.co.norrevia.jibunmain.model.ItemGroupList;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 外貨取引履歴XMLレスポンス処理。
 */
public class CurrencyXmlTask extends ResponseBase {

    // 通貨明細リスト
    private ArrayList<CurrencyTransactionHistory> currencyInfos = null;

    /**
     * コンストラクタ
     *
     */
    public CurrencyXmlTask (Activity callback, String response, int responseCode) {
        super(callback, response, responseCode);
        DebugLog.logEnter();

        // parseXml only appends to this list and never clears it.
        currencyInfos = new ArrayList<CurrencyTransactionHistory> ();
    }

    // 必須タグ
    private static final ArrayList<String> requiredTags = new ArrayList<String> () {
        {
            add("Response");
            add("proc_datetime");
            add("frgnCcy_trans_info");
            add("currency_info");
            add("currency_code");
            add("trans_info");
            add("standard_ym");
            add("depo_amt_yen");
            add("rfd_amt_yen");
        }
    };

    /**
     * 外貨取引履歴XMLレスポンス内容の必須項目をチェックする。
     */
    @Override
    public boolean hasRequiredFields() {
        // 親クラスのチェック
        if (!super.hasRequiredFields()) {
            return false;
        }

        // チェックされていたら終わり。
        if (getCharMode() != 0) {
            // When getCharMode() is nonzero, the tag and value checks below are skipped and the
            // response is accepted once the parent check passes.
            return true;
        }

        DebugLog.logEnter();

        ArrayList<String> required = requiredTags;
        String tagName;
        HashMap<String, String> params = getParams();

        // 必須項目をチェックする
        boolean retBool = false;
        // Only indexes 0 and 2 are checked; the other cases leave retBool unchanged. For example,
        // if params has "Response" but not "frgnCcy_trans_info", index 0 sets true, index 2 sets
        // false, and the loop breaks with false.
        for (int i = 0; i < required.size(); i++) {
            tagName = required.get(i);
            switch (i) {
                case 0:
                    //　レスポンスタグ
                    retBool = params.containsKey(tagName);
                    break;
                case 1:
                    //　処理日時
                    break;
                case 2:
                    //　外貨取引履歴リスト
                    retBool = params.containsKey(tagName);
                    break;
                case 3:
                    //　通貨明細
                    break;
                case 4:
                    //　通貨コード
                    break;
                case 5:
                    //　取引履歴
                    break;
                case 6:
                    // 年月
                    break;
                case 7:
                    // 預入
                    break;
                case 8:
                    // 払戻
                    break;
                default:
                    retBool = false;
                    break;
            }
            if (!retBool) {
                break;
            }
        }
        if (retBool) {
            // Value checks run only when both checked tags are present.
            retBool = validateCurrencies();
        }
        return retBool;
    }

    /**
     * APIからのレスポンスのバリデーションを行う
     *
     * @return boolean　正常/異常 true/false
     */
    private boolean validateCurrencies () {
        DebugLog.logEnter();

        // Returns true for an empty list. For each currency, every item's title and memo are
        // checked before the currency's own title, and the first failure ends both loops.
        CurrencyTransactionHistory model = null;
        DirtyRecord modelT = null;
        boolean retBool = true;
        for (int i = 0;i < currencyInfos.size();i++) {
            model = currencyInfos.get(i);
            // A currency whose item list was never set fails the whole response.
            if (model.getItems() == null) {
                DebugLog.logEnter();
                retBool = false;
                break;
            }
            for (int j = 0;j < model.getItems().size(); j++) {
                modelT = model.getItems().get(j);
                //　byte数チェック
                retBool = isValidByteLength(modelT.getTitle(), 0, 16);
                if (retBool) {
                    //　half size チェック
                    String strT = modelT.getTitle();
                    if (strT.length() != 0) {
                        retBool = isValidValue(strT, 0);
                    }
                }
                if (!retBool) {
                    DebugLog.logEnter();
                    break;
                }

                //　byte数チェック
                retBool = isValidByteLength(modelT.getMemo(), 0, 16);
                if (retBool) {
                    //　half size チェック
                    String strT = modelT.getMemo();
                    if (strT.length() != 0) {
                        retBool = isValidValue(strT, 0);
                    }
                }
                if (!retBool) {
                    DebugLog.logEnter();
                    break;
                }
            }
            if (!retBool) {
                break;
            }
            //　byte数チェック
            retBool = isValidByteLength(model.getTitle(), 0, 6);
            if (!retBool) {
                DebugLog.logEnter();
                break;
            }
        }
        return retBool;
    }

    /**
     * XMLレスポンスの値を保存する
     */
    @Override
    public void applyFields() {
        // The parent's storage runs first, regardless of char mode.
        super.applyFields();
        if (getCharMode() != 0) {
            return;
        }
        DebugLog.logEnter();
        // Wraps the parsed currencies and stores them in AppState, where later screens can read
        // them.
        ItemGroupList list = new ItemGroupList();
        list.setGroups(currencyInfos);
        AppState.setNotifier(list);
    }

    /**
     * レスポンスXMLの解析　XML形式：外貨取引履歴リスト
     */
    @Override
    public boolean parseXml(String data) {
        DebugLog.logEnter();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes());

        XmlPullParser parser = Xml.newPullParser();

        // タグ値
        String strTagName = "";
        // 値
        String strValue = "";
        // モデル
        CurrencyTransactionHistory model = null;
        DirtyRecord modelT = null;
        ArrayList<DirtyRecord> listT = null;

        // 年月
        SimpleDateFormat spltFormat = new SimpleDateFormat("yyyyMM");
        Date modelDate = null;

        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            // ドキュメントの終わりまで処理続行
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            strTagName = parser.getName();
                            // The four container tags have child elements, so their text is not
                            // read. For every other tag, nextText() reads the text and moves the
                            // parser to that element's end tag, so the loop never sees END_TAG
                            // events for leaf tags.
                            if (!("Response".equals(strTagName)) && !("frgnCcy_trans_info".equals(strTagName))
                                && !("currency_info".equals(strTagName)) && !("trans_info".equals(strTagName))) {
                                strValue = parser.nextText();
                            }

                            // 通貨明細
                            if (strTagName.equals("currency_info")) {
                                // Each currency starts a new model and a new item list.
                                model = new CurrencyTransactionHistory();
                                listT = new ArrayList<DirtyRecord> ();
                                // 通貨コード
                            } else if (strTagName.equals("currency_code")) {
                                if (model != null) {
                                    model.setTitle(strValue);
                                }
                                // 取引履歴
                            } else if (strTagName.equals("trans_info")) {
                                modelT = new DirtyRecord();
                                // 年月
                            } else if (strTagName.equals("standard_ym")) {
                                //　byte数チェック
                                boolean checkBool = isValidByteLength(strValue, 6, 6);
                                if (!checkBool) {
                                    //　チェックNGの場合、処理終了。
                                    DebugLog.logError("XML PARSE ERR : " + strTagName);
                                    return false;
                                }
                                //　年月
                                try {
                                    modelDate = spltFormat.parse(strValue);
                                    if (modelT != null) {
                                        // The date goes onto the transaction currently open; a
                                        // standard_ym outside any trans_info is parsed but not
                                        // stored.
                                        modelT.setUpdatedAt(modelDate);
                                    }
                                } catch (ParseException e) {
                                    DebugLog.logError("ERROR : " + "ParseException occured.");
                                    return false;
                                }
                                // 預入
                            } else if (strTagName.equals("depo_amt_yen")) {
                                // The deposit amount is stored as the record's title and the
                                // refund amount as its memo; validateCurrencies checks these two
                                // fields.
                                if (modelT != null) {
                                    modelT.setTitle(strValue);
                                }
                                // 払戻
                            } else if (strTagName.equals("rfd_amt_yen")) {
                                if (modelT != null) {
                                    modelT.setMemo(strValue);
                                }
                            }
                            // HashMapに保存
                            getParams().put(strTagName, strValue);
                            strValue = "";
                            break;
                        case XmlPullParser.TEXT:
                            // STARTタグ/ENDタグ以外の文字列
                            break;
                        case XmlPullParser.END_TAG:
                            strTagName = parser.getName();
                            // A currency is added only if at least one trans_info was opened since
                            // the previous currency ended; its items are the records collected so
                            // far.
                            if (strTagName.equals("currency_info")) {
                                // 通貨明細
                                if (model != null) {
                                    if (modelT != null) {
                                        model.setItems(listT);
                                        currencyInfos.add(model);
                                    }
                                    modelT = null;
                                    listT = null;
                                }
                            } else if (strTagName.equals("trans_info")) {
                                // 取引履歴
                                if (modelT != null && !modelT.isDirty()) {
                                    if (modelT.getUpdatedAt() == null) {
                                        return false;
                                    }
                                    if (listT != null) {
                                        listT.add(modelT);
                                    }
                                }
                            }
                            break;
                    }
                    // Advancing happens inside the inner try, so any parsing error in the loop
                    // returns false at once.
                    eventType = parser.next();
                } catch (XmlPullParserException e) {
                    DebugLog.logInfo("XML PARSE ERR : " + strTagName);
                    return false;
                } catch (IOException e) {
                    DebugLog.logInfo("XML PARSE ERR : " + strTagName);
                    return false;
                } catch (Exception e) {
                    DebugLog.logInfo("XML PARSE ERR : " + strTagName);
                    return false;
                }
            }
        } catch (Exception e) {
            // Covers failures in setInput and getEventType before the loop starts.
            DebugLog.logInfo("XML PARSE ERR : " + strTagName);
            return false;
        }
        return true;
    }
}
