/*
 * Holds a person's name, address, birth date and gender as strings that start empty. It implements
 * PersonView, whose getters do not include gender, and toString joins all four fields with labels.
 */
package jp.co.norrevia.jibunmain.model;

public class PersonInfo implements PersonView {
	// 氏名
	private String name;

	// 住所
	private String address;

	// 生年月日
	private String birthDate;

	// 性別
	private String gender;

	public PersonInfo() {
		name = "";
		address = "";
		birthDate = "";
		gender = "";
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setBirthDate(String birthdate) {
		this.birthDate = birthdate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Example output: "氏名 : A/住所 : B/生年月日 : C/性別 : D".
		return "氏名" + " : " + name + "/" + "住所" + " : " + address + "/" + "生年月日"
				+ " : " + birthDate + "/" + "性別" + " : " + gender;
	}
}
