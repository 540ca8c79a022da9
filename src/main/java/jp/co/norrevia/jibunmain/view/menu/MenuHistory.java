/*
 * Keeps the user's ordered list of recently used menu keys and stores it as one comma-joined
 * string in private SharedPreferences. The constructor loads the stored list, or a three-key
 * default, then drops keys whose feature setting reads "none" and keys listed as hidden, writing
 * back only when something was removed. promote and moveTo accept only keys in knownKeys, append
 * unseen ones, reorder the list and save it every time. getRecent exposes a live, read-only view
 * of at most the first twelve entries.
 */
package jp.co.norrevia.jibunmain.view.menu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.StringUtils;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class MenuHistory {
    private final Context context;
    /**
     * Index 0 is the first recent entry. Loading does not remove duplicates, so a repeated stored
     * key stays, and indexOf and remove act on its first copy only.
     */
    private List<String> menuList;
    /**
     * Used only as a set through containsKey; the Boolean values are never read.
     */
    private static final Map<String, Boolean> knownKeys = new HashMap<>();
    /**
     * None of these keys are in knownKeys, so promote and moveTo can never add them; removeHidden
     * only strips copies that are already stored.
     */
    private static final String[] hiddenKeys ={
      "TR0200","GIFTEE","ACCOUNT_TRANSFER","TEL_NO_TRANSFER"
    };

    static{
        knownKeys.put("TR0700",true);
        knownKeys.put("TR0100",true);
        knownKeys.put("TR1400",true);
        knownKeys.put("TR1300",true);
        knownKeys.put("TR1000",true);
        knownKeys.put("KEIHIN",true);
        knownKeys.put("TR0300",true);
        knownKeys.put("TR1100",true);
        knownKeys.put("TR1600",true);
        knownKeys.put("TR0400",true);
        knownKeys.put("TR0500",true);
        knownKeys.put("TR1800",true);
        knownKeys.put("FX",true);
        knownKeys.put("BIG_TOTO",true);
        knownKeys.put("TR1700",true);
        knownKeys.put("BOAT_RACE",true);
        knownKeys.put("TR1500",true);
        knownKeys.put("MP0400",true);
        knownKeys.put("WEALTHNAVI",true);
        knownKeys.put("AU_TOTO",true);
        knownKeys.put("CARD_LOAN",true);
        knownKeys.put("HOUSING_LOAN",true);
        knownKeys.put("AI_FOREIGN_CURRENCY",true);
        knownKeys.put("JIBUN_PLUS",true);
        knownKeys.put("MM0100",true);
        knownKeys.put("WALLET",true);
        knownKeys.put("AS0100",true);
        knownKeys.put("SUICA_CHARGE",true);
        knownKeys.put("EDY_CHARGE",true);
        knownKeys.put("ER0200",true);
        knownKeys.put("TR1900",true);
        knownKeys.put("AU_PAY",true);
        knownKeys.put("TR2000",true);
        knownKeys.put("JIBUN_SETTLEMENT",true);
        knownKeys.put("EM_CHARGE",true);
        knownKeys.put("PAY_B",true);
        knownKeys.put("JIBUN_PMI",true);
        knownKeys.put("PONTA",true);
        knownKeys.put("CONTRIBUTION",true);
        knownKeys.put("INFORMATION",true);
        knownKeys.put("SE0100",true);
        knownKeys.put("SE0200",true);
        knownKeys.put("SF0100",true);
        knownKeys.put("TA0100", true);
        knownKeys.put("SF0200", true);
        knownKeys.put("PN0300", true);
        knownKeys.put("IBMENU", true);
        knownKeys.put("SUPPORT", true);
        knownKeys.put("LO0300", true);
    }

    /**
     * Pruning and hiding run on the list just loaded, and each saves on its own only if it removed
     * something.
     */
    public MenuHistory(Context context) {
        this.context = context;
        this.menuList = loadHistory(this.context);
        this.pruneDisabled();
        this.removeHidden();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                context.getString(R.string.MYMENU_PREFERENCE_NAME),
                Context.MODE_PRIVATE
        );
    }

    /**
     * A NullPointerException while reading resources or preparing the edit is logged and
     * swallowed, and the stored value is left as it was. apply writes asynchronously and reports
     * no failure.
     */
    private static void saveHistory(Context context, List<String> menuList) {
        try {
            SharedPreferences myMenuPref = getPreferences(context);
            String key = context.getString(R.string.MYMENU_PREFERENCE_KEY_HISTORY);
            String value = StringUtils.join(",", menuList);
            SharedPreferences.Editor editor = myMenuPref.edit();
            editor.putString(key, value);
            editor.apply();
        }catch (NullPointerException e){
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Linear scan using equals; returns -1 when the key is absent. Callers reach it only after
     * isKnown, which a null key fails, so key is never null here.
     */
    private int indexOf(String key) {
        for (int i = 0; i < menuList.size(); i++) {
            if (key.equals(menuList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used when nothing is stored or reading fails; it is not written back until some later change
     * saves the list.
     */
    private static List<String> defaultHistory(){
        List<String> menu = new ArrayList<>();
        menu.add("SE0100");
        menu.add("TA0100");
        menu.add("SUPPORT");
        return menu;
    }

    private static List<String> loadHistory(Context context) {
        try {
            SharedPreferences myMenuPref = getPreferences(context);
            String key = context.getString(R.string.MYMENU_PREFERENCE_KEY_HISTORY);
            String value = myMenuPref.getString(key, null);
            if (value != null) {
                List<String> menus = new ArrayList<>();
                // String.split drops trailing empty strings, so "A,B," loads as [A, B]. Copying
                // into an ArrayList makes the list resizable, which the later remove and add calls
                // need.
                menus.addAll(Arrays.asList(value.split(",")));
                return menus;
            }
        }catch (NullPointerException e){
            DebugLog.logError(e.getMessage());
        }
        return defaultHistory();
    }

    /**
     * Returns the existing index, or appends the key and returns the new last index; with three
     * entries, an unseen key lands at index 3.
     */
    private int ensureIndex(String key) {
        int index = indexOf(key);
        if (index >= 0) {
            return index;
        }
        menuList.add(key);
        return menuList.size() - 1;
    }

    // 設定値が"none"のメニューを履歴から除く
    private void pruneDisabled() {
        // Each selectPage result is compared with the literal "none"; null or any other value
        // leaves its key in the list.
        String boatRaceEnable = AppState.getLifecycleManager().selectPage(140);
        String keihinEnable = AppState.getLifecycleManager().selectPage(151);
        String tr1000Enable = AppState.getLifecycleManager().selectPage(153);
        String tr1100Enable = AppState.getLifecycleManager().selectPage(155);
        String toto = AppState.getLifecycleManager().selectPage(178);
        String tr1500Enable = AppState.getLifecycleManager().selectPage(181);
        String tr1600Enable = AppState.getLifecycleManager().selectPage(188);
        String tr1700Enable = AppState.getLifecycleManager().selectPage(193);
        String mp0400Enable = AppState.getLifecycleManager().selectPage(198);
        String wealthNaviEnable = AppState.getLifecycleManager().selectPage(199);
        String tr1800Enable = AppState.getLifecycleManager().selectPage(223);
        String walletEnable = AppState.getLifecycleManager().selectPage(141);
        String pontaEnable = AppState.getLifecycleManager().selectPage(237);
        // Tracks whether any removal happened, so the list is written at most once.
        boolean modified = false;
        if ("none".equals(boatRaceEnable)) {
            // remove runs before the OR, so every check still removes its key; written as modified
            // || remove, later removals would be skipped once one had succeeded. remove(Object)
            // drops only the first occurrence.
            modified = menuList.remove("BOAT_RACE") || modified;
        }
        if ("none".equals(keihinEnable)){
            modified = menuList.remove("KEIHIN") || modified;
        }
        if ("none".equals(tr1000Enable)) {
            modified = menuList.remove("TR1000") || modified;
        }
        if ("none".equals(tr1100Enable)) {
            modified = menuList.remove("TR1100") || modified;
        }
        if ("none".equals(toto)) {
            modified = menuList.remove("BIG_TOTO") || modified;
        }
        if ("none".equals(tr1500Enable)) {
            modified = menuList.remove("TR1500") || modified;
        }
        if ("none".equals(tr1600Enable)) {
            modified = menuList.remove("TR1600") || modified;
        }
        if ("none".equals(tr1700Enable)) {
            modified = menuList.remove("TR1700") || modified;
        }
        if ("none".equals(mp0400Enable)) {
            modified = menuList.remove("MP0400") || modified;
        }
        if ("none".equals(wealthNaviEnable)){
            modified = menuList.remove("WEALTHNAVI") || modified;
        }
        if ("none".equals(tr1800Enable)) {
            modified = menuList.remove("TR1800") || modified;
        }
        if ("none".equals(walletEnable)) {
            modified = menuList.remove("WALLET") || modified;
        }
        if ("none".equals(pontaEnable)) {
            modified = menuList.remove("PONTA") || modified;
        }
        if (modified) {
            saveHistory(context, menuList);
        }
    }
    /**
     * Clears every entry in this preference file, not only the history; a MenuHistory created
     * afterwards starts from the default list.
     */
    public static void clearPreferences(Context context){
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }
    private void removeHidden(){
        boolean modified = false;
        for(int i = 0; i < hiddenKeys.length;i++){
            // Same ordering as in pruneDisabled: remove is evaluated before the OR so each hidden
            // key is removed.
            modified = menuList.remove(hiddenKeys[i])||modified;
        }
        if(modified){
            saveHistory(context,menuList);
        }
    }
    private static boolean isKnown(String key) {
        return knownKeys.containsKey(key);
    }

    /**
     * The view reads menuList on every call, so later promote or moveTo changes show through it.
     * add and set throw UnsupportedOperationException, because AbstractList does not implement
     * them.
     */
    public Collection<String> getRecent() {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                if (index < 0 || index >= size()) {
                    throw new IndexOutOfBoundsException("Index: " + index);
                }
                return menuList.get(index);
            }

            @Override
            public int size() {
                // Caps the view at twelve entries; with five stored keys it has five.
                return Math.min(menuList.size(), 12);
            }
        };
    }

    /**
     * Unknown keys are ignored and nothing is saved. A key at index 0 to 3 keeps its place; a key
     * further back, such as index 5 in [A,B,C,D,E,F], moves to index 3, giving [A,B,C,F,D,E]. The
     * list is saved even when nothing moved.
     */
    public void promote(String key) {
        if (!isKnown(key)) {
            return;
        }
        int i = ensureIndex(key);
        // 4番目のメニューより後ろのメニューを押した場合に履歴を4番目に移動する
        if (3 < i) {
            menuList.remove(i);
            menuList.add(3, key);
        }
        saveHistory(context, menuList);
    }

    /**
     * index applies after the key is removed, so it must lie between 0 and the list size minus
     * one, or ArrayList.add throws IndexOutOfBoundsException. For known keys A, B and C,
     * moveTo("C", 0) turns [A,B,C] into [C,A,B].
     */
    public void moveTo(String key, int index) {
        if (!isKnown(key)) {
            return;
        }
        int i = ensureIndex(key);
        menuList.remove(i);
        menuList.add(index, key);
        saveHistory(context, menuList);
    }
}
