package com.zenlabex.android.ivsmapper.util;

import com.google.gson.Gson;

public class CommonUtil {

    /**
     * Uses Gson's default settings, under which fields that are null are left out of the output.
     */
    public static String fromObjToJson(Object object) {
        return new Gson().toJson(object);
    }
}
