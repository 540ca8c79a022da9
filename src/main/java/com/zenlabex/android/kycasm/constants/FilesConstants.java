package com.zenlabex.android.kycasm.constants;

/**
 * Values written into the KYC log: the method being run, its input parameters and the location.
 */
public class FilesConstants {
    /**
     * None of the three is final or given a value here, so each starts as null.
     */
    public static String KEY_METHOD;
    public static String KEY_INPUT_PARAMETER;
    public static String LOCATION_STRING;
}
