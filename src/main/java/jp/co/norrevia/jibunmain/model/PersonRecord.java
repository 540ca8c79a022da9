/*
 * Holds six identity fields as strings (name, birth date, address, license number, delivery date
 * and expiry date), and exposes name, birth date and address through the PersonView interface. All
 * fields start empty and are stored without checks. toString renders every field into one labelled
 * line for display.
 */
package jp.co.norrevia.jibunmain.model;

// 個人情報のレコード

public class PersonRecord implements PersonView {
    private String name;
    private String birthDate;
    private String address;
    private String licenseNumber;
    private String deliveryDate;
    private String expiryDate;

    public PersonRecord() {
        this.name = "";           // 氏名
        this.address = "";        // 住所
        this.birthDate = "";      // 生年月日
        this.licenseNumber = "";  // 免許証番号
        this.deliveryDate = "";   // 交付日
        this.expiryDate = ""; // 有効期限
    }

    @Override
    public String getBirthDate() {
        return this.birthDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getDeliveryDate() {
        return this.deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getLicenseNumber() {
        return this.licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    // 表示用の一覧にする
    @Override
    public String toString() {
        // Emits Japanese labels in a fixed order joined by "/", so name X and birth date Y begin
        // "氏名 : X/生年月日 : Y/"; a null field prints as "null" because StringBuilder.append does so.
        StringBuilder sb = new StringBuilder();
        sb.append("氏名 : ");
        sb.append(name);
        sb.append("/");
        sb.append("生年月日 : ");
        sb.append(birthDate);
        sb.append("/");
        sb.append("住所 : ");
        sb.append(address);
        sb.append("/");
        sb.append("免許証番号 : ");
        sb.append(licenseNumber);
        sb.append("/");
        sb.append("交付日 : ");
        sb.append(deliveryDate);
        sb.append("/");
        sb.append("有効期限 : ");
        sb.append(expiryDate);
        return sb.toString();
    }
}
