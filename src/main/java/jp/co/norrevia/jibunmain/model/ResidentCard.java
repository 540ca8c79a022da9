/*
 * Holds a person's identity details as plain strings, each with its own getter and setter, and
 * serves name, birth date and address to code that works through PersonView.
 */
package jp.co.norrevia.jibunmain.model;

public class ResidentCard implements PersonView {

	/** 氏名 */
	private String name;

	/** 生年月日 */
	private String birthDate;

	/** 住所 */
	private String address;

	/** 性別 */
	private String gender;

	/** 交付番号 */
	private String deliveryNumber;

	/** 在留資格 */
	private String residenceStatus;

	/** 在留期限 */
	private String residenceExpiry;

	/** 国籍・地域 */
	private String nationality;

	/** 許可年月日 */
	private String permissionDate;

	/**
	 * Every field starts as an empty string, so getters return "" rather than null unless a setter
	 * is given null.
	 */
	public ResidentCard() {
		name = "";
		birthDate = "";
		address = "";
		gender = "";
		deliveryNumber = "";
		residenceStatus = "";
		residenceExpiry = "";
		nationality = "";
		permissionDate = "";
	}

	@Override
	public String getBirthDate() {
		return birthDate;
	}

	public void setAddress(String val) {
		address = val;
	}

	@Override
	public String getAddress() {
		return address;
	}

	public void setPermissionDate(String val) {
		permissionDate = val;
	}

	public String getPermissionDate() {
		return permissionDate;
	}

	public void setBirthDate(String val) {
		birthDate = val;
	}

	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	public void setDeliveryNumber(String val) {
		deliveryNumber = val;
	}

	public String getResidenceExpiry() {
		return residenceExpiry;
	}

	public void setName(String val) {
		name = val;
	}

	public String getNationality() {
		return nationality;
	}

	public void setResidenceExpiry(String val) {
		residenceExpiry = val;
	}

	public String getResidenceStatus() {
		return residenceStatus;
	}

	public void setNationality(String val) {
		nationality = val;
	}

	public String getGender() {
		return gender;
	}

	public void setResidenceStatus(String val) {
		residenceStatus = val;
	}

	public void setGender(String val) {
		gender = val;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Joins every field as a Japanese label, " : " and the value, with "/" between pairs; an
		// unset field leaves only its label, and a null one prints as the text null.
		return "氏名 : "+ name +
				"/生年月日 : "+ birthDate +
				"/住所 : "+ address +
				"/性別 : "+ gender +
				"/交付番号 : "+ deliveryNumber +
				"/在留資格 : "+ residenceStatus +
				"/在留期限 : "+ residenceExpiry +
				"/国籍・地域 : "+ nationality +
				"/許可年月日 : "+ permissionDate;
	}

}
