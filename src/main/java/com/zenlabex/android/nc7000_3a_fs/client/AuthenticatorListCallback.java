/*
 * Turns the registrations read for each discovered authenticator into the authenticator
 * combinations a registration may use. It stores the registrations in the shared ClientSession and
 * pairs them with the getInfo authenticators through UafRegistrationOp.matchAuthenticators. It
 * then builds combinations that satisfy the request policy's accepted and disallowed criteria, and
 * keeps only combinations whose authenticators all pass the ASM version 1.0 filter. An empty
 * result ends the flow with code 1003; otherwise control passes to
 * UafRegistrationOp.selectAuthenticators, which reads state.candidateGroups.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Policy;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegistrationRequest;


import java.util.ArrayList;
import java.util.List;

final class AuthenticatorListCallback extends RegistrationsCompletion {

    private UafRegistrationOp op;
    
    private Context context;

    private ClientSession state;

    AuthenticatorListCallback(UafRegistrationOp op,
                              Context context,
                              ClientSession state) {
        super();
        this.op = op;
        this.context = context;
        this.state = state;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void onCompletion(
            List<Pair<String, List<GetRegistrationsOut>>> body, int result,
            String errorMsg) {

        int errorCode;
        // A non-zero result from the registration read is passed on unchanged as the error code,
        // with no response JSON, and no candidates are built.
        if (result != 0) {
            errorCode = result;
            // failure
            this.op.notifyResult(this.context,
                    this.state, null,
                    errorCode, errorMsg);
            return;
        }
        // Stored in the session before matching, because later steps read the same session field.
        this.state.registrations = body;

        // check candidates (Policy Matching)
        Context context = this.context;
        UafRegistrationOp op = this.op;
        ClientSession state = this.state;
        Version asmVersion = new Version(1, 0);
        GetInfoOut getInfoOut = state.getInfoResult;
        // Any missing level of the getInfo result yields null, which makes matchAuthenticators
        // return an empty list.
        List<AuthenticatorInfo> authenticators
                = getInfoOut == null ? null
                : getInfoOut.responseData == null ? null
                : getInfoOut.responseData.authenticators;
        List<List<MatchCriteria>> accepted = null;
        List<MatchCriteria> disallowed = null;
        RegistrationRequest request = state.registrationRequest;
        // Without a request or policy, accepted and disallowed stay null and are handed to the
        // combination builder as null.
        if (request != null && request.policy != null) {
            Policy policy = request.policy;
            accepted = policy.getAccepted();
            disallowed = request.policy.getDisallowed();
        }
        List<AuthenticatorInfo> singleAuthenticators
                = authenticators;
        List<Pair<List<AuthenticatorInfo>,
                List<GetRegistrationsOut>>> registrations 
                = op.matchAuthenticators(singleAuthenticators,
                        state.registrations);
        List<GetRegistrationsOut> regOutList 
                = new ArrayList<GetRegistrationsOut>();
        // The per-package grouping is dropped here: every matched registration output goes into
        // one flat list, so results whose counts did not agree contribute nothing.
        for (Pair<List<AuthenticatorInfo>, List<GetRegistrationsOut>> pair : registrations) {
            regOutList.addAll(pair.second);
        }
        List<List<AuthenticatorEntry>> list
                = new ArrayList<List<AuthenticatorEntry>>();
        list.addAll(AuthenticatorMatcher.buildCombinationsExcluding(
                singleAuthenticators,
                regOutList, accepted,
                disallowed));
        // filter by ASM Version
        List<List<AuthenticatorEntry>> candidates2
                = new ArrayList<List<AuthenticatorEntry>>();
        for (int i = 0; i < list.size(); i++) {
            List<AuthenticatorEntry> entries = list.get(i);
            List<AuthenticatorInfo> authenticatorInfos2
                    = AuthenticatorEntry.extractAuthenticators(entries);
            List<AuthenticatorInfo> filteredAuthenticators
                    = AuthenticatorMatcher.selectByAsmVersion(
                            authenticatorInfos2, asmVersion);
            // A combination is kept only if the version filter removed none of its authenticators;
            // for example, a combination of two authenticators where one fails the 1.0 check gives
            // sizes 2 and 1 and is skipped.
            if (authenticatorInfos2.size() != 
                    filteredAuthenticators.size()) {
                continue;
            } 
            candidates2.add(entries);
        }
        state.candidateGroups = candidates2;
        // Same code and FS_EMSG_01208 message that RegistrationGetInfoCallback sends when getInfo
        // lists no authenticator.
        if (candidates2.size() == 0) {
            String message = op.buildResponse(context,
                    state, 1003);
            op.notifyResult(context, 
                    state, message,
                    1003, 
                    context.getString(R.string.FS_EMSG_01208));
            return;
        }
        op.selectAuthenticators(context, state);
        return;
    }
}
