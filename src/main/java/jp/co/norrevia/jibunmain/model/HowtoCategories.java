package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How-to items with the distinct category labels taken from them, plus the reply's status code.
 */
public class HowtoCategories {
    private String code;
    private ArrayList<HowtoItem> items;
    private ArrayList<String> categoryNames;

    /**
     * code starts empty, and items and categoryNames start null until setItems runs.
     */
    public HowtoCategories() {
        DebugLog.logEnter();
        this.code = "";
        this.items = null;
        this.categoryNames = null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the same code as getCode.
     */
    public String getStatus() {
        return code;
    }

    public List<HowtoItem> getItems() {
        return items;
    }

    // Keeps the category labels in first-seen order.
    public void setItems(ArrayList<HowtoItem> items) {
        this.items = items;
        // The name list is rebuilt on every call. A null item list gives an empty name list, not
        // null.
        ArrayList<String> names = new ArrayList<>();
        if (items != null) {
            for (HowtoItem item : items) {
                // A label seen before is skipped, so each category appears once however many items
                // carry it.
                if (!names.contains(item.getLabel())) {
                    names.add(item.getLabel());
                }
            }
        }
        this.categoryNames = names;
    }

    public ArrayList<String> getCategoryNames() {
        return categoryNames;
    }

    // Sets the notebook flag (remark) on every item whose product name is key.
    public void setValueByKey(String key, String value) {
        if (items == null) {
            return;
        }
        // Every item whose product name matches is set, not only the first one.
        for (HowtoItem item : items) {
            if (item.getProductName().equals(key)) {
                item.setRemark(value);
            }
        }
    }

    /**
     * Same as setValueByKey.
     */
    public void updateFlag(String key, String flag) {
        setValueByKey(key, flag);
    }
}
