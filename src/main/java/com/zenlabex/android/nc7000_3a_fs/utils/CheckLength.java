/*
 * Checks that a String's character count or a byte array's byte count lies between min and max
 * inclusive. Other types and null fail.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckLength extends ValueChecker
{

    public CheckLength(Object value, int min, int max)
    {
        super(value);
        min_length = min;
        max_length = max;
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(!(value instanceof String) && !(value instanceof byte[]))
            return false;
        if(value instanceof String)
        {
            String v = (String)value;
            // A negative bound disables that side, so min 2 and max -1 accepts "ab" and any longer
            // string, and with max 4, "abcde" fails.
            if(min_length >= 0 && min_length > v.length())
                return false;
            if(max_length >= 0 && max_length < v.length())
                return false;
        } else
        {
            byte b[] = (byte[])value;
            if(min_length >= 0 && min_length > b.length)
                return false;
            if(max_length >= 0 && max_length < b.length)
                return false;
        }
        return true;
    }

    private final int min_length;
    private final int max_length;
}
