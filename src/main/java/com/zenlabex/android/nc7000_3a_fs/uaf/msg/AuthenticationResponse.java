/*
 * Gson-mapped authentication response that pairs an operation header and a final challenge string
 * with a list of signed assertions.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


import java.util.List;

public class AuthenticationResponse
{

    public AuthenticationResponse()
    {
    }
    @SerializedName("fcParams")
    public String fcParams;

    @SerializedName("header")
    public OperationHeader header;
    @SerializedName("assertions")
    public List<AuthenticatorSignAssertion> assertions;
}
