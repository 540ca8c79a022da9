/*
 * Checked exception pairing a message with a name and an int error code.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

public class FSException extends Exception {
    public final String name;
    public final int errorCode;

    public FSException(String name, String message, int errorCode) {
        super(message);
        this.name = name;
        this.errorCode = errorCode;
    }
}
