/*
 * Converts between Java arrays and other forms: it unboxes a Short list into a short array, and
 * copies float arrays to and from raw bytes through a ByteBuffer view.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

public class ArrayUtils
{

    public ArrayUtils()
    {
    }

    static final int SIZE_FLOAT = 4;
    /**
     * Each element is unboxed in turn, so a null entry in the list throws NullPointerException.
     */
    public static short[] list2Array(List<Short> list)
    {
    	short ret[];
    	
        ret = new short[list.size()];
        for(int i = 0; i < list.size(); i++)
            ret[i] = ((Short)list.get(i)).shortValue();
        

        return ret;
    }

    /**
     * Returns null unless the length is a multiple of four. Bytes are read in ByteBuffer's default
     * big-endian order, so 8 bytes give 2 floats.
     */
    public static float[] byteArray2floatArray(byte data[])
    {
        if(data.length % 4 != 0)
            return null;
        float data_f[] = new float[data.length / 4];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        FloatBuffer floatbuffer = buffer.asFloatBuffer();
        floatbuffer.get(data_f);
        return data_f;
    }

    /**
     * Inverse of byteArray2floatArray: each float fills four big-endian bytes, so 3 floats give 12
     * bytes.
     */
    public static byte[] floatArray2byteArray(float data[])
    {
        byte data_b[] = new byte[data.length * 4];
        FloatBuffer floatb = ByteBuffer.wrap(data_b).asFloatBuffer();
        floatb.put(data);
        return data_b;
    }
}
