package com.zenlabex.android.nc7000_3a_fs.sdk;

/**
 * Compile-time switches. Because each is a static final boolean, code guarded by it is fixed when
 * the class is compiled.
 */
public class FSBuildConfig {
    // Build option: DEBUG
    public static final boolean DEBUG = true;

    // Build option: CONFORMANCE_TEST
    public static final boolean CONFORMANCE_TEST = false;

    // Build option: LIVENESS_PROTO
    public static final boolean LIVENESS_PROTO = false;

    // Build option: ENABLE_CONFORMANCE_LOG
    public static final boolean ENABLE_CONFORMANCE_LOG = false;

    // Build option: SECURE_KEY_BOX
    public static final boolean SECURE_KEY_BOX = false;

    // Build option: ALLOW_NOT_ENROLLED_ON_SIGN
    public static final boolean ALLOW_NOT_ENROLLED_ON_SIGN = false;


}
