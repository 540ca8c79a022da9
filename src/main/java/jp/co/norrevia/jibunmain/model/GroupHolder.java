/*
 * Holds a list of ItemGroup objects, null until setGroups is called; the list reference is stored
 * and returned as given.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class GroupHolder {
    private ArrayList<ItemGroup> groups;

    public GroupHolder() {
        DebugLog.logEnter();
        this.groups = null;
    }

    public ArrayList<ItemGroup> getGroups() {
        return this.groups;
    }

    public void setGroups(ArrayList<ItemGroup> value) {
        this.groups = value;
    }
}
