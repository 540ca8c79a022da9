package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF TrustedFacets: the facet IDs trusted for one protocol version.
 */
public class TrustedFacets {
    /**
     * Compare versions with equals, which matches Version on both major and minor.
     */
    @SerializedName("version")
    private Version version;
    @SerializedName("ids")
    private List<String> ids;

    public Version getVersion() {
        return version;
    }

    public List<String> getIds() {
        return ids;
    }
}
