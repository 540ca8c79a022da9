/*
 * Gson-mapped deregistration request listing the authenticators to remove under one operation
 * header.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


import java.util.List;

public class DeregistrationRequest
{

    public DeregistrationRequest()
    {
    }

    @SerializedName("header")
    public OperationHeader header;

    @SerializedName("authenticators")
    public List<DeregisterAuthenticator> authenticators;
}
