/*
 * Wraps a list of Group objects that is null until setGroups is called.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class GroupList {
    private ArrayList<Group> groups;

    public GroupList() {
        DebugLog.logEnter();
        this.groups = null;
    }

    public ArrayList<Group> getGroups() {
        return this.groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }
}
