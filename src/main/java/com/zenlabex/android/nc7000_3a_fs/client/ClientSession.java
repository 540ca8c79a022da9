/*
 * Holds, as public fields, the mutable state shared by the steps of one client operation. This
 * covers the client, caller parameters and callback, request and challenge data, candidate
 * authenticator groups and combinations, info and registration lookups, and register results with
 * a completion counter.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.FinalChallengeParams;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterOut;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegistrationRequest;

import java.util.ArrayList;
import java.util.List;

public final class ClientSession {
    public FSClientImpl client;

    public FSParameter parameter;

    public FSCallback callback;

    public String transactionId;

    public String username;

    public RegistrationRequest registrationRequest;

    public FinalChallengeParams policy;

    public List<List<AuthenticatorEntry>> candidateGroups;

    public List<List<AuthenticatorEntry>> combinations;

    public List<AuthenticatorEntry> candidates;

    public GetInfoOut getInfoResult;

    public List<Pair<String, List<GetRegistrationsOut>>> registrations;

    /**
     * RegisterCallback replaces this with a new list on confirmation, and RegisterResponseHandler
     * appends every parsed response to it.
     */
    public List<RegisterOut> registerResults;

    /**
     * Incremented by RegisterResponseHandler after each successful register response.
     */
    public int completedCount;

    public ClientSession()
    {
    }

}
