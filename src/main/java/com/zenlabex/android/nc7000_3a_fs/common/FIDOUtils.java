/*
 * Returns the part of an AAID before the first '#', e.g. 0047#0002 gives 0047; null gives null.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * FIDOのUtilityクラス
 */
public class FIDOUtils {
    public static String getVendorID(String aaid) {
        if (aaid == null) {
            return null;
        }
        return aaid.split("#")[0];
    }
}
