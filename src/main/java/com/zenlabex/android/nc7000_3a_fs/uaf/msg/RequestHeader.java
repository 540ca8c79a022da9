/*
 * Gson-mapped wrapper that reads only the "header" object from a message.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;


public class RequestHeader
{

    public RequestHeader()
    {
    }

    @SerializedName("header")
    public OperationHeader header;
}
