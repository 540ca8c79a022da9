package com.zenlabex.android.nc7000_3a_fs.utils;

import org.json.JSONObject;

/**
 * Utility class for JSON object operation.
 *
 */
public class JsonUtils {

    /**
     * Check nested JSONObject and its value.
     * Following example shows how to check 'x' object whose position is ob.a.b.x:
     *
     * JsonUtils.hasValue(ob, new String[]{"a", "b", "x"});
     */
    public static boolean hasValue(JSONObject ob, String[] keys) {
        // Null input or null keys yield false; an empty keys array also yields false.
        if (ob == null || keys == null) {
            return false;
        }

        JSONObject o = ob;
        int keysLength = keys.length;
        for (int i = 0; i < keysLength; i++) {
            if (!o.has(keys[i])) {
                return false;
            }
            // A key mapped to JSON null counts as having no value.
            if (o.isNull(keys[i])) {
                return false;
            }
            if (i == (keysLength - 1)) {
                return true;
            }

            try {
                // An intermediate value that is not a JSONObject makes the cast fail and the check
                // return false.
                o = (JSONObject) o.get(keys[i]);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }
}
