/*
 * Gson-mapped registration request holding the header, the challenge, the username to register and
 * the policy.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


public class RegistrationRequest
{

    public RegistrationRequest()
    {
    }

    @SerializedName("header")
    public OperationHeader header;

    @SerializedName("challenge")
    public String challenge;

    @SerializedName("username")
    public String username;

    @SerializedName("policy")
    public Policy policy;
}
