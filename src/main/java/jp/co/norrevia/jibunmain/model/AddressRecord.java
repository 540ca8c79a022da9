/*
 * Holds one person's name and postal address as ten independent strings, from surname and given
 * name down to building, room and a free note. Every field starts as an empty string and changes
 * only through its own setter; no field is derived from another. Each of the paired getters and
 * setters first calls DebugLog.logEnter, so turning that log on traces every access by class and
 * method name.
 */
package jp.co.norrevia.jibunmain.model;

//住所情報をまとめて持つクラス
public class AddressRecord {
    private String surname;
    private String givenName;
    private String postalCode;
    private String prefecture;
    private String city;
    private String town;
    private String street;
    private String building;
    private String room;
    private String note;

    /**
     * Starting every field as "" rather than null lets callers concatenate or compare getter
     * results before anything is set; passing null to a setter stores null.
     */
    public AddressRecord() {
        DebugLog.logEnter();
        this.surname = "";
        this.givenName = "";
        this.postalCode = "";
        this.prefecture = "";
        this.city = "";
        this.town = "";
        this.street = "";
        this.building = "";
        this.room = "";
        this.note = "";
    }

    public String getRoom() {
        DebugLog.logEnter();
        return this.room;
    }

    /**
     * Stores the argument exactly as given, with no trimming or checks, and returns true in every
     * case, so the boolean carries no success information; the other setters follow the same
     * pattern.
     */
    public boolean setRoom(String str) {
        DebugLog.logEnter();
        this.room = str;
        return true;
    }

    public String getNote() {
        DebugLog.logEnter();
        return this.note;
    }

    public boolean setNote(String str) {
        DebugLog.logEnter();
        this.note = str;
        return true;
    }

    public String getStreet() {
        DebugLog.logEnter();
        return this.street;
    }

    public boolean setStreet(String str) {
        DebugLog.logEnter();
        this.street = str;
        return true;
    }

    public String getCity() {
        DebugLog.logEnter();
        return this.city;
    }

    public boolean setCity(String str) {
        DebugLog.logEnter();
        this.city = str;
        return true;
    }

    public String getBuilding() {
        DebugLog.logEnter();
        return this.building;
    }

    public boolean setBuilding(String str) {
        DebugLog.logEnter();
        this.building = str;
        return true;
    }

    public String getGivenName() {
        DebugLog.logEnter();
        return this.givenName;
    }

    public boolean setGivenName(String str) {
        DebugLog.logEnter();
        this.givenName = str;
        return true;
    }

    public String getPostalCode() {
        DebugLog.logEnter();
        return this.postalCode;
    }

    public boolean setPostalCode(String str) {
        DebugLog.logEnter();
        this.postalCode = str;
        return true;
    }

    public String getPrefecture() {
        DebugLog.logEnter();
        return this.prefecture;
    }

    public boolean setPrefecture(String str) {
        DebugLog.logEnter();
        this.prefecture = str;
        return true;
    }

    public String getTown() {
        DebugLog.logEnter();
        return this.town;
    }

    public boolean setTown(String str) {
        DebugLog.logEnter();
        this.town = str;
        return true;
    }

    public String getSurname() {
        DebugLog.logEnter();
        return this.surname;
    }

    public boolean setSurname(String str) {
        DebugLog.logEnter();
        this.surname = str;
        return true;
    }

    // IF 1868 keeps its proc_datetime in the surname slot.
    public String getCurrentDateTime() {
        // Goes through getSurname, so the entry is logged as getSurname, and the result is ""
        // until setSurname has been called.
        return getSurname();
    }
}
