package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF FinalChallengeParams: what the authenticator signs, sent base64url as fcParams.
 */
public class FinalChallengeParams {
    @SerializedName("appID")
    private String appID;
    @SerializedName("challenge")
    private String challenge;
    @SerializedName("facetID")
    private String facetID;
    /**
     * This is null when the caller sets no channel binding, and under Gson's defaults the key is
     * then left out.
     */
    @SerializedName("channelBinding")
    private ChannelBinding channelBinding;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * The setter name differs from the field, but it sets the JSON key challenge.
     */
    public void setServerChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setFacetID(String facetID) {
        this.facetID = facetID;
    }

    public ChannelBinding getChannelBinding() {
        return channelBinding;
    }

    public void setChannelBinding(ChannelBinding channelBinding) {
        this.channelBinding = channelBinding;
    }
}
