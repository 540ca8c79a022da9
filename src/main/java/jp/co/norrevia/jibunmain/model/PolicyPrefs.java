/*
 * Holds five notice strings, all starting empty, and separately stores one policy sequence value
 * in the SharedPreferences file "policy_seq" under the key "PolicySeq". The static save and load
 * methods work on that file directly and never write the instance fields to it. Several methods
 * are aliases: setPolicySeq, setSixth, getFirst and getSixth all use the field named first.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PolicyPrefs {
    private String second;
    private String fourth;
    private String first;
    private String fifth;
    private String third;

    public PolicyPrefs() {
        DebugLog.logEnter();
        this.fifth = "";
        this.fourth = "";
        this.third = "";
        this.second = "";
        this.first = "";
    }

    public static void savePolicySeq(Context context, String value) {
        DebugLog.logEnter();
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, and its boolean result is
        // not checked here.
        SharedPreferences.Editor prefs = context.getSharedPreferences("policy_seq", 0).edit();
        prefs.putString("PolicySeq", value);
        prefs.commit();
    }

    public static String loadPolicySeq(Context context) {
        DebugLog.logEnter();
        // Returns "" when nothing has been saved or after clearPolicySeq.
        return context.getSharedPreferences("policy_seq", 0).getString("PolicySeq", "");
    }

    public String getFifth() {
        return this.fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    /**
     * Removes every key in the policy_seq file, not only PolicySeq, and returns the result of the
     * commit.
     */
    public boolean clearPolicySeq(Context context) {
        DebugLog.logEnter();
        SharedPreferences.Editor prefs = context.getSharedPreferences("policy_seq", 0).edit();
        prefs.clear();
        return prefs.commit();
    }

    public boolean clear(Context context) {
        return clearPolicySeq(context);
    }

    public String getFourth() {
        return this.fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getThird() {
        return this.third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getSixth() {
        return this.first;
    }

    public void setSixth(String first) {
        this.first = first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    // The notice of IF 12: policy_seq (first), title, ntc_txt, dtl_spec_mhtd, dtl_page_url.
    public String getFirst() {
        return getSixth();
    }

    public void setPolicySeq(String value) {
        setSixth(value);
    }

    public void setTitle(String value) {
        setSecond(value);
    }

    public void setNoticeText(String value) {
        setThird(value);
    }

    public void setDetailSpec(String value) {
        setFourth(value);
    }

    public void setDetailPageUrl(String value) {
        setFifth(value);
    }
}
