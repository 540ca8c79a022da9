/*
 * Gson-mapped registration response holding the final challenge string, the header and the
 * registration assertions.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


import java.util.List;

public class RegistrationResponse
{

    public RegistrationResponse()
    {
    }
    @SerializedName("fcParams")
    public String fcParams;

    @SerializedName("header")
    public OperationHeader header;
    @SerializedName("assertions")
    public List<RegAssertion> assertions;
}
