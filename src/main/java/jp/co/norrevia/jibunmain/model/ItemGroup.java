/*
 * Holds a named list of DateHolder items, null until set, and an enabled flag that starts true.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class ItemGroup {
    private ArrayList<DateHolder> items;
    private String name;
    private boolean enabled;

    public ItemGroup() {
        DebugLog.logEnter();
        this.items = null;
        this.name = "";
        this.enabled = true;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setItems(ArrayList<DateHolder> value) {
        this.items = value;
    }

    public void setEnabled(boolean value) {
        // Once the flag is false it stays false, because the assignment only runs while the flag
        // is still true.
        if (this.enabled) {
            this.enabled = value;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ArrayList<DateHolder> getItems() {
        return this.items;
    }
}
