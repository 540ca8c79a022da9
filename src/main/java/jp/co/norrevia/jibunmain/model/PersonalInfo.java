/*
 * Holds one person's record as strings, plus a numeric timestamp. The strings are a Y/N flag, a
 * kind code, a number, name parts, a serial, a raw code, check digits, a memo and a fallback.
 * Static helpers check whether a string is exactly Y or N, or one of the codes 1 to 3. Derived
 * getters format the raw code and the number through FormatUtil, and pick the last four characters
 * from either serial or fallback depending on kind. Only the constructor logs through DebugLog.
 */
package jp.co.norrevia.jibunmain.model;

import android.text.TextUtils;

import jp.co.norrevia.jibunmain.response.FormatUtil;

//個人情報をまとめて持つクラス
public class PersonalInfo {
    private String flag;
    private String kind;
    private String number;
    private String lastName;
    private String firstName;
    private String middleName;
    private String nickname;
    private String serial;
    private String rawCode;
    private String checkDigits;
    private String memo;
    private String fallback;
    private long timestamp;

    public PersonalInfo() {
        DebugLog.logEnter();
        // The flag starts as "N", unlike the other strings, which start empty; the timestamp
        // starts at zero.
        this.flag = "N";
        this.kind = "";
        this.number = "";
        this.lastName = "";
        this.firstName = "";
        this.middleName = "";
        this.nickname = "";
        this.serial = "";
        this.rawCode = "";
        this.checkDigits = "";
        this.memo = "";
        this.fallback = "";
        this.timestamp = 0;
    }

    public static boolean isYesOrNoFlag(String value){
        // TextUtils.equals accepts null, so a null value returns false instead of throwing;
        // isYesOrNoString below performs the same check.
        if( TextUtils.equals(value,"Y") || TextUtils.equals(value,"N") ){
            return true;
        }
        return false;
    }

    public static boolean isOneToThreeCode(String value) {
        // Only the exact one-character strings "1", "2" and "3" match; " 1", "01" and null all
        // return false.
        boolean match = TextUtils.equals(value,"1");
        match = match || TextUtils.equals(value,"2");
        match = match || TextUtils.equals(value,"3");
        return match;
    }

    public static boolean isYesOrNoString(String value){
        return TextUtils.equals(value,"Y")||TextUtils.equals(value,"N");
    }

    public String getSerial(){
        return this.serial;
    }

    public void setReservedE(String str) {
    }

    public String getNickname(){
        return this.nickname;
    }

    public void setSerial(String serial){
        this.serial=serial;
    }

    public String getFirstName(){
        return this.firstName;
    }

    public void setNickname(String nickName){
        this.nickname = nickName;
    }

    public String getMiddleName(){
        return this.middleName;
    }

    public void setFirstName(String firstName){
        this.firstName = firstName;
    }

    public String getLastName(){
        return this.lastName;
    }

    public void setMiddleName(String middleName){
        this.middleName = middleName;
    }

    public String getMemo(){
        return this.memo;
    }

    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    public long getTimestamp(){
        return this.timestamp;
    }

    public void setMemo(String memo){
        this.memo = memo;
    }

    public String getKind() { return this.kind; }

    public void setTimestamp(String timestamp){
        // Parses the text as a base-10 long, so non-numeric or null input throws
        // NumberFormatException before FeatureFlags.toTimestamp is reached.
        this.timestamp = FeatureFlags.toTimestamp(Long.parseLong(timestamp));
    }

    public String getFallback(){
        return this.fallback;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    // 種別が「1」ならserial、それ以外はfallbackの末尾4文字を返す
    public String getLastFourDigits() {
        int len;
        // Math.max guards short strings: serial "123456" gives "3456", while "12" gives start
        // index 0 and returns "12" whole. Because kind defaults to "", a fresh object reads from
        // fallback.
        if (this.kind.equals("1")) {
            len = this.serial.length();
            return this.serial.substring(Math.max(0, len - 4), len);
        }

        len = this.fallback.length();
        return this.fallback.substring(Math.max(0, len - 4), len);
    }

    public void setFallback(String string) {
        this.fallback = string;
    }

    public String getCheckDigits() {
        return this.checkDigits;
    }

    public void setReservedA(String str) {
    }

    public String getFlag(){
        return this.flag;
    }

    public void setCheckDigits(String checkDigits){
        this.checkDigits = checkDigits;
    }

    public String getFormattedCode() {
        // Has no plain getter for rawCode, so the value is read back only through
        // FormatUtil.formatYen.
        return FormatUtil.formatYen(rawCode);
    }

    public void setReservedB(String str) {
    }

    public String getFormattedNumber() {
        // Has no plain getter for the number field, so it is read back only through
        // FormatUtil.formatDate.
        return FormatUtil.formatDate(number);
    }

    public void setReservedC(String str) {
    }

    public void setFlag(String flag){
        this.flag = flag;
    }

    public void setRawCode(String string) {
        this.rawCode = string;
    }

    public void setReservedD(String str) {
    }

    public void setNumber(String number){
        this.number = number;
    }
}
