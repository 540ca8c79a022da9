/*
 * Authenticate request for the ASM: inherited header fields plus args carrying the app ID, final
 * challenge, allowed key IDs and transactions.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Transaction;
import com.google.gson.annotations.SerializedName;


import java.util.List;

public class AuthenticateIn extends ASMRequest {

    public static class AuthenticateInParameter {

        @SerializedName("appID")
        public String appID;

        @SerializedName("finalChallenge")
        public String finalChallenge;

        @SerializedName("keyIDs")
        public List<String> keyIDs;

        @SerializedName("transaction")
        public List<Transaction> transaction;
    }

    /**
     * Final and created with the request, so callers fill in its members rather than assigning a
     * new object.
     */
    @SerializedName("args")
    public final AuthenticateInParameter args = new AuthenticateInParameter();
}
