package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import auth.metadata.statement.OperationPayload;
import auth.metadata.statement.ResultCallback2;

import java.util.List;

public class AuthenticationResponse
{

    public AuthenticationResponse()
    {
    }
    /**
     * Carried as a plain string here and not parsed into an object.
     */
    @c_2("fcParams")
    public String fcParams;

    @c_2("header")
    public OperationPayload header;
    /**
     * One assertion entry per authenticator that answered the request.
     */
    @c_2("assertions")
    public List<ResultCallback2> assertions;
}
