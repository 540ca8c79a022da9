/*
 * Keeps a gift number and a sub-number, filled one at a time through setters or together from a
 * parameter map whose keys are read from string resources.
 */
package jp.co.norrevia.jibunmain.storage;

import android.content.Context;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;

public class GiftCodes {

    private Context context;
    private String giftNo;
    private String giftSubNo;

    public GiftCodes(Context context) {
        DebugLog.logEnter();
        this.context = context;
        this.giftNo = "";
        this.giftSubNo = "";
    }

    public String getGiftNo() {
        DebugLog.logEnter();
        return giftNo;
    }

    public void setGiftNo(String giftNo) {
        DebugLog.logEnter();
        this.giftNo = giftNo;
    }

    /**
     * Both setters run after the try, so any earlier values are always replaced. A null map leaves
     * "" in both, while a map that lacks a key stores null for it, since HashMap.get returns null
     * for absent keys.
     */
    public void loadGiftNumbers(HashMap<String, String> params) {
        DebugLog.logEnter();
        String giftNo = "";
        String giftSubNo = "";
        try {
            String key1 = context.getString(R.string.GIFT_NO);
            String key2 = context.getString(R.string.GIFT_SUBNO);
            giftNo = params.get(key1);
            giftSubNo = params.get(key2);
        } catch (NullPointerException e) {
            // A missing context or parameter map leaves both numbers empty.
        }
        setGiftNo(giftNo);
        setGiftSubNo(giftSubNo);
    }

    public String getGiftSubNo() {
        DebugLog.logEnter();
        return giftSubNo;
    }

    public void setGiftSubNo(String giftSubNo) {
        DebugLog.logEnter();
        this.giftSubNo = giftSubNo;
    }
}
