/*
 * Gson-mapped record for one authentication key: the keyID that AuthntrStorageContents matches to
 * find and replace entries, a signCounter, appID and featureID, and five reserved string fields
 * kept in the stored JSON.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.storage;

import com.google.gson.annotations.SerializedName;

public class UAuthKeyInfo {

    @SerializedName("keyID")
    public String keyID;
    @SerializedName("signCounter")
    public int signCounter;
    @SerializedName("appID")
    public String appID;
    @SerializedName("featureID")
    public String featureID;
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

}
