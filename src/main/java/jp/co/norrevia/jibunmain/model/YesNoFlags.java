/*
 * Keeps two flag strings, A and B, each starting as "N", with logged getters and setters and alias
 * getters that read them under other names. The setters store any string, so the static checks are
 * the way to confirm a value is exactly "Y" or "N".
 */
package jp.co.norrevia.jibunmain.model;

import android.text.TextUtils;

//2つの「Y」もしくは「N」で管理するフラグを持つクラス
public class YesNoFlags {
    private String flagA;
    private String flagB;

    public YesNoFlags() {
        DebugLog.logEnter();
        this.flagA = "N";
        this.flagB = "N";
    }

    public static boolean isYesOrNo(String value) {
        // TextUtils.equals is null-safe, so null returns false; isYesOrNoValue below performs the
        // same check.
        return TextUtils.equals(value,"Y")||TextUtils.equals(value,"N");
    }

    public static boolean isYesOrNoValue(String value) {
        return TextUtils.equals(value,"Y")||TextUtils.equals(value,"N");
    }

    public String getFlagB(){
        DebugLog.logEnter();
        return this.flagB;
    }

    public void setIndex(byte newindex) {
    }

    public void setFlagB(String flagB){
        DebugLog.logEnter();
        this.flagB=flagB;
    }

    public String getFlagA(){
        DebugLog.logEnter();
        return this.flagA;
    }

    public void setFlagA(String flagA){
        DebugLog.logEnter();
        this.flagA=flagA;
    }

    // RCN2ExistenceFlag (flag A) and ActivateFlag (flag B) of IF 1301.
    public String getSameUserFlag(){
        return getFlagA();
    }

    public String getLinkedFlag(){
        return getFlagB();
    }
}
