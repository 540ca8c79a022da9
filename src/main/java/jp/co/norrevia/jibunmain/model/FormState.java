/*
 * Bundles the state of one form flow: a PersonalInfo, a ResponseStore and a YesNoFlags object,
 * plus mode, code, status and label strings and a count. The constructor fills every slot with a
 * fresh object or an empty value, so getters return null only if a caller stores null through a
 * setter. The four trailing methods are alternative names that forward to the primary-info,
 * secondary-info and flags accessors.
 */
package jp.co.norrevia.jibunmain.model;

// フォームの状態クラス
public class FormState {
    private PersonalInfo primaryInfo;
    private ResponseStore secondaryInfo;
    private YesNoFlags flags;

    private String mode;
    private String code;
    private String status;
    private String label;
    private int count;

    /**
     * Each FormState gets its own nested objects, so two instances share a PersonalInfo or flag
     * set only if a caller passes the same object to both.
     */
    public FormState() {
        DebugLog.logEnter();
        this.primaryInfo = new PersonalInfo();
        this.secondaryInfo = new ResponseStore();
        this.flags = new YesNoFlags();
        this.mode = "";
        this.code = "";
        this.status = "";
        this.label = "";
        this.count = 0;
    }

    /**
     * An exact, case-sensitive match on "Y": "y" or "Yes" give false, and a null argument throws
     * because equals is called on it.
     */
    public static boolean isYes(String str) {
        return str.equals("Y");
    }

    public String getCode() {
        DebugLog.logEnter();
        return this.code;
    }

    public void setCount( int count ) {
        DebugLog.logEnter();
        this.count = count;
    }

    public void setCode(String code) {
        DebugLog.logEnter();
        this.code = code;
    }

    /**
     * Replaces the stored reference, so later changes to the passed ResponseStore show through
     * getSecondaryInfo; it always returns true.
     */
    public boolean setSecondaryInfo(ResponseStore responseStore) {
        DebugLog.logEnter();
        this.secondaryInfo = responseStore;
        return true;
    }

    public boolean setFlags(YesNoFlags yesNoFlags) {
        DebugLog.logEnter();
        this.flags = yesNoFlags;
        return true;
    }

    public boolean setPrimaryInfo(PersonalInfo personalInfo) {
        DebugLog.logEnter();
        this.primaryInfo = personalInfo;
        return true;
    }

    public String getMode() {
        DebugLog.logEnter();
        return this.mode;
    }

    public void setMode(String mode) {
        DebugLog.logEnter();
        this.mode = mode;
    }

    public String getStatus() {
        DebugLog.logEnter();
        return this.status;
    }

    public void setStatus(String status) {
        DebugLog.logEnter();
        this.status = status;
    }

    public int getCount() {
        DebugLog.logEnter();
        return this.count;
    }

    public String getLabel() {
        DebugLog.logEnter();
        return this.label;
    }

    public void setLabel(String label) {
        DebugLog.logEnter();
        this.label = label;
    }

    public ResponseStore getSecondaryInfo() {
        DebugLog.logEnter();
        return this.secondaryInfo;
    }

    public YesNoFlags getFlags() {
        DebugLog.logEnter();
        return this.flags;
    }

    public PersonalInfo getPrimaryInfo() {
        DebugLog.logEnter();
        return this.primaryInfo;
    }

    public boolean setKeyExchangeData(ResponseStore responseStore) {
        return setSecondaryInfo(responseStore);
    }

    public boolean setActivationData(YesNoFlags yesNoFlags) {
        return setFlags(yesNoFlags);
    }

    public YesNoFlags getActivationData() {
        return getFlags();
    }

    public boolean setPersonalInfo(PersonalInfo personalInfo) {
        return setPrimaryInfo(personalInfo);
    }
}
