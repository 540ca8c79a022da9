package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF OperationHeader of every request and response message.
 */
public class OperationHeader {
    /**
     * These fields are filled only from JSON. upv is a Version, which compares by its major and
     * minor numbers.
     */
    @SerializedName("upv")
    private Version upv;
    @SerializedName("op")
    private String op;
    @SerializedName("appID")
    private String appID;
    @SerializedName("serverData")
    private String serverData;
    @SerializedName("exts")
    private List<Extension> exts;

    public Version getUpv() {
        return upv;
    }

    public String getOp() {
        return op;
    }

    public String getAppID() {
        return appID;
    }

    public String getServerData() {
        return serverData;
    }
}
