/*
 * Named group of DepositBalance items identified by a string code, with a test for one particular
 * code.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class PushCategory {

    private String code;
    private ArrayList<DepositBalance> items;

    public PushCategory() {
        DebugLog.logEnter();
        // The item list stays null until setItems is called, so callers of getItems must handle
        // null.
        this.items = null;
        this.code = "";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setItems(ArrayList<DepositBalance> items) {
        this.items = items;
    }

    public ArrayList<DepositBalance> getItems() {
        return items;
    }

    public boolean isDefault() {
        String cc = getCode();
        // This check is needed because switching on a null String throws NullPointerException.
        if (cc==null) return false;
        // Only an exact, case-sensitive match of the single listed code counts as default; every
        // other code, including the empty initial one, gives false.
        switch (cc) {
            case "C00001":
                return true;
        }

        return false;
    }
}
