/*
 * Passes for any non-null value.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckNull extends ValueChecker
{

    public CheckNull(Object value)
    {
        super(value);
    }

    @Override
    public boolean check()
    {
        return value != null;
    }
}
