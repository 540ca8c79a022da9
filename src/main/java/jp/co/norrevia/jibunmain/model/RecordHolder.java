/*
 * Holds a single DateRecords reference, null until setRecords is called, with no copying or
 * validation.
 */
package jp.co.norrevia.jibunmain.model;

//レコード情報をまとめて持つクラス
public class RecordHolder {
    private DateRecords records;

    public RecordHolder() {
        DebugLog.logEnter();
        this.records = null;
    }

    public DateRecords getRecords() {
        return this.records;
    }

    public void setRecords(DateRecords dateRecords) {
        this.records = dateRecords;
    }
}
