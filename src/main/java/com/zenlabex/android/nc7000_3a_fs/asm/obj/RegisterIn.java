/*
 * Register request: header fields plus args giving the username, appID, final challenge and
 * attestation type.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

public class RegisterIn extends ASMRequest {

    public static class RegisterInParameter {
        @SerializedName("username")
        public String username;
        @SerializedName("appID")
        public String appID;
        @SerializedName("finalChallenge")
        public String finalChallenge;
        @SerializedName("attestationType")
        public int attestationType;
    }

    @SerializedName("args")
    public RegisterInParameter args = new RegisterInParameter();
}
