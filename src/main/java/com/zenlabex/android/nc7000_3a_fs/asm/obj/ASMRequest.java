/*
 * Common header fields of requests sent to the ASM, mapped to JSON keys by Gson, plus a helper
 * that picks one extension out of an extension list.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


import java.util.List;

public class ASMRequest {

    @SerializedName("exts")
	@Expose
    public List<Extension> exts;

    @SerializedName("asmVersion")
	@Expose
    public Version asmVersion;

    @SerializedName("requestType")
	@Expose
    public String requestType;

    @SerializedName("authenticatorIndex")
	@Expose
    public Integer authenticatorIndex;

    /**
     * Returns the first extension whose id equals id, or null when the list is null or nothing
     * matches. Entries that are null or lack an id, data or failIfUnknown value are skipped, so an
     * extension with id "a" and null data is never returned for "a".
     */
    public static Extension findExt(List<Extension> exts, String id) {
        if (exts == null) {
            return null;
        }
        for (Extension ex : exts) {
            if (ex == null) {
                continue;
            }
            if (ex.getId() == null || ex.getData() == null || ex.getFailIfUnknown() == null) {
                continue;
            }
            if (ex.getId().equals(id)) {
                return ex;
            }
        }
        return null;
    }

}
