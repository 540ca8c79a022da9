package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import auth.metadata.statement.OperationPayload;
import auth.metadata.statement.Policy;

public class RegistrationRequest
{

    public RegistrationRequest()
    {
    }

    @c_2("header")
    public OperationPayload header;

    @c_2("challenge")
    public String challenge;

    /**
     * Registration carries a username, which the authentication request has no field for.
     */
    @c_2("username")
    public String username;

    @c_2("policy")
    public Policy policy;
}
