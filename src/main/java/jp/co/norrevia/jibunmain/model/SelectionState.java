/*
 * Holds a selected flag and an index that start as false and -1. setSelected and setIndex change
 * them independently, so a selected state does not require a valid index.
 */
package jp.co.norrevia.jibunmain.model;

public class SelectionState {
    private boolean selected;
    private int index;

    public SelectionState() {
        this.index = -1;
        this.selected = false;
    }

    public int getIndex() {
        return this.index;
    }

    public void applyLabel(String label) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void applyCaption(String caption) {
    }

    public void applyTip(String tip) {
    }
}
