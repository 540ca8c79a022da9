/*
 * Keeps a map of notice entries, each an inner map read for "Message" and "URL", and records the
 * user's selections as a comma-joined ID string under the "ID" key of the activity's private
 * preferences. Positions passed in by callers are indexes into the entry keys sorted
 * alphabetically, and keyAt turns a position into its ID. Both fields are static, so constructing
 * an instance replaces the activity and drops the entries for every user of the class; setEntries
 * must follow before any lookup. saveSelectedIds prunes the stored IDs down to the keys still
 * present.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NoticeAgreementStore
{
    /**
     * Shared by all instances and null until setEntries is called; while it is null, listKeys
     * returns null.
     */
    private static HashMap<String, HashMap<String, String>> entries;
    private static Activity activity;

    public NoticeAgreementStore(Activity activity)
    {
        NoticeAgreementStore.entries = null;
        NoticeAgreementStore.activity = activity;
    }


    private static String readPref(String key)
    {
        DebugLog.logEnter();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    private static void writePref( String key, String value )
    {
        DebugLog.logEnter();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(key, value);
        e.commit();
    }

    /**
     * Rebuilds the stored list in its stored order, keeping an ID only if it is still a key. For
     * stored "a,b,c" and keys {b, c, d} it writes "b,c".
     */
    public static void saveSelectedIds()
    {
        DebugLog.logEnter();
        StringBuffer idsBuf = new StringBuffer();
        String[] ids = loadSelectedIds();
        ArrayList<String> list = listKeys();

        // まだ有効なIDだけを取り出す
        for (int i = 0; i < ids.length; ++i)
        {
            for (int j = 0; j < list.size(); ++j)
            {
                if (ids[i].equals(list.get(j)))
                {
                    // A comma goes before every ID but the first, so no leading separator appears.
                    idsBuf.append(idsBuf.length() == 0 ? ids[i] : "," + ids[i]);
                    break;
                }
            }
        }

        // 保存する
        writePref("ID", idsBuf.toString());
    }


    public static ArrayList<String> listKeys()
    {
        DebugLog.logEnter();
        ArrayList<String> list = null;
        try
        {
            list = new ArrayList<String>();
            for (String s : NoticeAgreementStore.entries.keySet())
            {
                list.add(s);
            }
        }
        catch (Exception e)
        {
            // Any failure while copying keys, such as entries not yet being set, yields null
            // rather than an empty list.
            list = null;
        }

        return list;
    }

    /**
     * Maps position i to its sorted key and checks that key against the stored IDs by exact string
     * match.
     */
    public static boolean isSelected( int i )
    {
        DebugLog.logEnter();
        boolean selected = false;
        String[] ids = NoticeAgreementStore.loadSelectedIds();
        String id = keyAt(i);
        for (int j = 0; j < ids.length; ++j)
        {
            if (ids[j].equals(id))
            {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public static String keyAt(int i)
    {
        DebugLog.logEnter();
        ArrayList<String> list = listKeys();
        // Sorting on each call gives a key the same position as long as the entry map is
        // unchanged. A position past the end throws.
        Collections.sort(list);
        return list.size() == 0 ? "" : list.get(i);
    }

    public static String[] loadSelectedIds()
    {
        DebugLog.logEnter();
        // With nothing saved, readPref returns its default and split yields a single empty element
        // rather than an empty array.
        return readPref("ID").split(",");
    }

    public static void addSelected( int i )
    {
        DebugLog.logEnter();
        // 選択されているリソースの選択状態を記憶する

        String ids = readPref("ID");
        String key = keyAt(i);
        String value = "";
        // No duplicate check is made, so adding the same position twice stores its ID twice. The
        // empty case avoids a leading comma.
        if ("".equals(ids))
        {
            value = key;
        }
        else
        {
            value = ids + "," + key;
        }

        writePref("ID", value);
    }

    public String getMessage( int i )
    {
        DebugLog.logEnter();
        String key = keyAt(i);
        return entries.get(key).get("Message");
    }


    public boolean clearPreferences()
    {
        DebugLog.logEnter();
        SharedPreferences preferences = NoticeAgreementStore.activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // Clears every key in this activity's preferences file, not only "ID", and reports whether
        // the commit succeeded.
        return editor.commit();
    }


    public boolean setEntries(HashMap<String, HashMap<String, String>> hashMap)
    {
        DebugLog.logEnter();
        NoticeAgreementStore.entries = hashMap;
        return true;
    }


    public String getUrl(int i)
    {
        DebugLog.logEnter();
        String key = keyAt(i);
        return entries.get(key).get("URL");
    }
}
