/*
 * One app's entry in a getRegistrations reply: its appID and the key IDs registered under it.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppRegistration {

    @SerializedName("appID")
    public String appID = null;

    @SerializedName("keyIDs")
    public List<String> keyIDs = new ArrayList<String>();
}
