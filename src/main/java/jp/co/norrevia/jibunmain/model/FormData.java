/*
 * Holds a code string, a SessionUrl selection and a list of FormEntry items, and derives from the
 * items a list of their distinct labels. setItems is the only place that list is rebuilt, so
 * mutating the list returned by getItems does not refresh it. getValueByKey and setValueByKey both
 * match entries by product name. The trailing alias methods forward to the code, items, selection
 * and setValueByKey members.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class FormData {
    // セレクションなど
    SessionUrl selection;

    ArrayList<FormEntry> items;
    private String code;

    /**
     * Null until setItems runs; after that it is a non-null list, empty when items is null or
     * empty.
     */
    private ArrayList<String> uniqueValues;

    public FormData() {
        DebugLog.logEnter();
        this.selection = null;
        this.items = null;
        this.code = "";
        this.uniqueValues = null;
    }

    public String getCode() {
        return this.code;
    }

    public String getValueByKey(String key) {
        // Returns "" for null or empty items or a null key; otherwise it returns the label of the
        // first entry whose product name equals key, so later entries with the same name are never
        // read.
        if (!((this.items == null) || this.items.isEmpty())) {
            if (key != null) {
                int i = 0;
                while (i < this.items.size()) {
                    if (key.equals(this.items.get(i).getProductName())) {
                        return this.items.get(i).getLabel();
                    }
                    i += 1;
                }
            }
        }
        return "";
    }

    /**
     * Updates the remark, not the label, of every entry whose product name equals key, so all
     * duplicates change, and getValueByKey, which reads labels, does not see the new value.
     */
    public void setValueByKey(String key, String value) {
        int i = 0;
        while (i < this.items.size()) {
            FormEntry et = this.items.get(i);
            if ((et.getProductName()).equals(key)) {
                et.setRemark(value);
            }
            i += 1;
        }
    }

    public void setItems(ArrayList<FormEntry> items) {
        this.items = items;

        // Keeps each label's first appearance in order, so labels A, B, A, C give A, B, C; the
        // nested linear scan makes this quadratic in the number of items.
        ArrayList<String> uv = new ArrayList<>();
        if (this.items != null) {
            int i = 0;
            while (i < this.items.size()) {
                String str = this.items.get(i).getLabel();
                boolean found = false;
                int j = 0;
                while (true) {
                    if (j >= uv.size()) {
                        break;
                    }
                    if ((uv.get(j)).equals(str)) {
                        found = true;
                        break;
                    }
                    j++;
                }
                if (!found) {
                    uv.add(str);
                }
                i++;
            }

        }

        this.uniqueValues = uv;
    }

    public void setSelection(SessionUrl selection) {
        this.selection = selection;
    }

    public ArrayList<FormEntry> getItems() {
        return this.items;
    }

    public void setCode(String string) {
        this.code = string;
    }

    public ArrayList<String> getUniqueValues() {
        return this.uniqueValues;
    }

    public SessionUrl getSelection() {
        return this.selection;
    }

    // The columns of IF 1811: status code, entries and the questionnaire link.
    public String getStatus() {
        return getCode();
    }

    public ArrayList<FormEntry> getEntries() {
        return getItems();
    }

    public SessionUrl getQuestionnaire() {
        return getSelection();
    }

    public void updateFlag(String key, String flag) {
        setValueByKey(key, flag);
    }
}
