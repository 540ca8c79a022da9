/*
 * Looks up a string by key in the fscommon_message resource bundle for the default locale.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import java.util.ResourceBundle;

/**
 * 多言語対応の文字列を取得するクラス
 */

public class LocalizedString {
	/* Properties File */
    private static final String MESSAGE_PROPERTY = "fscommon_message";

    /**
     * fscommon_message.propertiesから文字列を読み込む。<br>
     * ex. fscommon_message_ja.properties<br>
     * ex. fscommon_message_default.properties<br>
     * @param key 対象のキー
     * @return 対象の文字列
     */
    public static String load(String key) {
        String message = null;
        ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_PROPERTY);
        Object obj = null;
        // A missing bundle or key throws MissingResourceException; a non-string value returns
        // null.
        obj = bundle.getObject(key);
        if(obj instanceof String) {
	        message = (String)obj;
        }
        return message;
    }
}
