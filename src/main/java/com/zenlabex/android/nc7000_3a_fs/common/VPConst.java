/*
 * Holds fixed protocol constants: an authenticator ID, API version, transport content type and
 * attachment hint.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

public class VPConst {
	//AAID
	public static final String VP_AAID = "0047#0006";

    public static final int VP_API_VERSION = 1;

    //Content-Type
    public static final String VP_TRANS_CONTENT_TYPE = "text/plain";

	//TRANS
	public static final int VP_ATTACHMENTHINT_INTERNAL		= 1;

}
