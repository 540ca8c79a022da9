/*
 * Holds eight text fields for one entry, each starting as an empty string and accessed through
 * plain getters and setters. hasAnyText reports whether any field is non-empty, and ExtendedRecord
 * widens that check with fields of its own.
 */
package jp.co.norrevia.jibunmain.model;

public class Record {

	// 商品名称
	private String productName;

	// 照会番号
	private String productCode;

	// 日付
	private String date;

	// 時間
	private String time;

	// 状況
	private String status;

	// 摘要
	private String note;

	// 和文摘要
	private String memo;

	// 備考
	private String remark;

	public Record() {

		DebugLog.logEnter();

		// Starting every field as "" lets hasAnyText call length() without null checks; a setter
		// given null would make that call throw.
		productName = "";
		productCode = "";
		date = "";
		time = "";
		status = "";
		note = "";
		memo = "";
		remark = "";
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public boolean hasAnyText() {
		// True as soon as any one field has text. For example, a record with only its time set to
		// "10:00" returns true.
		return (0 != productName.length() || 0 != productCode.length()
				|| 0 != date.length() || 0 != time.length()
				|| 0 != status.length() || 0 != note.length()
				|| 0 != memo.length() || 0 != remark.length());
	}
}
