/*
 * Holds a list of CurrencyTransactionHistory groups that is null until setGroups stores the
 * caller's list as is.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class ItemGroupList {

	private ArrayList<CurrencyTransactionHistory> groups = null;

	public ItemGroupList() {
		DebugLog.logEnter();
		groups = null;
	}

	public ArrayList<CurrencyTransactionHistory> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<CurrencyTransactionHistory> _val) {
		groups = _val;
	}
}
