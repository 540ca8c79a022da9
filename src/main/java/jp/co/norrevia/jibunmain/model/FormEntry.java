/*
 * A Record that adds one label string, empty by default, and counts a non-empty label as text.
 */
package jp.co.norrevia.jibunmain.model;

public class FormEntry extends Record {
    private String label;

    public FormEntry() {
        DebugLog.logEnter();
        this.label = "";
    }

    public void setLabel(String s) {
        this.label = s;
    }

    @Override
    public boolean hasAnyText() {
        // Defers to Record first, so the label is only checked when the base fields report no
        // text.
        boolean hasEntry = super.hasAnyText();
        if (hasEntry) {
            return true;
        }
        if (this.label.length() != 0) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return this.label;
    }
}
