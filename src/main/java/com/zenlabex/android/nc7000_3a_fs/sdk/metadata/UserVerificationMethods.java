/*
 * Bit-flag constants for user verification methods, each a distinct power of two so several can be
 * ORed into one long mask and tested with AND, for example fingerprint plus passcode gives 2 | 4 =
 * 6.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk.metadata;

public class UserVerificationMethods {

    public UserVerificationMethods() {
    }

    public static final long USER_VERIFY_PRESENCE = 1L;
    public static final long USER_VERIFY_FINGERPRINT = 2L;
    public static final long USER_VERIFY_PASSCODE = 4L;
    public static final long USER_VERIFY_VOICEPRINT = 8L;
    public static final long USER_VERIFY_FACEPRINT = 16L;
    public static final long USER_VERIFY_LOCATION = 32L;
    public static final long USER_VERIFY_EYEPRINT = 64L;
    public static final long USER_VERIFY_PATTERN = 128L;
    public static final long USER_VERIFY_HANDPRINT = 256L;
    /**
     * NONE and ALL are also single bits, so a mask holding them still passes a bitwise test for
     * any other method.
     */
    public static final long USER_VERIFY_NONE = 512L;
    public static final long USER_VERIFY_ALL = 1024L;
    
}
