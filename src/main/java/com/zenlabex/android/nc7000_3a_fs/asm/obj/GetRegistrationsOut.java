/*
 * getRegistrations reply: status and extensions plus responseData with one AppRegistration per
 * app.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetRegistrationsOut extends ASMResponse {

    public static class GetRegistrationsOutParameter {
		@SerializedName("appRegs")
		public List<AppRegistration> appRegs;
    }

    @SerializedName("responseData")
    public final GetRegistrationsOutParameter responseData = new GetRegistrationsOutParameter();
}
