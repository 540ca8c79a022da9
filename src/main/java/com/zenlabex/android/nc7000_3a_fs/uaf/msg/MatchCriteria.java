package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF MatchCriteria of a policy.
 */
public class MatchCriteria {
    /**
     * Every field is boxed or a list so that an absent key stays null and can be told apart from 0
     * or an empty list.
     */
    @SerializedName("aaid")
    private List<String> aaid;
    @SerializedName("vendorID")
    private List<String> vendorID;
    @SerializedName("keyIDs")
    private List<String> keyIDs;
    /**
     * userVerification and attachmentHint are Long so that 32-bit unsigned flag sets can go past
     * Integer.MAX_VALUE.
     */
    @SerializedName("userVerification")
    private Long userVerification;
    @SerializedName("keyProtection")
    private Short keyProtection;
    @SerializedName("matcherProtection")
    private Short matcherProtection;
    @SerializedName("attachmentHint")
    private Long attachmentHint;
    @SerializedName("tcDisplay")
    private Short tcDisplay;
    @SerializedName("authenticationAlgorithms")
    private List<Short> authenticationAlgorithms;
    @SerializedName("assertionSchemes")
    private List<String> assertionSchemes;
    @SerializedName("attestationTypes")
    private List<Short> attestationTypes;
    @SerializedName("authenticatorVersion")
    private Integer authenticatorVersion;
    @SerializedName("exts")
    private List<Extension> exts;

    public List<String> getAaid() {
        return aaid;
    }

    /**
     * Only aaid and userVerification can be set from code. The other fields come only from JSON.
     */
    public void setAaid(List<String> aaid) {
        this.aaid = aaid;
    }

    public List<String> getVendorID() {
        return vendorID;
    }

    public List<String> getKeyIDs() {
        return keyIDs;
    }

    public Long getUserVerification() {
        return userVerification;
    }

    public void setUserVerification(Long userVerification) {
        this.userVerification = userVerification;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public Long getAttachmentHint() {
        return attachmentHint;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public List<Short> getAuthenticationAlgorithms() {
        return authenticationAlgorithms;
    }

    public List<String> getAssertionSchemes() {
        return assertionSchemes;
    }

    public List<Short> getAttestationTypes() {
        return attestationTypes;
    }

    public List<Extension> getExts() {
        return exts;
    }
}
