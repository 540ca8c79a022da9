/*
 * Holds a reference and a memo, both starting empty; hasContent is true when either one has text.
 */
package jp.co.norrevia.jibunmain.model;

/** 備考情報 */
public class Remarks {

	// 参照番号
	private String reference;

	// メモ
	private String memo;

	public Remarks() {
		DebugLog.logEnter();

		memo = "";
		reference = "";
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean hasContent() {
		return 0 != memo.length() || 0 != reference.length();
	}
}
