/*
 * Sends messages to the Android log, with a tag that StringDecoder builds from fixed char keys at
 * each level. Before or after logging, the level methods test the shared static counters with a
 * parity check and may reassign them. The static initializer runs the same kind of checks when the
 * class loads, then decodes TAG.
 */
package com.zenlabex.android.kycasm.Utils;

import android.util.Log;

import text.codec.StringDecoder;

public class Logger {

    private static String TAG = "";

    /**
     * thresholdValue, unitValue, twoValue and stateValue are shared by the static initializer and
     * the level methods. Each check compares (n * (n + 1)) % twoValue with stateValue or zero,
     * where n is thresholdValue.
     */
    public static int thresholdValue = 30;
    public static int unitValue = 1;
    public static int twoValue = 2;
    public static int stateValue;

    public static int constTwo() {
        return 2;
    }

    public static int constFifty() {
        return 50;
    }

    public static int constZero() {
        return 0;
    }

    public static int constOne() {
        return 1;
    }

    static {
        // With the starting values, 30 * 31 = 930 and 930 % 2 = 0, which equals stateValue's
        // default 0, so no branch in this block runs. Two consecutive ints multiply to an even
        // number, and int overflow keeps that parity, so while twoValue is 2 the remainder is 0.
        if ((thresholdValue * (unitValue + thresholdValue)) % twoValue != 0) {
            thresholdValue = constFifty();
            stateValue = constFifty();
        }
        if ((thresholdValue * (unitValue + thresholdValue)) % constTwo() != stateValue) {
            if ((thresholdValue * (unitValue + thresholdValue)) % twoValue != stateValue) {
                thresholdValue = 64;
                stateValue = constFifty();
            }
            if ((thresholdValue * (unitValue + thresholdValue)) % constTwo() != stateValue) {
                thresholdValue = 21;
                stateValue = constFifty();
            }
            thresholdValue = constFifty();
            stateValue = constFifty();
        }
        // TAG is decoded in place from its initial value with three char keys, once, when the
        // class loads.
        TAG = StringDecoder.decodeWithThirdKey(TAG, (char) 91, (char) 14, (char) 3);
    }

    public static void e(String msg) {
        if ((thresholdValue * (unitValue + thresholdValue)) % twoValue != 0) {
            thresholdValue = (constFifty());
            stateValue = (97);
        }
        // Computed before the next check may change the counters.
        int fixedProduct = (constFifty() + unitValue) * constFifty();
        if ((((thresholdValue + constOne()) * thresholdValue) % twoValue) != (constZero())) {
            thresholdValue = (46);
            stateValue = (43);
        }
        // fixedProduct is (50 + 1) * 50 = 2550, which is even, so with twoValue at 2 this branch
        // runs only when stateValue is nonzero.
        if ((fixedProduct % twoValue) != (stateValue)) {
            thresholdValue = (constFifty());
            stateValue = (1);
        }
        // The tag is decoded on every call from an empty string and fixed keys rather than read
        // from TAG.
        Log.e(StringDecoder.decodeWithThirdKey("", (char) 88, (char) 65, (char) 1), msg);
    }

    /**
     * Logs first and checks the counters afterwards, the reverse of e and i. The reset to 9
     * happens only on an odd remainder.
     */
    public static void w(String msg) {
        Log.w(StringDecoder.decode("", (char) 180, (char) 4), msg);
        if (((thresholdValue + unitValue) * thresholdValue % twoValue) != (constZero())) {
            thresholdValue = (9);
            stateValue = (constFifty());
        }

    }

    public static void d(String msg) {
    }

    /**
     * The three checks run in order against stateValue, so a reset by one feeds the next. With the
     * starting values 30 and 0, none of them fires.
     */
    public static void i(String msg) {
        if (((thresholdValue * (unitValue + thresholdValue)) % twoValue != stateValue)) {
            thresholdValue = (constFifty());
            stateValue = (75);
        }
        if (((thresholdValue * (unitValue + thresholdValue)) % twoValue != stateValue)) {
            thresholdValue = (constFifty());
            stateValue = (constFifty());
        }
        if (((((thresholdValue + unitValue) * thresholdValue) % twoValue) != stateValue)) {
            if ((((unitValue + thresholdValue) * thresholdValue) % twoValue) != (constZero())) {
                thresholdValue = (constFifty());
                stateValue = (72);
            }
            thresholdValue = (constFifty());
            stateValue = (constFifty());
        }
        Log.i(StringDecoder.decode("", (char) 190, (char) 5), msg);
    }

}
