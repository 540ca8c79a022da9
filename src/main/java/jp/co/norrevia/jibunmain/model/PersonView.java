/*
 * Read-only view of name, address and birth date, implemented by PersonInfo.
 */
package jp.co.norrevia.jibunmain.model;

public interface PersonView {
	public String getBirthDate();
	public String getAddress();
	public String getName();
}
