/*
 * Holds two strings and a code string, all null at first, each settable directly or through the
 * account alias methods. The code is split by position: its first five characters form the head
 * and the next five the tail. getAuthInfo packs those two halves into an immutable AuthInfo pair.
 */
package jp.co.norrevia.jibunmain.model;

//コード情報をまとめて持つクラス
public class CodeRecord {
    private String first;
    private String second;
    private String code;
    private byte accountType;

    public CodeRecord() {
        this.first = null;
        this.second = null;
        this.code = null;
    }

    public String getFirst() {
        DebugLog.logEnter();
        return this.first;
    }

    public boolean isAccepted(byte fb) {
        DebugLog.logEnter();

        return true;
    }

    public boolean setFirst(String str) {
        DebugLog.logEnter();
        this.first = str;
        return true;
    }

    public String getSecond() {
        DebugLog.logEnter();
        return this.second;
    }

    public boolean setSecond(String str) {
        DebugLog.logEnter();
        this.second = str;
        return true;
    }

    /**
     * Returns characters 0 to 4, so code "1234567890" gives "12345"; a code shorter than five
     * characters makes substring throw, which is caught, and the result is null.
     */
    public String getCodeHead() {
        DebugLog.logEnter();
        try{
            return this.code.substring(0, 5);
        }catch(IndexOutOfBoundsException ex){}
        return null;
    }

    public void setCode(String str) {
        DebugLog.logEnter();
        this.code = str;
    }

    /**
     * Returns characters 5 to 9, so it needs at least ten characters: "1234567890" gives "67890",
     * but a seven-character code returns null here while getCodeHead still succeeds.
     */
    public String getCodeTail() {
        DebugLog.logEnter();
        try {
           return this.code.substring(5, 10);
        }catch (IndexOutOfBoundsException ex){
        }
        return null;
    }

    // The customer's account (IF 12): name (first), number (second), type and CRN (code).
    public boolean setAccountName(String name) {
        return setFirst(name);
    }

    public boolean setAccountNo(String accountNo) {
        return setSecond(accountNo);
    }

    public void setAccountType(byte accountType) {
        this.accountType = accountType;
    }

    public void setCrn(String crn) {
        setCode(crn);
    }

    public String getCrn() {
        return this.code;
    }

    // The login IDs the web pages take: the two halves of the CRN.
    public AuthInfo getAuthInfo() {
        // Either id can be null when the code is too short, because getCodeHead and getCodeTail
        // return null in that case.
        return new AuthInfo(getCodeHead(), getCodeTail());
    }

    public static class AuthInfo {
        private final String firstId;
        private final String secondId;

        /**
         * Package-private, so pairs are built only inside this package, as getAuthInfo does.
         */
        AuthInfo(String firstId, String secondId) {
            this.firstId = firstId;
            this.secondId = secondId;
        }

        public String getFirstId() {
            return firstId;
        }

        public String getSecondId() {
            return secondId;
        }
    }
}
