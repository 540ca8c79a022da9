package jp.co.norrevia.jibunmain.felica;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class ServiceCodeTable {

    public final static HashMap<Integer, Integer> typeByServiceCode;

    /**
     * Lists the types other than 0 and 1.
     */
    public final static int typeCodes[] = {3, 4, 5, 6};

    // Maps a service code to the card type that decides how its blocks are read.
    // The code is sent low byte first: {low, high}.
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, Integer> createTypeByServiceCode() {
        HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();

        // The second put for 2319 replaces the first, so this code maps to 1; both types read as a
        // cyclic purse.
        table.put(2319, 0);
        table.put(2319, 1); 
        table.put(4363, 4);  // {0x0b, 0x11}
        table.put(4887, 4);  // {0x17, 0x13}
        table.put(21899, 5); // {0x8b, 0x55}
        table.put(21911, 5); // {0x97, 0x55}
        table.put(26703, 6); // {0x4f, 0x68}
        table.put(26647, 6); // {0x17, 0x68}

        return table;
    }
    
    static {
        typeByServiceCode =  createTypeByServiceCode();
    }
}
