/*
 * Base of the ASM replies in this package: a status code and optional extensions, stored under the
 * JSON keys shown.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


import java.util.List;

public class ASMResponse {

    /**
     * Primitive, so a JSON reply without statusCode leaves it at 0.
     */
    @SerializedName("statusCode")
	@Expose
    public int statusCode;

    @SerializedName("exts")
	@Expose
    public List<Extension> exts;
}
