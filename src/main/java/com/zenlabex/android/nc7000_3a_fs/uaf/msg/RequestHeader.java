package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import auth.metadata.statement.OperationPayload;

public class RequestHeader
{

    public RequestHeader()
    {
    }

    /**
     * Only the header is declared, so deserializing a full message into this type reads just the
     * header.
     */
    @c_2("header")
    public OperationPayload header;
}
