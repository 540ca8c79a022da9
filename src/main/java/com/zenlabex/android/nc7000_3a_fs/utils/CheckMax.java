/*
 * Passes when a non-null Number is at most max, inclusive, so 5 passes against a max of 5.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckMax extends ValueChecker
{

    public CheckMax(Object value, float max)
    {
        super(value);
        this.max = max;
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(!(value instanceof Number))
            return false;
        Number n = (Number)value;
        // The comparison uses float, so large long values lose precision before comparing.
        return n.floatValue() <= max;
    }

    private final float max;
}
