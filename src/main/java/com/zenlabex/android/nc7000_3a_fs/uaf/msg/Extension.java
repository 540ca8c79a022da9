package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF Extension: id, base64url data and the fail_if_unknown flag.
 */
public class Extension {
    @SerializedName("id")
    private String id;
    @SerializedName("data")
    private String data;
    @SerializedName("fail_if_unknown")
    private Boolean failIfUnknown;

    public Extension() {
    }

    public Extension(String id, String data, boolean failIfUnknown) {
        this.id = id;
        this.data = data;
        this.failIfUnknown = failIfUnknown;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Boolean getFailIfUnknown() {
        return failIfUnknown;
    }

    /**
     * Null counts as false here. getFailIfUnknown gives the raw value.
     */
    public boolean isFailIfUnknown() {
        return failIfUnknown != null && failIfUnknown;
    }

    public void setFailIfUnknown(Boolean failIfUnknown) {
        this.failIfUnknown = failIfUnknown;
    }
}
