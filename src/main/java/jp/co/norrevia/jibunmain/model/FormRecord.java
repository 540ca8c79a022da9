package jp.co.norrevia.jibunmain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account-opening applicant form: 25 text fields (name, kana, sex, birth date, address,
 * phones, mail addresses, flags, occupation), the transaction purposes and the session value.
 */
public class FormRecord implements Serializable {
    /**
     * All 25 text fields start as "", not null, though a setter given null stores null. The fields
     * make up the serialized form, so renaming or retyping one stops a form saved earlier from
     * being read back.
     */
    private String text01 = "";
    private String text02 = "";
    private String text03 = "";
    private String text04 = "";
    private String text05 = "";
    private String text06 = "";
    private String text07 = "";
    private String text08 = "";
    private String text09 = "";
    private String text10 = "";
    private String text11 = "";
    private String text12 = "";
    private String text13 = "";
    private String text14 = "";
    private String text15 = "";
    private String text16 = "";
    private String text17 = "";
    private String text18 = "";
    private String text19 = "";
    private String text20 = "";
    private String text21 = "";
    private String text22 = "";
    private String text23 = "";
    private String text24 = "";
    private String text25 = "";
    /**
     * Starts empty, not null.
     */
    private ArrayList<String> entries = new ArrayList<>();
    /**
     * sessionValue and textB start as null.
     */
    private String sessionValue;
    private String textB;

    public String getText01() {
        return text01;
    }

    public void setText01(String value) {
        this.text01 = value;
    }

    public String getText02() {
        return text02;
    }

    public void setText02(String value) {
        this.text02 = value;
    }

    public String getText03() {
        return text03;
    }

    public void setText03(String value) {
        this.text03 = value;
    }

    public String getText04() {
        return text04;
    }

    public void setText04(String value) {
        this.text04 = value;
    }

    public String getText05() {
        return text05;
    }

    public void setText05(String value) {
        this.text05 = value;
    }

    public String getText06() {
        return text06;
    }

    public void setText06(String value) {
        this.text06 = value;
    }

    public String getText07() {
        return text07;
    }

    public void setText07(String value) {
        this.text07 = value;
    }

    public String getText08() {
        return text08;
    }

    public void setText08(String value) {
        this.text08 = value;
    }

    public String getText09() {
        return text09;
    }

    public void setText09(String value) {
        this.text09 = value;
    }

    public String getText10() {
        return text10;
    }

    public void setText10(String value) {
        this.text10 = value;
    }

    public String getText11() {
        return text11;
    }

    public void setText11(String value) {
        this.text11 = value;
    }

    public String getText12() {
        return text12;
    }

    public void setText12(String value) {
        this.text12 = value;
    }

    public String getText13() {
        return text13;
    }

    public void setText13(String value) {
        this.text13 = value;
    }

    public String getText14() {
        return text14;
    }

    public void setText14(String value) {
        this.text14 = value;
    }

    public String getText15() {
        return text15;
    }

    public void setText15(String value) {
        this.text15 = value;
    }

    public String getText16() {
        return text16;
    }

    public void setText16(String value) {
        this.text16 = value;
    }

    public String getText17() {
        return text17;
    }

    public void setText17(String value) {
        this.text17 = value;
    }

    public String getText18() {
        return text18;
    }

    public void setText18(String value) {
        this.text18 = value;
    }

    public String getText19() {
        return text19;
    }

    public void setText19(String value) {
        this.text19 = value;
    }

    public String getText20() {
        return text20;
    }

    public void setText20(String value) {
        this.text20 = value;
    }

    public String getText21() {
        return text21;
    }

    public void setText21(String value) {
        this.text21 = value;
    }

    public String getText22() {
        return text22;
    }

    public void setText22(String value) {
        this.text22 = value;
    }

    public String getText23() {
        return text23;
    }

    public void setText23(String value) {
        this.text23 = value;
    }

    public String getText24() {
        return text24;
    }

    public void setText24(String value) {
        this.text24 = value;
    }

    public String getText25() {
        return text25;
    }

    public void setText25(String value) {
        this.text25 = value;
    }

    /**
     * Returns the held list itself, so changes the caller makes change the record.
     */
    public ArrayList<String> getEntries() {
        return entries;
    }

    public void setEntries(List<String> entries) {
        // Copies the given list, so later changes to it do not reach the record. null leaves the
        // record with no list, and getEntries then returns null.
        this.entries = (entries != null) ? new ArrayList<>(entries) : null;
    }

    public void setSessionValue(String sessionValue) {
        this.sessionValue = sessionValue;
    }

    public void acceptTextB(String textB) {
        this.textB = textB;
    }
}
