/*
 * Passes when a non-null Number is at least min, inclusive, compared as float like CheckMax.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckMin extends ValueChecker
{

    public CheckMin(Object value, float min)
    {
        super(value);
        this.min = min;
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(!(value instanceof Number))
            return false;
        Number n = (Number)value;
        return n.floatValue() >= min;
    }

    private final float min;
}
