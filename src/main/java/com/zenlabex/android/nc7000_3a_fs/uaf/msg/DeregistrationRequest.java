package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import fido.uaf.client.core.protocol.message.data.model.Authenticator;
import auth.metadata.statement.OperationPayload;

import java.util.List;

public class DeregistrationRequest
{

    public DeregistrationRequest()
    {
    }

    @c_2("header")
    public OperationPayload header;

    /**
     * Lists the authenticators to deregister, alongside the common header.
     */
    @c_2("authenticators")
    public List<Authenticator> authenticators;
}
