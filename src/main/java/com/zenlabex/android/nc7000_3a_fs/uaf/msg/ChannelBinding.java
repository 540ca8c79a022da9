package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF ChannelBinding of the final challenge parameters.
 */
public class ChannelBinding {
    @SerializedName("serverEndPoint")
    public String serverEndPoint;
    @SerializedName("tlsServerCertificate")
    public String tlsServerCertificate;
    @SerializedName("tlsUnique")
    public String tlsUnique;
    /**
     * The Java name is cidPubkey, while the JSON key is cid_pubkey. The other fields keep their
     * names.
     */
    @SerializedName("cid_pubkey")
    public String cidPubkey;
}
