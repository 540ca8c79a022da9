/*
 * Parses an XML asset summary response into a tag-to-text map, checks it, and saves it as an
 * AssetSnapshot keyed by a plan term. checkUrl fills the map returned by getParams. validate
 * checks fixed keys against byte-length bounds, and process copies the same keys into the snapshot
 * before storing it in the app's shared preferences, so both only see data once checkUrl has run.
 * The constructor picks the plan term from an intent extra chosen by the intent id. The position
 * of each key in summaryKeys decides which check and which setter it gets.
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

import jp.co.norrevia.jibunmain.model.AssetSnapshot;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 資産サマリ XML レスポンスの解析・保存処理
 */

public class AssetSummaryParser extends ApiRequest {
    /**
     * Key under which process stores the snapshot; it stays null when the constructor gets an
     * intent id outside 801 to 805.
     */
    private String planTerm;
    /**
     * Order matters because validate and process switch on the index. Index 0 is only checked for
     * presence. Indexes 1 to 6 use checkBlockOne and set the amount fields, and index 7 uses
     * checkBlockTwo and sets the percentage.
     */
    private static final ArrayList<String> summaryKeys = new ArrayList<String>() {
        {
            add("Response");
            add("JPY_Deposit");
            add("JPY_FixedDeposit");
            add("Foreign_Deposit");
            add("Foreign_FixedDeposit");
            add("InvestmentTrust_Stock_Bonds");
            add("Other");
            add("PercentageOfTotal");
        }
    };

    /**
     * Passes the value with bounds 1 and 11 to isValidByteLength; used for the six amount keys.
     */
    private boolean checkBlockOne(String block) {
        DebugLog.logEnter();
        return isValidByteLength(block, 1, 11);
    }

    /**
     * Same check with bounds 1 and 6, used only for PercentageOfTotal.
     */
    private boolean checkBlockTwo(String block) {
        DebugLog.logEnter();
        return isValidByteLength(block, 1, 6);
    }

    /**
     * Walks the keys in order and stops at the first one that fails, so the result is true only if
     * every key passed; a failing JPY_Deposit at index 1 ends the loop before any later key is
     * looked at.
     */
    @Override
    public boolean validate() {
        DebugLog.logEnter();
        ArrayList<String> keys = summaryKeys;
        HashMap<String, String> params = getParams();
        boolean valid = false;
        for (int i = 0; i < keys.size(); i ++) {
            final String key = keys.get(i);
            final String value = params.get(key);
            switch (i) {
                case 0:
                    // Response is stored without reading its text, so only its presence is tested.
                    valid = params.containsKey(key);
                    break;
                case 1:
                    valid = checkBlockOne(value);
                    break;
                case 2:
                    valid = checkBlockOne(value);
                    break;
                case 3:
                    valid = checkBlockOne(value);
                    break;
                case 4:
                    valid = checkBlockOne(value);
                    break;
                case 5:
                    valid = checkBlockOne(value);
                    break;
                case 6:
                    valid = checkBlockOne(value);
                    break;
                case 7:
                    valid = checkBlockTwo(value);
                    break;
                default:
                    valid = false;
                    break;
            }
            if (! valid) {
                break;
            }
        }
        return valid;
    }

    /**
     * Puts each start tag into the params map as tag name to element text, and returns true only
     * if the whole document is read without an exception. On any failure it logs the last tag name
     * seen and returns false, and entries already put into the map stay there.
     */
    @Override
    public boolean checkUrl(String responseString) {
        boolean success = false;
        DebugLog.logEnter();

        ByteArrayInputStream byteStream = new ByteArrayInputStream(responseString.getBytes());
        XmlPullParser xmlParser = Xml.newPullParser();
        String key = null;
        String value = null;

        try {
            xmlParser.setInput(byteStream, "UTF-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        key = xmlParser.getName();
                        // Response is the wrapper element, so its text is not read; it is stored
                        // with whatever value holds at that point, which is null before any other
                        // tag.
                        if (! "Response".equals(key)) {
                            value = xmlParser.nextText();
                        }
                        getParams().put(key,value);
                        // Resets the carried value so a later Response tag is not stored with the
                        // previous element's text.
                        value = "";
                        break;

                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
            success = true;
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        }
        return success;
    }

    /**
     * Copies the amounts from the map into a new AssetSnapshot by key position, skipping Response,
     * and stores it under planTerm; a key absent from the map passes null to its setter.
     */
    @Override
    public void process() {
        DebugLog.logEnter();
        ArrayList<String> keys = summaryKeys;
        HashMap<String, String> params = getParams();
        AssetSnapshot info = new AssetSnapshot();

        for (int i = 0; i < keys.size(); i ++) {
            String value = params.get(keys.get(i));
            switch (i) {
                case 0:
                    break;
                case 1:
                    info.setJpyDeposit(value);
                    break;
                case 2:
                    info.setJpyFixedDeposit(value);
                    break;
                case 3:
                    info.setForeignDeposit(value);
                    break;
                case 4:
                    info.setForeignFixedDeposit(value);
                    break;
                case 5:
                    info.setInvestmentTrustStockBonds(value);
                    break;
                case 6:
                    info.setOther(value);
                    break;
                case 7:
                    info.setPercentageOfTotal(value);
                    break;
                default:
                    break;
            }
        }
        AppState.getSharedPrefs().putAssetSnapshot(planTerm, info);
    }

    //----------------------------------------
    // コンストラクタ
    //----------------------------------------

    public AssetSummaryParser(Activity activity, String url, int intentId) {
        // intentId is not passed to the base and only chooses the intent extra: 803 reads
        // KEY_PLY_TERM3, and any other id outside 801 to 805 leaves planTerm null.
        super(activity, url);
        DebugLog.logEnter();
        switch (intentId) {
            case 801:
                planTerm = activity.getIntent().getStringExtra("KEY_PLY_TERM1");
                break;
            case 802:
                planTerm = activity.getIntent().getStringExtra("KEY_PLY_TERM2");
                break;
            case 803:
                planTerm = activity.getIntent().getStringExtra("KEY_PLY_TERM3");
                break;
            case 804:
                planTerm = activity.getIntent().getStringExtra("KEY_PLY_TERM4");
                break;
            case 805:
                planTerm = activity.getIntent().getStringExtra("KEY_PLY_TERM5");
                break;
            default:
                break;
        }
    }
}
