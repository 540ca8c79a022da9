/*
 * Names a list of Note members and carries a visibility flag that starts true and can only go from
 * true to false.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class Group {
    private String label;
    private boolean visible;
    private ArrayList<Note> members;

    public Group() {
        DebugLog.logEnter();
        this.members = null;
        this.label = "";
        this.visible = true;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMembers(ArrayList<Note> members) {
        this.members = members;
    }

    public void setVisible(boolean visible) {
        // Once the flag is false, later calls are ignored: setVisible(false) followed by
        // setVisible(true) leaves it false.
        if (this.visible) {
            this.visible = visible;
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public ArrayList<Note> getMembers() {
        return this.members;
    }

    // A group holds only non-negative values until one negative value is seen.
    public void setNonNegative(boolean nonNegative) {
        setVisible(nonNegative);
    }
}
