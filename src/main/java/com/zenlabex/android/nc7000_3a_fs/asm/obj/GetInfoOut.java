/*
 * getInfo reply whose responseData holds the authenticator list; the outer findByAAID forwards to
 * the same search on responseData.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetInfoOut extends ASMResponse {

    public static class GetInfoOutParameter {
        @SerializedName("Authenticators")
        public List<AuthenticatorInfo> authenticators;

        /**
         * Linear scan returning the first entry whose aaid equals the argument, skipping null
         * entries; a null argument or no match gives null.
         */
        public AuthenticatorInfo findByAAID(String aaid) {
			if (aaid == null) {
				return null;
			}
        	for (AuthenticatorInfo info : authenticators) {
        		if (info == null)
					continue;
        		if (info.aaid.equals(aaid))
        			return info;
        	}
        	return null;
        }
    }

    @SerializedName("responseData")
    public final GetInfoOutParameter responseData = new GetInfoOutParameter();

    public AuthenticatorInfo findByAAID(String aaid) {
		if (aaid == null) {
			return null;
		}
    	return responseData.findByAAID(aaid);
    }
}
