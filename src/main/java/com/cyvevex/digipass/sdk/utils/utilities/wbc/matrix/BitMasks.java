/*
 * Static helpers that build and test 64-bit long masks for the packed bit-matrix code, bit k
 * counted from the least significant end.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

/**
 * This class represent the BitMaskings with necessarry properties
 *
 */
public class BitMasks {

    public static long toLong(int x) {
        return x;
    }

    public static int bitAt(long mask, int at) {
        return toInt((mask >>> (at)) & one());
    }

    public static int toInt(long n) {
        return (int) n;
    }

    public static long one() {
        return 1;
    }

    public static long maskAt(int n, int at) {
        return ((lowMask(n)) << (at));
    }

    public static long allOnes() {
        return -1; /* 0xFF . . . FF */
    }

    /**
     * n = 3 gives 0b111; n = 0 or 64 shifts by 0 and so gives all ones.
     */
    public static long lowMask(int n) {
        return (allOnes()) >>> ((64 - n) % 64); /* 00 . . . 00 1 . . . 1 */
    }

    public static long highMask(int n) {
        return (allOnes()) << (64 - n); /* 1 . . . 1 00 . . . 00 */
    }
}
