/*
 * Fails for null and for an empty String. Any other non-null object passes, including empty arrays
 * or collections.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckEmpty extends ValueChecker
{

    public CheckEmpty(Object value)
    {
        super(value);
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(value instanceof String)
        {
            String v = (String)value;
            if(v.length() == 0)
                return false;
        }
        return true;
    }
}
