/*
 * Deregister request: header fields plus args naming the appID and the keyID whose registration is
 * removed.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

public class DeregisterIn extends ASMRequest {

    public static class DeregisterInParameter {
        @SerializedName("appID")
        public String appID;
        @SerializedName("keyID")
        public String keyID;
    }

    @SerializedName("args")
    public DeregisterInParameter args = new DeregisterInParameter();
}
