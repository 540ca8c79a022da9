/*
 * Plain holder for five contact strings. Each starts as an empty string rather than null, so the
 * getters return "" until a setter stores something else, null included.
 */
package jp.co.norrevia.jibunmain.model;

public class Contact {
    private String phone;
    private String name;
    private String address;
    private String email;
    private String note;

    public Contact() {
        DebugLog.logEnter();
        this.name = "";
        this.address = "";
        this.note = "";
        this.email = "";
        this.phone = "";
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
