/*
 * A Record with two more text fields, note2 and extra, which start empty and are included in
 * hasAnyText.
 */
package jp.co.norrevia.jibunmain.model;

public class ExtendedRecord extends Record {

	// 備考名称
	private String note2;

	// 補足情報
	private String extra;

	public ExtendedRecord() {

		DebugLog.logEnter();

		note2 = "";
		extra = "";
	}

	public void setNote2(String note2) {
		this.note2 = note2;
	}

	@Override
	public boolean hasAnyText() {
		// The extra fields are checked only when the base fields are all empty; both must be
		// non-null for length() to work.
		boolean result = super.hasAnyText();

		if (false == result) {
			result = (0 != note2.length() || 0 != extra.length());
		}

		return result;
	}

	public String getNote2() {
		return note2;
	}

	public void setExtra(String extra2) {
		this.extra = extra2;
	}

	public String getExtra() {
		return extra;
	}

}
