/*
 * Eight string slots, text1 to text8, each empty at construction, and each of their accessors logs
 * entry through DebugLog.logEnter. A second set of named setters writes the shop order fields into
 * those slots, so a caller that sets the hash value must read it back with getText8. There are no
 * named getters, and the slot order is the only link between the two views.
 */
package jp.co.norrevia.jibunmain.storage;

import android.content.Context;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class AccountFields {

    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;

    /**
     * The context is not stored; starting every slot at "" means the getters return empty strings,
     * not null, until a caller sets a value.
     */
    public AccountFields(Context context) {
        DebugLog.logEnter();
        text1 = "";
        text2 = "";
        text3 = "";
        text4 = "";
        text5 = "";
        text6 = "";
        text7 = "";
        text8 = "";
    }

    public String getText6() {
        DebugLog.logEnter();
        return text6;
    }

    public void setText6(String text6) {
        DebugLog.logEnter();
        this.text6 = text6;
    }

    public String getText7() {
        DebugLog.logEnter();
        return text7;
    }

    public void setText7(String text7) {
        DebugLog.logEnter();
        this.text7 = text7;
    }

    public String getText8() {
        DebugLog.logEnter();
        return text8;
    }

    public void setText8(String text8) {
        DebugLog.logEnter();
        this.text8 = text8;
    }

    public String getText4() {
        DebugLog.logEnter();
        return text4;
    }

    public void setText4(String text4) {
        DebugLog.logEnter();
        this.text4 = text4;
    }

    public String getText1() {
        DebugLog.logEnter();
        return text1;
    }

    public void setText1(String text1) {
        DebugLog.logEnter();
        this.text1 = text1;
    }

    public String getText5() {
        DebugLog.logEnter();
        return text5;
    }

    public void setText5(String text5) {
        DebugLog.logEnter();
        this.text5 = text5;
    }

    public String getText2() {
        DebugLog.logEnter();
        return text2;
    }

    public void setText2(String text2) {
        DebugLog.logEnter();
        this.text2 = text2;
    }

    public String getText3() {
        DebugLog.logEnter();
        return text3;
    }

    public void setText3(String text3) {
        DebugLog.logEnter();
        this.text3 = text3;
    }

    // The shop order of a payment (IF 1010).

    public void setEdiInfo(String value) {
        // The named setters write one slot each: EDI info 1, shop company code 2, notice URL 3,
        // completed URL 4, incomplete URL 5, change-amount flag 6, description 7, hash value 8.
        // Changing this map changes what the matching getTextN returns.
        setText1(value);
    }

    public void setShopCompanyCode(String value) {
        setText2(value);
    }

    public void setShopNoticeUrl(String value) {
        setText3(value);
    }

    public void setCompletedUrl(String value) {
        setText4(value);
    }

    public void setIncompleteUrl(String value) {
        setText5(value);
    }

    public void setChangeAmountFlag(String value) {
        setText6(value);
    }

    public void setDesc(String value) {
        setText7(value);
    }

    public void setHashValue(String value) {
        setText8(value);
    }
}
