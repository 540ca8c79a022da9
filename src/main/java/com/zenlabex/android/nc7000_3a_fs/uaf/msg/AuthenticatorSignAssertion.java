package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF AuthenticatorSignAssertion.
 */
public class AuthenticatorSignAssertion {
    @SerializedName("assertionScheme")
    private String assertionScheme;
    @SerializedName("assertion")
    private String assertion;
    /**
     * Under Gson's defaults, a null list leaves the exts key out of the JSON.
     */
    @SerializedName("exts")
    private List<Extension> exts;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setExts(List<Extension> exts) {
        this.exts = exts;
    }
}
