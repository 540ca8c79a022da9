/*
 * Pairs a title, empty by default, with a list of DirtyRecord items that stays null until setItems
 * stores the caller's list as is.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class CurrencyTransactionHistory {

	private ArrayList<DirtyRecord> items = null;
	
	private String title;

	public CurrencyTransactionHistory() {
		DebugLog.logEnter();
		items = null;
		title = "";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String val) {
		title = val;
	}

	public void setItems(ArrayList<DirtyRecord> val) {
		items = val;
	}

	public ArrayList<DirtyRecord> getItems() {
		return items;
	}
	
}
