package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF TrustedFacetList, the body the AppID URL answers with.
 */
public class TrustedFacetList {
    /**
     * Gson fills this list from the JSON body, and it is null when the key is missing.
     */
    @SerializedName("trustedFacets")
    private List<TrustedFacets> trustedFacets;

    public List<TrustedFacets> getTrustedFacets() {
        return trustedFacets;
    }
}
