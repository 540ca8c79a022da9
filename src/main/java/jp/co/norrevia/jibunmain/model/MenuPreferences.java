/*
 * Empties the private shared preferences file named menu_item_preferences.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuPreferences {

    /**
     * メニュー項目のプリファレンス一式をクリアする
     * 
     * @param context コンテキスト
     */
    public static void clearMenuItems(Context context) {
        SharedPreferences sp = context.getSharedPreferences("menu_item_preferences", Context.MODE_PRIVATE);

        try {
            int preferenceCount = sp.getAll().size();
    
            // Editing is skipped when the file holds no entries; commit writes the cleared state
            // before returning.
            if (preferenceCount > 0) {
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
            }
        } catch(NullPointerException e) {
            // NullPointerException は無視する
        }
    }
}
