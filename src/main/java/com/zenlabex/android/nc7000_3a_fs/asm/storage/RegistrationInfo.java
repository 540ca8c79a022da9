/*
 * One stored registration, kept in ASMStorageContents.regInfos and written to JSON under the keys
 * shown.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.storage;

import com.google.gson.annotations.SerializedName;

public class RegistrationInfo {

    /**
     * ASMStorage.validateContents rejects the whole database on load if this or keyHandle, appID,
     * callerID or AAID is null.
     */
    @SerializedName("keyID")
    public String keyID;

    @SerializedName("keyHandle")
    public String keyHandle;


    @SerializedName("appID")
    public String appID;

    @SerializedName("callerID")
    public String callerID;

    @SerializedName("AAID")
    public String AAID;

    /**
     * Primitive, so a record without this key reads as 0, as does regTime.
     */
    @SerializedName("authenticatorIndex")
    public int authenticatorIndex;

    @SerializedName("regTime")
    public long regTime;

    @SerializedName("reserved1")
    public String reserved1;

    @SerializedName("reserved2")
    public String reserved2;

    @SerializedName("reserved3")
    public String reserved3;

    @SerializedName("reserved4")
    public String reserved4;

    @SerializedName("reserved5")
    public String reserved5;

    @SerializedName("label")
    public String label;
}
