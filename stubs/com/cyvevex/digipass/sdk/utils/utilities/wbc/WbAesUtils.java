// Stand-in for the one-time-password SDK utilities library white-box AES table allocator (vendor library, not
// served): empty tables whose sizes match the byte counts WhiteBoxTables reads for each.
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

public final class WbAesUtils {

    private WbAesUtils() {
    }

    public static byte[][][][] init_typeIA_input_sbox() {
        return new byte[1][16][256][1];
    }

    /** 16 x 256 x 4 x 4 = 0x10000 bytes */
    public static byte[][][][] init_typeIAs() {
        return new byte[16][256][4][4];
    }

    /** 15 x 4 x 4 x 2 x 128 = 0xF000 bytes */
    public static byte[][][][][] init_typeIV_IAs() {
        return new byte[15][4][4][2][128];
    }

    /** 9 x 4 x 4 x 256 x 4 = 0x24000 bytes */
    public static byte[][][][][] init_typeIIs() {
        return new byte[9][4][4][256][4];
    }

    /** 9 x 4 x 4 x 3 x 2 x 128 = 0x1B000 bytes */
    public static byte[][][][][][] init_typeIV_IIs() {
        return new byte[9][4][4][3][2][128];
    }

    public static byte[][][][][] init_typeIIIs() {
        return new byte[9][4][4][256][4];
    }

    public static byte[][][][][][] init_typeIV_IIIs() {
        return new byte[9][4][4][3][2][128];
    }

    public static byte[][][][] init_typeIBs() {
        return new byte[16][256][4][4];
    }

    public static byte[][][][][] init_typeIV_IBs() {
        return new byte[15][4][4][2][128];
    }

    public static byte[][][][] init_typeIB_output_sbox_inv() {
        return new byte[1][16][256][1];
    }
}
