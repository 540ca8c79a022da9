package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

/**
 * groups is null until setGroups is called, so callers must null-check.
 */
public class ItemGroupList {

	private ArrayList<ItemGroup2> groups = null;

	public ItemGroupList() {
		DebugLog.logEnter();
		groups = null;
	}

	public ArrayList<ItemGroup2> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<ItemGroup2> _val) {
		groups = _val;
	}
}
