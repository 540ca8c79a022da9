/*
 * Wraps a list of Offer objects; the list is null until setRecords is called, and getRecords
 * returns that same list object.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class RecordList {
    private ArrayList<Offer> records;

    public RecordList() {
        DebugLog.logEnter();
        this.records = null;
    }

    public ArrayList<Offer> getRecords() {
        DebugLog.logEnter();
        return this.records;
    }

    public void setRecords(ArrayList<Offer> records) {
        DebugLog.logEnter();
        this.records = records;
    }
}
