package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF DeregisterAuthenticator: the AAID and key ID to deregister.
 */
public class DeregisterAuthenticator {
    /**
     * These fields are only read from JSON: there are no setters, and Gson fills them directly.
     */
    @SerializedName("aaid")
    private String aaid;
    @SerializedName("keyID")
    private String keyID;

    public String getAaid() {
        return aaid;
    }

    public String getKeyID() {
        return keyID;
    }
}
