/*
 * Gson-mapped authentication request carrying a header, a challenge string, a policy and a list of
 * transactions.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


import java.util.List;

public class AuthenticationRequest
{

    public AuthenticationRequest()
    {
    }

    /**
     * The SerializedName keys fix the JSON names, so Java fields can be renamed without changing
     * the message format.
     */
    @SerializedName("header")
    public OperationHeader header;

    @SerializedName("challenge")
    public String challenge;    

    @SerializedName("policy")
    public Policy policy;

    @SerializedName("transaction")
    public List<Transaction> transaction;
}
