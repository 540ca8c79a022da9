package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import auth.metadata.statement.OperationPayload;
import auth.metadata.statement.RegAssertion;

import java.util.List;

public class RegistrationResponse
{

    public RegistrationResponse()
    {
    }
    @c_2("fcParams")
    public String fcParams;

    @c_2("header")
    public OperationPayload header;
    /**
     * Registration assertions use a different element type than the authentication response.
     */
    @c_2("assertions")
    public List<RegAssertion> assertions;
}
