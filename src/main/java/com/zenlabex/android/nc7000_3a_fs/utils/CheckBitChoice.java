/*
 * Validates that a numeric value is a bit mask drawn only from the allowed bits in choices, with
 * at most maxCount bits set. A negative maxCount means no limit.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CheckBitChoice extends ValueChecker
{

    public CheckBitChoice(Object value, int bit, int max, boolean allow_zero)
    {
        super(value);
        choices = bit;
        maxCount = max;
        allowZero = allow_zero;
    }

    @Override
    public boolean check()
    {
        if(value == null)
            return false;
        if(!(value instanceof Number))
            return false;
        // intValue truncates, so a Long or Double is cut to an int before the bit tests.
        int val = ((Number)value).intValue();
        // Zero fails when allowZero is false and passes at once when it is true, skipping the
        // later tests.
        if(!allowZero)
        {
            if(val == 0)
                return false;
        } else
        if(val == 0)
            return true;
        // Rejects any bit outside choices, for example with choices 6, the value 2 passes and the
        // value 8 fails.
        if((val & ~choices) != 0)
            return false;
        if(maxCount >= 0)
            if(Integer.bitCount(val) > maxCount)
                return false;
        return true;
    }

    private final int choices;
    private final int maxCount;
    private final boolean allowZero;
}
