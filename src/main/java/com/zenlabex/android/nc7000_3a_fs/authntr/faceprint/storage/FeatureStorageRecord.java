/*
 * Holds one stored face-feature entry as a Gson-mapped, Serializable bean whose JSON keys match
 * the field names, so FeatureStorageT can round-trip it through encrypted JSON.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Storage record.
 */
public class FeatureStorageRecord implements Serializable {
    @SerializedName("featureID")
    public String featureID;

    @SerializedName("appID")
    public String appID;

    @SerializedName("username")
    public String username;

    @SerializedName("name")
    public String name;

    @SerializedName("regTime")
    public Long regTime;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Expected to be URL-safe Base64 without padding; FeatureStorageT.verifyContents clears it to
     * "" on the first record when it is not.
     */
    @SerializedName("feature")
    public String feature;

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
