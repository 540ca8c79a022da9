/*
 * Authenticate reply: inherited status and extensions plus responseData holding the assertion and
 * its scheme name.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

public class AuthenticateOut extends ASMResponse {

    public static class AuthenticateOutParameter {

        @SerializedName("assertion")
        public String assertion;

        @SerializedName("assertionScheme")
        public String assertionScheme;
    }

    @SerializedName("responseData")
    public final AuthenticateOutParameter responseData = new AuthenticateOutParameter();
}
