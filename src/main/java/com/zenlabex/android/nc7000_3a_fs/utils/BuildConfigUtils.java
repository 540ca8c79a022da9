/*
 * Exposes a fixed debug flag through isDebug, which always returns true.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class BuildConfigUtils
{

    public BuildConfigUtils()
    {
    }

    public static boolean isDebug()
    {
        return DEBUG;
    }

    private static final boolean DEBUG = true;
}
