/*
 * Passes only when a numeric value equals one of the listed choices, comparing by numeric value
 * rather than by boxed type.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import java.math.BigDecimal;

public class CheckChoice extends ValueChecker
{

    public CheckChoice(Object value, Number... choices)
    {
        super(value);
        choices_ = choices;
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(!(value instanceof Number))
            return false;
        // Both sides go through BigDecimal from their string form, and compareTo ignores scale, so
        // Integer 4, Long 4 and Double 4.0 all count as equal.
        BigDecimal v = new BigDecimal(value.toString());
        Number  arg[] =  choices_;
        int i = 0;
        int len =  arg.length; 
        for(i= 0; i < len; i++)
        {
            if(v.compareTo(new BigDecimal( arg[i].toString())) == 0)
                return true;
        }

        return false;
    }

    private final Number choices_[];
}
