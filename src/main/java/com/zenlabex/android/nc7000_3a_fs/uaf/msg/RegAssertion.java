package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * UAF AuthenticatorRegistrationAssertion.
 */
public class RegAssertion {
    @SerializedName("assertionScheme")
    private String assertionScheme;
    @SerializedName("assertion")
    private String assertion;
    @SerializedName("tcDisplayPNGCharacteristics")
    private List<TcDisplayPngCharacteristics> tcDisplayPNGCharacteristics;
    @SerializedName("exts")
    private List<Extension> exts;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setTcDisplayPngCharacteristics(List<TcDisplayPngCharacteristics> tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setExts(List<Extension> exts) {
        this.exts = exts;
    }

    /**
     * The list is created on first use, so exts stays null and is left out of the JSON until an
     * extension is added. setExts replaces the whole list.
     */
    public void addExt(Extension ext) {
        if (exts == null) {
            exts = new ArrayList<Extension>();
        }
        exts.add(ext);
    }
}
