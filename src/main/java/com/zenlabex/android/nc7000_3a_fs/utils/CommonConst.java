/*
 * Byte widths of unsigned integers: 4 for 32-bit, 2 for 16-bit and 1 for 8-bit.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class CommonConst
{

    public CommonConst()
    {
    }

    public static final int SIZE_OF_UINT_32 = 4;
    public static final int SIZE_OF_UINT_16 = 2;
    public static final int SIZE_OF_UINT_8 = 1;
}
