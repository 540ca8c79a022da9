/*
 * Runs a UAF authentication request through a chain of asynchronous steps that share one
 * AuthenticationState. startAuthentication parses and validates the JSON message and starts facet
 * verification, and the callbacks then query authenticator info and registrations.
 * filterAuthenticators and chooseAuthenticator narrow the authenticators to groups that the policy
 * allows and that have registrations. runNextAuthenticator then sends one ASM Authenticate request
 * per selected authenticator. notifyResult ends the operation by clearing the client's SDK state
 * and posting the outcome to the main thread; registration outputs are compared by position with
 * the info list, so their order must match.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.AuthenticatorSignAssertion;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.ChannelBinding;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.FinalChallengeParams;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.OperationHeader;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Policy;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Transaction;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.AuthenticationRequest;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.AuthenticationResponse;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Operation;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckContent;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.StringUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UafAuthenticationOp extends ClientHelper {

    /**
     * Sub-operations reached through this instance by ConnectCallback and
     * AuthenticationGetInfoCallback to query info and then registrations.
     */
    public GetInfoSubOp getInfoOp;

    public GetRegistrationsSubOp getRegistrationsOp;

    public UafAuthenticationOp() {
        this.getInfoOp = new GetInfoSubOp();
        this.getRegistrationsOp = new GetRegistrationsSubOp();
    }

    /**
     * Returns true only when every authenticator in list has at least one app registration. The
     * flattened registration outputs must have one entry per known authenticator, in the same
     * order, or the answer is false. For each authenticator, the first index whose info entry has
     * the same package name and AAID decides: with info [A, B, C] and outputs [r0, r1, r2],
     * checking B looks at r1.appRegs. An authenticator matching no index makes the result false,
     * and an empty list gives true.
     */
    private static Boolean allHaveRegistrations(AuthenticationState authState, List<AuthenticatorInfo> list) {

        List<GetRegistrationsOut> registrationsOutList = new ArrayList<>();
        for (Pair<String, List<GetRegistrationsOut>> pair : authState.registrations) {
            registrationsOutList.addAll(pair.second);
        }

        if (authState.info.responseData.authenticators.size() != registrationsOutList.size()) {
            return false;
        }

        for (AuthenticatorInfo authenticatorInfo : list) {
            boolean found = false;
            int index = 0;
            while (true) {
                if (index >= registrationsOutList.size()) {
                    break;
                }
                GetRegistrationsOut getRegistrationsOut = registrationsOutList.get(index);
                AuthenticatorInfo infoAtIndex = authState.info.responseData.authenticators.get(index);
                if (authenticatorInfo._packageName.equals(infoAtIndex._packageName)
                        && authenticatorInfo.aaid.equals(infoAtIndex.aaid)) {
                    // the first matching authenticator decides
                    found = getRegistrationsOut.responseData.appRegs.size() > 0;
                    break;
                }
                index++;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the UAF response as a one-element JSON array with the request's header, so
     * state.request must be set. fcParams is the JSON of the current policyData, UTF-8 encoded and
     * then base64url encoded without padding, the same encoding buildAuthenticateRequest sends as
     * finalChallenge. Assertions are copied in order from the collected ASM responses, skipping
     * null entries and stopping at the first non-zero status code: with statuses [0, 0, 2, 0] only
     * the first two become assertions.
     */
    static String buildResponseJson(AuthenticationState state) {
        Gson jsonMapper = new Gson();
        AuthenticationResponse response = new AuthenticationResponse();
        response.header = state.request.header;
        byte[] bytes = jsonMapper.toJson(state.policyData).getBytes(Charset.forName("UTF-8"));
        response.fcParams = Base64.encodeBase64URLSafeNoPaddingString(bytes);
        List<AuthenticatorSignAssertion> assertions = new ArrayList<>();
        List<AuthenticateOut> responses = state.authenticateResponses;
        if (responses != null) {
            for (AuthenticateOut authenticateOut : responses) {
                if (authenticateOut != null) {
                    if (authenticateOut.statusCode != 0) {
                        break;
                    }
                    AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
                    assertion.setAssertionScheme(authenticateOut.responseData.assertionScheme);
                    assertion.setAssertion(authenticateOut.responseData.assertion);
                    assertion.setExts(authenticateOut.exts);
                    assertions.add(assertion);
                }
            }
        }
        response.assertions = assertions;
        List responseList = new ArrayList();
        responseList.add(response);
        return jsonMapper.toJson(responseList);
    }

    /**
     * Throws FSException with error code 1 for the first failed check. The checks run in this
     * order: operation header, non-empty challenge, non-null policy, each non-null transaction,
     * challenge encoding and decoded length, then the accepted and disallowed policy criteria.
     */
    private void validateRequest(Context context, AuthenticationRequest authenticationRequest) throws FSException {
        ClientHelper.checkOperationPayload(context, authenticationRequest.header, Operation.OperationAuth);
        ValueCheckSpec[] specs = {new ValueCheckSpec(new CheckEmpty(authenticationRequest.challenge), 1, context.getResources().getString(R.string.FS_EMSG_01504)), new ValueCheckSpec(new CheckNull(authenticationRequest.policy), 1, context.getResources().getString(R.string.FS_EMSG_01507))};
        for (ValueCheckSpec valueCheckSpec : specs) {
            if (!valueCheckSpec.checker.check()) {
                throw new FSException("IllegalArgumentException", valueCheckSpec.errorMsg, valueCheckSpec.errorCode);
            }
        }
        List<Transaction> transactionList = authenticationRequest.transaction;
        if (transactionList != null && !transactionList.isEmpty()) {
            for (Transaction transaction : authenticationRequest.transaction) {
                if (transaction != null) {
                    // Each transaction needs a non-empty content type and content, and both
                    // CheckContent variants must pass; the messages embed the offending type or
                    // content.
                    for (ValueCheckSpec transactionSpec : new ValueCheckSpec[]{new ValueCheckSpec(new CheckEmpty(transaction.getContentType()), 1, context.getResources().getString(R.string.FS_EMSG_01510)), new ValueCheckSpec(new CheckEmpty(transaction.getContent()), 1, context.getResources().getString(R.string.FS_EMSG_01512)), new ValueCheckSpec(new CheckContent(transaction.getContentType(), transaction.getContent(), false), 1, context.getResources().getString(R.string.FS_EMSG_01511, transaction.getContentType())), new ValueCheckSpec(new CheckContent(transaction.getContentType(), transaction.getContent(), true), 1, context.getResources().getString(R.string.FS_EMSG_01513, transaction.getContent()))}) {
                        if (!transactionSpec.checker.check()) {
                            throw new FSException("IllegalArgumentException", transactionSpec.errorMsg, transactionSpec.errorCode);
                        }
                    }
                }
            }
        }
        if (!Base64.isEncodedURLSafeNoPadding(authenticationRequest.challenge)) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01519, authenticationRequest.challenge), 1);
        }
        // A decode failure is swallowed and leaves challengeBytes null, so the length check below
        // is what reports the problem.
        byte[] challengeBytes = null;
        try {
            challengeBytes = Base64.decodeBase64URLSafeNoPaddingString(authenticationRequest.challenge);
        } catch (Exception ex) {
        }
        // The decoded challenge must fall within the 8 to 64 bounds given to CheckLength.
        if (!new CheckLength(challengeBytes, 8, 64).check()) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01518, authenticationRequest.challenge), 1);
        }
        Policy policy = authenticationRequest.policy;
        // accepted must be a list of lists before the loops below iterate it.
        if (!ClientHelper.isListOfLists(policy.getAccepted())) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01508), 1);
        }
        for (List<MatchCriteria> list : policy.getAccepted()) {
            for (MatchCriteria acceptedMethod : list) {
                // Accepted criteria are validated with true and disallowed ones with false; the
                // disallowed list may be absent.
                ClientHelper.validatePolicyRequest(context, acceptedMethod, (Boolean) true);
            }
        }
        if (policy.getDisallowed() != null) {
            for (MatchCriteria disallowedMethod : policy.getDisallowed()) {
                ClientHelper.validatePolicyRequest(context, disallowedMethod, (Boolean) false);
            }
        }
    }

    /**
     * Turns the raw message into an AuthenticationRequest. A null message or one longer than 8000
     * characters fails with code 1, while malformed JSON or a null parse result fails with code
     * 1000.
     */
    private AuthenticationRequest parseRequest(Context context, String message) throws FSException {
        if (message == null) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01201), 1);
        }
        if (message.length() > 8000) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01202), 1);
        }
        Gson jsonMapper = new Gson();
        AuthenticationRequest authenticationRequest = null;
        try {
            authenticationRequest = jsonMapper.fromJson(message, AuthenticationRequest.class);
        } catch (JsonSyntaxException ex) {
        }
        BuildConfigUtils.isDebug();
        if (authenticationRequest != null) {
            return authenticationRequest;
        }
        throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_01204), 1000);
    }

    /**
     * True when the caller named a preferred AAID or a non-zero preferred user verification; this
     * changes which error codes chooseAuthenticator reports.
     */
    private static Boolean hasPreferredAuthenticator(AuthenticationState authenticationState) {
        FSParameter parameter = authenticationState.parameter;
        return Boolean.valueOf(parameter.preferredAAID != null || parameter.preferredUserVerification != 0);
    }

    /**
     * Converts state.groups into lists of AuthenticatorInfo for the chooser dialog, dropping
     * groups that end up empty.
     */
    private static List<List<AuthenticatorInfo>> toAuthenticatorGroups(AuthenticationState authenticationState) {
        List<List<AuthenticatorInfo>> authenticatorGroupingList = new ArrayList<>();
        for (List<AuthenticatorEntry> authenticatorEntryList : authenticationState.groups) {
            List<AuthenticatorInfo> authenticatorGroup = new ArrayList<>();
            for (AuthenticatorEntry authenticatorEntry : authenticatorEntryList) {
                authenticatorGroup.add(authenticatorEntry.authenticator);
            }
            if (authenticatorGroup.size() != 0) {
                authenticatorGroupingList.add(authenticatorGroup);
            }
        }

        return authenticatorGroupingList;
    }

    /**
     * Key IDs come from the match criteria attached to the authenticator at the current counter.
     * An absent or empty list yields null, so Gson omits keyIDs from the ASM request rather than
     * sending an empty array.
     */
    private static List<String> collectKeyIds(AuthenticationState authenticationState) {
        AuthenticatorEntry authenticatorEntry = authenticationState.selectedAuthenticators.get(authenticationState.counter);
        List<String> keyIDs = new ArrayList<>();
        MatchCriteria matchCriteria = authenticatorEntry.callback;
        if (matchCriteria != null && matchCriteria.getKeyIDs() != null && authenticatorEntry.callback.getKeyIDs().size() != 0) {
            Iterator<String> it = authenticatorEntry.callback.getKeyIDs().iterator();
            while (it.hasNext()) {
                keyIDs.add(it.next());
            }
        }
        if (keyIDs.size() == 0) {
            return null;
        }
        return keyIDs;
    }

    /**
     * Serialises an ASM Authenticate request, ASM version 1.0, for the authenticator at counter.
     * appID is the request header's AppID, and finalChallenge is the current policyData, encoded
     * as in buildResponseJson.
     */
    private String buildAuthenticateRequest(AuthenticationState authenticationState) {
        Gson jsonMapper = new Gson();
        AuthenticateIn authenticateIn = new AuthenticateIn();
        AuthenticatorInfo authenticatorInfo = authenticationState.selectedAuthenticators.get(authenticationState.counter).authenticator;
        authenticateIn.requestType = ASMRequestType.Authenticate.name();
        authenticateIn.asmVersion = new Version();
        authenticateIn.asmVersion.setMajor(1);
        authenticateIn.asmVersion.setMinor(0);
        if (authenticatorInfo != null) {
            authenticateIn.authenticatorIndex = authenticatorInfo.authenticatorIndex;
        }
        authenticateIn.args.appID = authenticationState.transactionId;
        authenticateIn.args.keyIDs = collectKeyIds(authenticationState);
        byte[] bytes = jsonMapper.toJson(authenticationState.policyData).getBytes(Charset.forName("UTF-8"));
        authenticateIn.args.finalChallenge = Base64.encodeBase64URLSafeNoPaddingString(bytes);
        authenticateIn.args.transaction = authenticationState.request.transaction;
        List<Extension> exts = new ArrayList<>();
        // Vendor authenticators get two extra extensions: the count from countFidoAuthenticators,
        // and this authenticator's position as set in reserved1 by assignAuthenticatorIndexes.
        // Each value is TLV-encoded and carried as a UTF-8 string.
        if (AuthenticationState.isFidoVendor(authenticatorInfo)) {
            exts.add(new Extension("com.zenlabex.fs.nec_authntr_count", new String(TLVUtils.convInt2Ext(authenticationState.countFidoAuthenticators()), Charset.forName("UTF-8")), false));
            exts.add(new Extension("com.zenlabex.fs.nec_authntr_index", new String(TLVUtils.convInt2Ext(authenticatorInfo.reserved1), Charset.forName("UTF-8")), false));
        }
        authenticateIn.exts = exts;
        return jsonMapper.toJson(authenticateIn);
    }

    /**
     * Narrows candidateGroups in two passes: first the groups that
     * AuthenticatorMatcher.needsChooser accepts for the caller's parameters, then the groups whose
     * authenticators all have registrations. With a preferred authenticator set, an empty first
     * pass ends with 1005 and an empty second pass with 1006; without one, both cases end with
     * 1004. If one group survives, or autoAuthntrFilter is set, the first group is selected
     * directly. Otherwise the user picks from a dialog and SelectAuthenticatorCallback continues.
     */
    private void chooseAuthenticator(Context context, AuthenticationState authenticationState) {
        List<List<AuthenticatorEntry>> subGroups = new ArrayList<>();
        for (int i = 0; i < authenticationState.candidateGroups.size(); i++) {
            List<AuthenticatorEntry> group = authenticationState.candidateGroups.get(i);
            List<AuthenticatorInfo> groupAuthenticators = AuthenticatorEntry.extractAuthenticators(group);
            if (AuthenticatorMatcher.needsChooser(authenticationState.parameter, groupAuthenticators)) {
                subGroups.add(group);
            }
        }
        boolean preferredAuthenticatorSpecified = hasPreferredAuthenticator(authenticationState).booleanValue();
        if (preferredAuthenticatorSpecified && subGroups.size() == 0) {
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), 1005, context.getResources().getString(R.string.FS_EMSG_01210));
            return;
        }
        List<List<AuthenticatorEntry>> filteredGroups = new ArrayList<>();
        for (int i2 = 0; i2 < subGroups.size(); i2++) {
            List<AuthenticatorEntry> testGroup = subGroups.get(i2);
            List<AuthenticatorInfo> groupAuthenticators2 = AuthenticatorEntry.extractAuthenticators(testGroup);
            if (allHaveRegistrations(authenticationState, groupAuthenticators2).booleanValue()) {
                filteredGroups.add(testGroup);
            }
        }
        if (filteredGroups.size() == 0) {
            int error = hasPreferredAuthenticator(authenticationState).booleanValue() ? 1006 : 1004;
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), error, context.getResources().getString(hasPreferredAuthenticator(authenticationState).booleanValue() ? R.string.FS_EMSG_01211 : R.string.FS_EMSG_01209));
            return;
        }
        // Reset before any authenticator runs, because runNextAuthenticator and collectKeyIds
        // index selectedAuthenticators with this counter.
        authenticationState.counter = 0;
        try {
            // A config load failure is only printed; selection goes on with the parameter values
            // as they are.
            ConfigLoader.load(context);
        } catch (FSException fe) {
            fe.printStackTrace();
        }
        // autoAuthntrFilter takes the first surviving group without asking the user.
        boolean filtered = authenticationState.parameter.autoAuthntrFilter;
        if (filtered || filteredGroups.size() == 1) {
            authenticationState.selectedAuthenticators = filteredGroups.get(0);


            assignAuthenticatorIndexes(context, authenticationState);
            return;
        }
        // The dialog path reads the groups from state, so they are stored before conversion.
        authenticationState.groups = filteredGroups;
        AuthenticatorMatcher authMatcher = new AuthenticatorMatcher();
        List<List<AuthenticatorInfo>> authenticatorGroups = toAuthenticatorGroups(authenticationState);
        // Reached only if every group converted to an empty list; this is reported as 1003.
        if (authenticatorGroups.size() == 0) {
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), 1003, context.getResources().getString(R.string.FS_EMSG_01208));

            return;
        }

        authMatcher.showChooserDialog(context, authenticatorGroups, new SelectAuthenticatorCallback(this, authenticationState, context));
    }

    /**
     * Lets the user pick a single authenticator among those with at least one app registration.
     * Registration outputs are flattened and paired by position with the info authenticators. If
     * the counts differ, the mismatch is only logged and nothing counts as registered, so the call
     * ends with 1004. Otherwise authenticator i qualifies when output i is non-null with non-empty
     * appRegs, and SingleAuthenticatorCallback receives the choice.
     */
    final void selectRegisteredAuthenticator(Context context, AuthenticationState authenticationState) {
        AuthenticatorMatcher authMatcher = new AuthenticatorMatcher();
        List<AuthenticatorInfo> registeredAuthenticators = new ArrayList<>();
        List<GetRegistrationsOut> registrationsOutList = new ArrayList<>();
        int index = 0;
        int registrationsCount = 0;
        for (Pair<String, List<GetRegistrationsOut>> pair : authenticationState.registrations) {
            registrationsCount += pair.second.size();
            registrationsOutList.addAll(pair.second);
        }
        if (authenticationState.info.responseData.authenticators.size() != registrationsCount) {
            Logger.i("traits.getInfoOut.responseData.authenticators.size() = "
                    + authenticationState.info.responseData.authenticators.size());
            Logger.i("getRegistrationsOutsSize = " + registrationsCount);
        } else {
            for (; registrationsOutList.size() > index; index++) {
                AuthenticatorInfo authenticatorInfo = authenticationState.info.responseData.authenticators.get(index);
                GetRegistrationsOut getRegistrationsOut = registrationsOutList.get(index);
                if (getRegistrationsOut != null && getRegistrationsOut.responseData != null
                        && getRegistrationsOut.responseData.appRegs.size() > 0) {
                    registeredAuthenticators.add(authenticatorInfo);
                }
            }
        }
        if (registeredAuthenticators.size() == 0) {
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), 1004, context.getResources().getString(R.string.FS_EMSG_01209));
            return;
        }
        authMatcher.showChooser(context, registeredAuthenticators, new SingleAuthenticatorCallback(this, authenticationState, context));
    }

    /**
     * Ends the operation: clears the client's SDK state, logs, and posts a
     * ClientCompletionRunnable to the main looper, so completion runs on the main thread whichever
     * thread reached here. When there is no response JSON, the message that buildScoreErrorMessage
     * builds from the collected ASM responses is appended to errorMsg.
     */
    final void notifyResult(Context context, AuthenticationState authenticationState, String response, int errorCode, String errorMsg) {
        authenticationState.client.setSdkState(0);
        if (errorCode == 0) {
            Logger.i("UafAuthenticationOp end message=" + response);
        } else {
            Logger.e("UafAuthenticationOp end errorCode=" + errorCode + " errorMsg=" + errorMsg);
        }
        if (response == null) {
            errorMsg = StringUtils.concat(errorMsg, buildScoreErrorMessage(context, authenticationState.authenticateResponses));
        }
        new Handler(Looper.getMainLooper()).post(new ClientCompletionRunnable(this, authenticationState, response, errorCode, errorMsg));
    }

    /**
     * Entry point: creates the AuthenticationState shared by the whole chain and validates the
     * message. It records the header's AppID as transactionId, registers the challenge with the
     * RandomString instance, shows a connecting dialog, and starts verifying the calling
     * activity's facet; ConnectCallback continues from there. FSException keeps its own error
     * code; any other exception becomes 99 after the dialog is closed if it is showing.
     */
    public final void startAuthentication(Context context, FSClientImpl client, String message, FSParameter parameter, FSCallback callback) {
        Logger.i("UafAuthenticationOp start message=" + message);
        Logger.d("============================================================");
        Logger.d("## UAF authentication request message ##");
        Logger.d(message);
        Logger.d("============================================================");
        AuthenticationState authenticationState = new AuthenticationState();
        authenticationState.client = client;
        authenticationState.parameter = parameter;
        authenticationState.callback = callback;
        ProgressDialog progress = null;
        int errCode;
        String errMsg;
        try {
            AuthenticationRequest request = parseRequest(context, message);
            String callerFacet = AuthenticatorMatcher.getFacetId(context, authenticationState.parameter.callingActivity);
                validateRequest(context, request);
                authenticationState.transactionId = request.header.getAppID();

                RandomString challengeChecker = RandomString.getInstance();
                challengeChecker.addRandom(request.challenge);

                String title = context.getResources().getString(R.string.FS_progress_dialog_connecting_message);
                progress = showProgressDialog(context, title);
                FacetVerifier.verifyFacet(context, callerFacet, authenticationState.transactionId, new ConnectCallback(this, progress, authenticationState, callerFacet, request, context));
                // On success this returns without notifying, since the rest of the flow is
                // asynchronous.
                return;
        } catch (FSException fe) {
            errCode = fe.errorCode;
            errMsg = fe.getMessage();
            notifyResult(context, authenticationState, null, errCode, errMsg);
            return;
        } catch (Exception inner) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            errCode = 99;
            errMsg = inner.getMessage();
            notifyResult(context, authenticationState, null, errCode, errMsg);
            return;
        }
    }

    /**
     * Builds candidate groups from the info authenticators, the flattened registrations and the
     * request policy; a missing policy passes null for both the accepted and disallowed lists. A
     * group survives only if AuthenticatorMatcher.selectByAsmVersion keeps every member for ASM
     * version 1.0: a group of three in which only two are kept is dropped. An empty result ends
     * with 1003; otherwise chooseAuthenticator continues.
     */
    final void filterAuthenticators(Context context, AuthenticationState authenticationState) {
        List<MatchCriteria> disallowedMethodList;
        List<List<MatchCriteria>> acceptedMethodListList;
        AuthenticationRequest authenticationRequest = authenticationState.request;
        if (authenticationRequest == null || authenticationRequest.policy == null) {
            disallowedMethodList = null;
            acceptedMethodListList = null;
        } else {
            acceptedMethodListList = authenticationRequest.policy.getAccepted();
            disallowedMethodList = authenticationRequest.policy.getDisallowed();
        }
        List authenticatorGroups = new ArrayList<>();
        List<GetRegistrationsOut> passedOut = new ArrayList<>();
        for (Pair<String, List<GetRegistrationsOut>> pair : authenticationState.registrations) {
            passedOut.addAll(pair.second);
        }

        authenticatorGroups.addAll(AuthenticatorMatcher.buildCombinationsExcluding(authenticationState.info.responseData.authenticators, passedOut, acceptedMethodListList, disallowedMethodList));
        Version version = new Version();
        version.setMajor(1);
        version.setMinor(0);
        List<List<AuthenticatorEntry>> entryListList = new ArrayList<>();
        for (List<AuthenticatorEntry> group : (List<List<AuthenticatorEntry>>) authenticatorGroups) {
            List<AuthenticatorInfo> authenticatorInfoList = AuthenticatorEntry.extractAuthenticators(group);
            List<AuthenticatorInfo> filteredList = AuthenticatorMatcher.selectByAsmVersion(authenticatorInfoList, version);
            if (authenticatorInfoList.size() == filteredList.size()) {
                entryListList.add(group);
            }
        }
        authenticationState.candidateGroups = entryListList;
        if (entryListList.size() == 0) {
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), 1003, context.getResources().getString(R.string.FS_EMSG_01208));
            return;
        }
        chooseAuthenticator(context, authenticationState);
    }

    /**
     * Numbers the vendor authenticators of the selected group in list order through reserved1 and
     * leaves the others alone: for [vendor, other, vendor] the values are 0, unchanged, 1. These
     * numbers feed the index extension in buildAuthenticateRequest. The response list is then
     * reset and the first authenticator is run.
     */
    final void assignAuthenticatorIndexes(Context context, AuthenticationState authenticationState) {
        int defaultIndex = 0;

        Iterator iterator = authenticationState.selectedAuthenticators.iterator();
        while (iterator.hasNext()) {
            AuthenticatorEntry authenticatorEntry = (AuthenticatorEntry) iterator.next();
            if (AuthenticationState.isFidoVendor(authenticatorEntry.authenticator)) {
                authenticatorEntry.authenticator.reserved1 = defaultIndex;
                defaultIndex++;
            }
        }
        authenticationState.authenticateResponses = new ArrayList<>();
        runNextAuthenticator(context, authenticationState);
    }

    /**
     * Runs the selected authenticator at counter, or finishes with code 0 and the built response
     * once counter reaches the group size. Each run builds fresh final challenge parameters from
     * the AppID, server challenge and facet ID, using empty strings for nulls, plus channel
     * binding values from the caller's parameters. These go into policyData, so the ASM
     * finalChallenge and the response's fcParams encode the same object. The request goes to the
     * authenticator's package with AuthenticateResponseCallback; an exception ends the operation
     * with 99 and the response built so far.
     */
    final void runNextAuthenticator(Context context, AuthenticationState authenticationState) {
        if (authenticationState.counter.intValue() >= authenticationState.selectedAuthenticators.size()) {
            notifyResult(context, authenticationState, buildResponseJson(authenticationState), 0, null);
        } else {
            FinalChallengeParams finalChallengeParams = new FinalChallengeParams();
            finalChallengeParams.setAppID(authenticationState.transactionId == null ? "" : authenticationState.transactionId);
            finalChallengeParams.setServerChallenge(authenticationState.request.challenge == null ? "" : authenticationState.request.challenge);
            finalChallengeParams.setFacetID(authenticationState.appId == null ? "" : authenticationState.appId);
            finalChallengeParams.setChannelBinding(new ChannelBinding());
            finalChallengeParams.getChannelBinding().serverEndPoint = authenticationState.parameter.ChannelBinding_serverEndPoint;
            finalChallengeParams.getChannelBinding().tlsServerCertificate = authenticationState.parameter.ChannelBinding_tlsServerCertificate;
            finalChallengeParams.getChannelBinding().tlsUnique = authenticationState.parameter.ChannelBinding_tlsUnique;
            finalChallengeParams.getChannelBinding().cidPubkey = authenticationState.parameter.ChannelBinding_cid_pubkey;
            authenticationState.policyData = finalChallengeParams;
            try {
                String msg = buildAuthenticateRequest(authenticationState);
                String packageName = authenticationState.selectedAuthenticators.get(authenticationState.counter).authenticator._packageName;
                dispatchToAdapter(context, msg, authenticationState.parameter, packageName, new AuthenticateResponseCallback(this, context, authenticationState));
            } catch (Exception ex) {
                notifyResult(context, authenticationState, buildResponseJson(authenticationState), 99, ex.getMessage());
            }
        }
    }
}
