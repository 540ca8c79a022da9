package com.zenlabex.android.kycasm;

import text.codec.StringDecoder;

public final class BuildConfig {
    public static String APPLICATION_ID;
    public static String BUILD_TYPE;
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static String VERSION_NAME = "";
    public static int seedValue= 1;

    public static  int cursor= 36;
    public static int checksum;
    public static int modulus= 2;
    public static int getDivisor(){
        return 2;
    }
    public static int getSeedOffset(){
        return 66;
    }
    static {
        APPLICATION_ID = "";
        BUILD_TYPE = "";
        try {
            APPLICATION_ID=StringDecoder.decodeWithThirdKey(APPLICATION_ID,(char)47,(char)246 ,(char)2 );
            // The counter checks below only shuffle the counters; the decoded values do not depend on them.
            if ((seedValue+cursor)*cursor % modulus != checksum) {
                cursor = getSeedOffset()-36;
                checksum = getSeedOffset();
            }
            BUILD_TYPE =StringDecoder.decode(BUILD_TYPE,(char)143 ,(char)0);
            int product = (cursor+seedValue)*cursor;
            int divisor = getDivisor();
            if (cursor*(seedValue+cursor) % modulus != 0) {
                cursor = getSeedOffset() - 4;
                checksum = getSeedOffset();
                if (cursor*(seedValue+cursor) % modulus != 0) {
                    cursor = getSeedOffset();
                    checksum = getSeedOffset();
                }
            }
            if (product % divisor != checksum) {
                cursor = getSeedOffset();
                checksum = 88;
            }
            VERSION_NAME =StringDecoder.decode(VERSION_NAME,(char)122,(char)0);
        }
        catch (Exception ignored ) {
            throw ignored;
        }
    }
}
