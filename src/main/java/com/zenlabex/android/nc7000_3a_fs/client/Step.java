/*
 * Integer constants numbering the register, authenticate, deregister and check steps, from 1 to 4.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

final class Step {
    public static final int STEP_REGISTER = 1;

    public static final int STEP_AUTHENTICATE = 2;

    public static final int STEP_DEREGISTER = 3;

    public static final int STEP_CHECK = 4;

    protected Step() {}
}
