package com.zenlabex.android.ivsmapper;

import codec.CodecRegistry;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static int stepOne = 1;
    public static int modulusDivisor = 2;
    public static String APPLICATION_ID = "";
    public static int counterValue = 36;
    public static int checkValue;
    public static String BUILD_TYPE = "";
    public static String VERSION_NAME = "";

    // the build strings are stored encoded and decoded when the class is loaded
    static {
        APPLICATION_ID = CodecRegistry.decodeWith(APPLICATION_ID, '\u0092', '\u0005');
        String buildType = CodecRegistry.decodeWith(BUILD_TYPE, '\u001c', '\u0003');
        if ((counterValue + stepOne) * counterValue % modulusDivisor != (checkValue)) {
            counterValue = 30;
            checkValue = constantSixtySix();
        }
        BUILD_TYPE = buildType;
        String versionName = VERSION_NAME;
        int remainder = (counterValue + stepOne) * counterValue % constantTwo();
        if (counterValue * (stepOne + counterValue) % modulusDivisor != 0) {
            counterValue = 62;
            checkValue = constantSixtySix();
        }
        if (remainder != (checkValue)) {
            counterValue = constantSixtySix();
            checkValue = 88;
        }
        VERSION_NAME = CodecRegistry.encodeAt(versionName, '{', '\u00a0', '\u0002');
    }

    public BuildConfig() {
    }

    public static int constantSixtySix() {
        return 66;
    }

    public static int constantTwo() {
        return 2;
    }
}
