/*
 * Keeps a list of FilterSettings in the "ply_filter" preferences as nine-digit strings under the
 * keys filter0, filter1, and so on, with no gaps. An int under "summary_filter_index" names the
 * current entry, with -1 meaning none. count and loadAll walk the keys from filter0 to the first
 * missing one, append writes at that count, and delete shifts later entries down. Reading a
 * missing entry 0 seeds it from FilterSettings.loadCurrent(), so an empty store still yields one
 * filter. Preference access catches NullPointerException, logs it and falls back to -1, 0, null or
 * no change.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class FilterStore {
    /**
     * Falls back to entry 0 when the stored index is -1, past the end, or holds an unparseable
     * string. The index is reset to 0 here only when entries exist, because load(0) on an empty
     * store appends the seed and sets the index itself.
     */
    public static FilterSettings loadCurrent(Context context) {
        int index = currentIndex(context);
        FilterSettings settings = load(context, index);

        if (settings == null) {
            if (count(context) > 0) {
                setCurrentIndex(context, 0);
            }
            settings = load(context, 0);
        }

        return settings;
    }

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("ply_filter", 0);
    }

    public static int currentIndex(Context context) {
        int result = -1;
        try {
            SharedPreferences prefs = prefs(context);
            result = prefs.getInt("summary_filter_index", -1);
        } catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
        return result;
    }

    private static String keyFor(int index) {
        // Negative indices map to null, which load turns into a null result. count and loadAll
        // pass only values from 0 upward.
        return index >= 0 ? "filter" + index : null;
    }

    public static FilterSettings load(Context context, int index) {
        FilterSettings filter = null;
        String key = keyFor(index);
        if (key == null) {
            return null;
        }

        try {
            SharedPreferences prefs = prefs(context);
            String filterString = prefs.getString(key, null);
            // Only entry 0 is seeded when missing. append writes at key "filter" + count(), which
            // is filter0 here because count stops at the first missing key. apply() updates the
            // in-memory preferences at once, so later reads see the seed.
            if (index == 0 && filterString == null) {
                filter = FilterSettings.loadCurrent();
                FilterStore.append(context, filter);
                FilterStore.setCurrentIndex(context, 0);
            } else {
                // A missing entry other than 0 reaches parse(null), which returns null; so does a
                // stored string that is not nine digits.
                filter = FilterSettings.parse(filterString);
            }
        } catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }

        return filter;
    }

    public static void setCurrentIndex(Context context, int index) {
        try {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("summary_filter_index", index);
            editor.apply();
        } catch(NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }

    private static int count(Context context) {
        int result = 0;
        try {
            SharedPreferences prefs = prefs(context);
            // Stops at the first missing key, so an entry stored after a gap is not counted. For
            // example, with only filter0 and filter2 stored, count is 1.
            for (;;) {
                if (prefs.getString(keyFor(result), null) == null) {
                    break;
                }
                ++result;
            }
        }
        catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }

        return result;
    }

    public static List<FilterSettings> loadAll(Context context) {
        List<FilterSettings> filters = new ArrayList<FilterSettings>();
        try {
            SharedPreferences prefs = prefs(context);
            for (int index = 0; ; ++index) {
                String filterString = prefs.getString(keyFor(index), null);
                if (filterString == null) {
                    break;
                }
                // parse returns null for a malformed stored string, so the list may contain null
                // elements.
                filters.add(FilterSettings.parse(filterString));
            }
        }
        catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }

        if (filters.isEmpty()) {
            // load(0) stores a seeded filter0 when it is absent, so an empty store gives a
            // one-element list.
            filters.add(load(context, 0));
        }
        return filters;
    }

    public static void save(
            Context context,
            int index,
            FilterSettings filter) {
        // Overwrites the entry at index. Keep index within 0 to count so the keys stay contiguous
        // for count and loadAll.
        storeValue(context, keyFor(index), filter.encode());
    }

    private static void storeValue(Context context, String key, String filterString) {
        try {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, filterString);
            editor.apply();
        }
        catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }

    public static void append(Context context, FilterSettings filter) {
        storeValue(context, keyFor(count(context)), filter.encode());
    }

    public static void delete(Context context, int index) {
        int count = FilterStore.count(context);
        try {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            // If index holds no parseable filter, stage is null and encode throws a
            // NullPointerException. The catch below logs it, and the editor is never applied, so
            // no keys change.
            FilterSettings stage = load(context, index);
            String filterValue = stage.encode();

            AppState.getSharedPrefs().removeFilter(filterValue);

            // shift the following filters down by one and drop the last key
            for (int i = index; i < count;) {
                // With count 3 and index 1, filter1 gets filter2's string, then filter2 is
                // removed, leaving filter0 and filter1. Reads go to prefs, which still hold the
                // values from before this editor is applied.
                String key1 = keyFor(i);
                if (++i < count) {
                    editor.putString(key1, prefs.getString(keyFor(i), null));
                } else {
                    editor.remove(key1);
                    break;
                }
            }

            // Keeps the pointer on the same filter. Deleting the current entry clears it to -1,
            // and loadCurrent then falls back to 0. Deleting an earlier entry moves it down, so 3
            // becomes 2 after index 1 is deleted.
            int prevCurrent = prefs.getInt("summary_filter_index", -1);
            if (index == prevCurrent) {
                editor.putInt("summary_filter_index", -1);
            } else if (index < prevCurrent) {
                editor.putInt("summary_filter_index", prevCurrent - 1);
            }
            editor.apply();
        }
        catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }

    public static void clearAll(Context context) {
        try {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            // Removes every filter and the current index, so the next load(0) or loadAll seeds a
            // fresh filter0.
            editor.clear();
            editor.apply();
        }
        catch (NullPointerException ex) {
            DebugLog.logError(ex.getMessage());
        }
    }
}
