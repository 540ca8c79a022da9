/*
 * Ten string slots, text1 to text10, each empty at construction, with accessors that log entry.
 * Named aliases map the confirmed transfer onto them: request id 1, session id 2, amount 3, source
 * account number 4, source description 5, transfer date 6, balance 7, description 8, customer name
 * 9, CustPid 10. The amount and description are read back raw through getAmountOrg and
 * getDescriptionOrg, and getDecryptedText3 returns the amount passed through
 * FormatUtil.formatNumber.
 */
package jp.co.norrevia.jibunmain.storage;

import android.content.Context;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.FormatUtil;

public class UserDetails {

    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;
    private String text9;
    private String text10;

    /**
     * The context is not kept, and every slot starts as "", so the getters return null only if a
     * caller has set null.
     */
    public UserDetails(Context context) {
        DebugLog.logEnter();
        this.text1 = "";
        this.text2 = "";
        this.text3 = "";
        this.text4 = "";
        this.text5 = "";
        this.text6 = "";
        this.text7 = "";
        this.text8 = "";
        this.text9 = "";
        this.text10 = "";
    }

    public String getText9() {
        DebugLog.logEnter();
        return text9;
    }

    public void setText9(String text9) {
        DebugLog.logEnter();
        this.text9 = text9;
    }

    public String getText3() {
        DebugLog.logEnter();
        return text3;
    }

    public void setText3(String text3) {
        DebugLog.logEnter();
        this.text3 = text3;
    }

    public String getText10() {
        DebugLog.logEnter();
        return text10;
    }

    public void setText10(String text10) {
        DebugLog.logEnter();
        this.text10 = text10;
    }

    public String getText4() {
        DebugLog.logEnter();
        return text4;
    }

    public void setText4(String text4) {
        DebugLog.logEnter();
        this.text4 = text4;
    }

    public String getText8() {
        DebugLog.logEnter();
        return text8;
    }

    public void setText8(String text8) {
        DebugLog.logEnter();
        this.text8 = text8;
    }

    public String getText2() {
        DebugLog.logEnter();
        return text2;
    }

    public void setText2(String text2) {
        DebugLog.logEnter();
        this.text2 = text2;
    }

    public String getText1() {
        DebugLog.logEnter();
        return text1;
    }

    public void setText1(String text1) {
        DebugLog.logEnter();
        this.text1 = text1;
    }

    public String getText7() {
        DebugLog.logEnter();
        return text7;
    }

    public void setText7(String text7) {
        DebugLog.logEnter();
        this.text7 = text7;
    }

    public String getText6() {
        DebugLog.logEnter();
        return text6;
    }

    public void setText6(String text6) {
        DebugLog.logEnter();
        this.text6 = text6;
    }

    public String getText5() {
        DebugLog.logEnter();
        return text5;
    }

    public void setText5(String text5) {
        DebugLog.logEnter();
        this.text5 = text5;
    }

    /**
     * Text3 holds the amount, so this is the formatted counterpart of getAmountOrg; the raw string
     * in the field is left unchanged.
     */
    public String getDecryptedText3() {
        DebugLog.logEnter();
        return FormatUtil.formatNumber(text3);
    }

    // The transfer being confirmed (IF 1012/1013).
    public String getRequestId() {
        // Each alias delegates to the logged accessor for its slot, so moving an alias to another
        // slot changes what code reading getTextN directly gets back.
        return getText1();
    }

    public void setRequestId(String value) {
        setText1(value);
    }

    public String getSessionId() {
        return getText2();
    }

    public void setSessionId(String value) {
        setText2(value);
    }

    /**
     * There is no getAmount; read the raw amount with getAmountOrg or the formatted one with
     * getDecryptedText3.
     */
    public void setAmount(String value) {
        setText3(value);
    }

    public String getAmountOrg() {
        return getText3();
    }

    public String getSrcAcctNo() {
        return getText4();
    }

    public void setSrcAcctNo(String value) {
        setText4(value);
    }

    public String getSrcAcctDesc() {
        return getText5();
    }

    public void setSrcAcctDesc(String value) {
        setText5(value);
    }

    public String getTransferDate() {
        return getText6();
    }

    public void setTransferDate(String value) {
        setText6(value);
    }

    public String getBalance() {
        return getText7();
    }

    public void setBalance(String value) {
        setText7(value);
    }

    /**
     * There is no getDescription either; getDescriptionOrg returns what this stores.
     */
    public void setDescription(String value) {
        setText8(value);
    }

    public String getDescriptionOrg() {
        return getText8();
    }

    public String getCustName() {
        return getText9();
    }

    public void setCustName(String value) {
        setText9(value);
    }

    /**
     * CustPid is kept in the last slot, text10.
     */
    public String getCustPid() {
        return getText10();
    }

    public void setCustPid(String value) {
        setText10(value);
    }
}
