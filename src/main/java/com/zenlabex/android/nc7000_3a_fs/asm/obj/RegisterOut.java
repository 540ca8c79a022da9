/*
 * Register reply: status and extensions plus responseData carrying the assertion and its scheme
 * name.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

public class RegisterOut extends ASMResponse{

    public static class ResisterOutParameter {
        @SerializedName("assertion")
        public String assertion;

        @SerializedName("assertionScheme")
        public String assertionScheme;
    }

    @SerializedName("responseData")
    public final ResisterOutParameter responseData = new ResisterOutParameter();
}
