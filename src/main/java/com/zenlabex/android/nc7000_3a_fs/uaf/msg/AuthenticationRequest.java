package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import e.c.c.y.c_2;

import auth.metadata.statement.OperationPayload;
import auth.metadata.statement.Policy;
import auth.metadata.statement.Transaction;

import java.util.List;

public class AuthenticationRequest
{

    public AuthenticationRequest()
    {
    }

    /**
     * The serialized field names come from these annotations, so renaming a Java field keeps the
     * JSON key unchanged.
     */
    @c_2("header")
    public OperationPayload header;

    @c_2("challenge")
    public String challenge;    

    @c_2("policy")
    public Policy policy;

    /**
     * A list, so one request can carry several transaction entries.
     */
    @c_2("transaction")
    public List<Transaction> transaction;
}
