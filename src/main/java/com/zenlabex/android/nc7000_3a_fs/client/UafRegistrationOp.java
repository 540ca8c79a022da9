/*
 * Drives a UAF registration request from the raw JSON message to the caller's callback. start
 * parses and validates the request, then hands off to facet verification. The flow then continues
 * through RegistrationStartCallback, RegistrationGetInfoCallback and AuthenticatorListCallback,
 * which call back into selectAuthenticators, sendRegisterRequest, buildResponse and notifyResult
 * here. One ClientSession per run carries the state between these asynchronous steps: request,
 * transaction ID, candidate groups, chosen candidates, completedCount, register results and final
 * challenge. Results are reported through notifyResult, which resets the SDK state and posts the
 * outcome to the main thread.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.ChannelBinding;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.FinalChallengeParams;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Policy;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegAssertion;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.DeviceInfo;
import com.zenlabex.android.nc7000_3a_fs.common.DeviceInfoBuilder;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Operation;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegistrationRequest;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RegistrationResponse;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.FinalChallengeParamsUtil;
import com.zenlabex.android.nc7000_3a_fs.utils.StringUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * UAF Registration flow UAF FIDO Client
 */
public final class UafRegistrationOp extends ClientHelper {

    /**
     * ASM client
     */
    public GetInfoSubOp asmClient = new GetInfoSubOp();

    /**
     * Authenticator Discoverer
     */
    public GetRegistrationsSubOp authenticatorDiscoverer
            = new GetRegistrationsSubOp();

    /**
     * Config
     */
    private FSConfig config;

    /**
     * execute UAF Registration flow
     *
     * @param context      context
     * @param cllientIF    client interface
     * @param message      input registration message JSON
     * @param fidoParam    parameters
     * @param fcallback    callback
     */
    public final void start(final Context context,
                            final FSClientImpl cllientIF,
                            final String message,
                            final FSParameter fidoParam,
                            final FSCallback fcallback) {

        // The whole incoming message is logged before any validation, so rejected requests are
        // logged too.
        Logger.i("UafRegistrationOp start message=" + message);
        Logger.d("============================================================"); //$NON-NLS-1$
        Logger.d("## UAF registration request message ##"); //$NON-NLS-1$
        Logger.d(message);
        Logger.d("============================================================"); //$NON-NLS-1$
        // Load Config Data
        try {
            // A config load failure is only printed; the config field then keeps whatever value it
            // already held.
            config = ConfigLoader.load(context);
        } catch (FSException e1) {
            e1.printStackTrace();
        }

        // One session per call carries the client, parameters and callback through every later
        // step.
        ClientSession session = new ClientSession();
        session.client = cllientIF;
        session.parameter = fidoParam;
        session.callback = fcallback;
        ProgressDialog dialog = null;
        try {

            // parse
            RegistrationRequest inputRegReq
                    = parseRequest(context, message);
            
            // The facet ID comes from the calling activity in the parameters; it is passed to
            // facet verification and later stored as state.username.
            String facetId = AuthenticatorMatcher.getFacetId(context, session.parameter.callingActivity);

                // verify SDK Request content
                validateRequest(context, inputRegReq);
                // The header's appID becomes state.transactionId, which is used for facet
                // verification and as the app ID in each register request.
                session.transactionId = inputRegReq.header.getAppID();

                // The challenge is handed to RandomString only after validation has succeeded.
                RandomString.getInstance().addRandom(inputRegReq.challenge);

                // show progress
                Resources resoure = context.getResources();
                String message2 = resoure.getString(R.string.FS_progress_dialog_connecting_message);
                // From here on a dialog may be showing, which is why the generic exception handler
                // below dismisses it; on the normal path RegistrationStartCallback closes it.
                dialog = ClientHelper.showProgressDialog(context, message2);

                // call Facet Verify
                final ProgressDialog progressDialog = dialog;
                FacetVerifier.verifyFacet(context, facetId, session.transactionId,
                        new RegistrationStartCallback(this, progressDialog, session,
                                facetId, inputRegReq, context));
                // Returns without notifying; the result is reported from the callback chain.
                return;
        } catch (FSException e) {
            // Parsing and validation failures carry their own code (1 or 1000) and message; no
            // response JSON is built.
            int errorCode = e.errorCode;
            String errorMsg = e.getMessage();
            notifyResult(context, session, null, errorCode, errorMsg);
            return;
        } catch (Exception e) {
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
            // Any other exception is reported as code 99 with its message.
            int errorCode = 99;
            String errorMsg = e.getMessage();
            notifyResult(context, session, null, errorCode, errorMsg);
            return;
        }
    }

    /**
     * select the authenticators to register
     *
     * @param context context
     * @param state    session
     */
    final void selectAuthenticators(final Context context, final ClientSession state) {
        // check candidates
        List<List<AuthenticatorEntry>> candidates
                = new ArrayList<List<AuthenticatorEntry>>();
        // Keeps only the candidate groups that needsChooser accepts for the parameters and the
        // group's authenticators, in their order from state.candidateGroups.
        for (int i = 0; i
                < state.candidateGroups.size(); i++) {
            List<AuthenticatorEntry> combination
                    = state.candidateGroups.get(i);
            List<AuthenticatorInfo> authenticatorInfos
                    = AuthenticatorEntry.extractAuthenticators(combination);
            if (AuthenticatorMatcher.needsChooser(state.parameter, authenticatorInfos)) {
                // choice button display 
                candidates.add(combination);
            }
        }
        // a preferred AAID or user verification was requested but no candidate matched
        if ((state.parameter.preferredAAID != null
                || state.parameter.preferredUserVerification != 0) && candidates.size() == 0) {
            //Error. The specified setting item cannot match certified authenticator.
            String errorMsg = context.getString(R.string.FS_EMSG_01210);
            // Code 1005 is used only when a preferred AAID or user verification was requested;
            // with neither set, an empty list goes on to the chooser branch below.
            String response = buildResponse(context, state, 1005);
            notifyResult(context, state, response, 1005, errorMsg);
            return;
        }
        // Reset before any register request is sent, since sendRegisterRequest dispatches the
        // entry at index completedCount.
        state.completedCount = 0;
        try {
            ConfigLoader.load(context);
        } catch (FSException e) {
            e.printStackTrace();
        }
        // The chooser is shown unless exactly one candidate remains or automatic filtering is on
        // with candidates left; otherwise the first combination is taken directly.
        if ((!state.parameter.autoAuthntrFilter || candidates.size() == 0) && candidates.size() != 1) {
            // Authenticator select dialog
            state.combinations = candidates;
            // extract plain candidate list
            List<List<AuthenticatorInfo>> groups
                    = extractAuthenticatorGroups(state);
            // With zero candidates the chooser branch is still taken because the size is not 1, so
            // groups is empty and the flow ends here with 1003; combinations with no entries are
            // also left out of groups.
            if (groups.size() == 0) {
                String errorMsg = context.getString(R.string.FS_EMSG_01208);
                String message = buildResponse(context, state, 1003);
                notifyResult(context, state, message,
                        1003, errorMsg);
                return;
            }
            // display select dialog
            new AuthenticatorMatcher().showChooserDialog(context, groups,
                    new PolicyChoiceCallback(this, state, context));
        } else {
            
            // Reached with exactly one candidate, or with several when autoAuthntrFilter is on;
            // for example three candidates with the filter on take the first combination without
            // any chooser.
            state.candidates = candidates.get(0);
            // In a debug build running unit tests the confirmation dialog is skipped and the first
            // register request is sent at once; otherwise the dialog gets a RegisterCallback bound
            // to this session.
            if (BuildConfigUtils.isDebug() && Common.isRunningUT()) {
                state.registerResults = new ArrayList<RegisterOut>();
                sendRegisterRequest(context, state);
            } else {
                // Authenticator select msg display
                new ConfirmDialog().show(context,
                        AuthenticatorEntry.extractAuthenticators(state.candidates),
                        new RegisterCallback(this, state, context));
            }
        }
    }

    /**
     * parse registration request
     *
     * @param context context
     * @param message message
     * @return registration request
     */
    private RegistrationRequest parseRequest(Context context, String message) throws FSException {
        RegistrationRequest retval;

        // Checks run in order and the first failure throws: empty input and input over 32000
        // characters give code 1, unparsable JSON and a missing header give code 1000.
        if (message == null || message.length() == 0) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01201),
                    1);
        }

        if (message.length() > 32000) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01202),
                    1);
        }

        Gson mapper = new Gson();

        BuildConfigUtils.isDebug();
        try {
            retval = mapper.fromJson(message, RegistrationRequest.class);
        } catch (JsonSyntaxException e) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01203),
                    1000);
        }
        BuildConfigUtils.isDebug();
        if (retval.header == null) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01204),
                    1000);
        }
        return retval;
    }

    /**
     * validate registration request
     *
     * @param context      context
     * @param request      registration request
     */
    private void validateRequest(Context context, RegistrationRequest request) throws FSException {

        // Header check
        checkOperationPayload(context, request.header, Operation.OperationReg);

        // parameters check
        ValueCheckSpec[] specList = {
                new ValueCheckSpec(new CheckEmpty(request.challenge), 1,
                        context.getString(R.string.FS_EMSG_01504)),
                new ValueCheckSpec(new CheckEmpty(request.username), 1,
                        context.getString(R.string.FS_EMSG_01505)),
                new ValueCheckSpec(new CheckLength(request.username, 1, 128), 1,
                        context.getString(R.string.FS_EMSG_01506)),
                new ValueCheckSpec(new CheckNull(request.policy), 1,
                        context.getString(R.string.FS_EMSG_01507)),
        };
        // The specs are checked in array order, so an empty username reports FS_EMSG_01505 before
        // the length check runs; every spec here carries code 1.
        for (int i = 0; i < specList.length; i++) {
            ValueCheckSpec spec = specList[i];
            if (!spec.checker.check()) {
                throw new FSException("IllegalArgumentException",
                        spec.errorMsg, spec.errorCode);
            }
        }
        // The challenge must be URL-safe Base64 without padding and decode to a byte array within
        // the CheckLength bounds 8 and 64; for example a 43-character challenge decodes to 32
        // bytes.
        if (!Base64.isEncodedURLSafeNoPadding(request.challenge)) {
            //challenge message
            throw new FSException(
                    "IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01519, request.challenge),
                    1);
        }
        byte[] decodedChallenge = null;
        try {
            // A decoding failure reports the same FS_EMSG_01518 message as a decoded length out of
            // range.
            decodedChallenge = Base64.decodeBase64URLSafeNoPaddingString(request.challenge);
        } catch (Exception e) {
            //challenge message
            throw new FSException(
                    "IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01518, request.challenge),
                    1);
        }

        if (!new CheckLength(decodedChallenge, 8, 64).check()) {
            //challenge message
            throw new FSException(
                    "IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01518, request.challenge),
                    1);
        }

        // Policy check
        if (request.policy.getAccepted() == null
                || request.policy.getAccepted().size() == 0) {
            // An accepted list that is null or empty fails with FS_EMSG_01508, as does one that
            // isListOfLists rejects.
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01508),
                    1);
        }
        Policy policy = request.policy;
        if (!isListOfLists(policy.getAccepted())) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_01508),
                    1);
        }

        // Each criteria entry in each accepted group is checked with the flag true and each
        // disallowed entry with false; a null disallowed list is allowed and skipped.
        for (List<MatchCriteria> matchCriteriaList : policy.getAccepted()) {
            for (MatchCriteria matchCriteria : matchCriteriaList) {
                validatePolicyRequest(context, matchCriteria, true);
            }
        }
        if (null != policy.getDisallowed()) {
            for (MatchCriteria matchCriteria : policy.getDisallowed()) {
                validatePolicyRequest(context, matchCriteria, false);
            }
        }
    }

    /**
     * send register request
     *
     * @param context context
     * @param state    session
     */
    final void sendRegisterRequest(final Context context, final ClientSession state) {

        // Each call dispatches only the entry at index completedCount; once completedCount reaches
        // candidates.size(), or there are no candidates, the success response is built from
        // registerResults and reported with code 0.
        if (state.candidates == null
                || state.completedCount >= state.candidates.size()) {
            // all candidates processed: build the success response
            String response = buildResponse(context, state, 0);
            notifyResult(context, state,
                    response, 0, null);
            return;
        }
        // create final challenge
        FinalChallengeParams finalChallenge = new FinalChallengeParams();
        // Null session values become empty strings so the final challenge always has all three
        // fields; the facet ID comes from state.username, which RegistrationStartCallback set to
        // the facet ID.
        finalChallenge.setAppID(state.transactionId != null ? state.transactionId : "");
        finalChallenge.setServerChallenge(state.registrationRequest != null
                && state.registrationRequest.challenge != null ? state.registrationRequest.challenge : "");
        finalChallenge.setFacetID(state.username != null ? state.username : "");
        // Channel binding values are copied from the parameters as given; without parameters the
        // binding keeps its freshly constructed values.
        ChannelBinding binding = new ChannelBinding();
        if (null != state.parameter) {
            String serverEndPoint = state.parameter.ChannelBinding_serverEndPoint;
            String tlsServerCertificate = state.parameter.ChannelBinding_tlsServerCertificate;
            String tlsUnique = state.parameter.ChannelBinding_tlsUnique;
            String cidPubkey = state.parameter.ChannelBinding_cid_pubkey;
            binding.serverEndPoint = serverEndPoint;
            binding.tlsServerCertificate = tlsServerCertificate;
            binding.tlsUnique = tlsUnique;
            binding.cidPubkey = cidPubkey;
        }
        finalChallenge.setChannelBinding(binding);
        // Kept in state.policy so buildResponse puts the same final challenge into fcParams that
        // the authenticator received.
        state.policy = finalChallenge;
        {
            try {
                RegisterIn registerInput = new RegisterIn();
                // state.candidates is non-null here because of the early return; the entry at
                // completedCount supplies the authenticator index, attestation types and package
                // name.
                AuthenticatorInfo authenticatorInfo
                        = state.candidates == null ? null
                        : state.candidates.get(state.completedCount).authenticator;

                registerInput.requestType = ASMRequestType.Register.toString();
                registerInput.asmVersion
                        = new Version(1, 0);
                registerInput.authenticatorIndex
                        = authenticatorInfo == null ? null
                        : authenticatorInfo.authenticatorIndex;

                // set additional params (username, appid, finchal, attestationType)
                if(state.registrationRequest == null) {
                    registerInput.exts = null;
                    registerInput.args.username = null;
                } else {
                    registerInput.exts = null;
                    registerInput.args.username = state.registrationRequest.username;
                }
                registerInput.args.appID = state.transactionId;
                registerInput.args.finalChallenge
                        = FinalChallengeParamsUtil.buildFinalChallenge(state.policy);
                // The first attestation type the authenticator lists is used; with an empty list
                // TAG_ATTESTATION_BASIC_FULL is the fallback.
                registerInput.args.attestationType
                        = authenticatorInfo == null ? TagsEnum.TAG_ATTESTATION_BASIC_FULL.id
                        : authenticatorInfo.attestationTypes.size() > 0 ? authenticatorInfo.attestationTypes.get(0)
                        : TagsEnum.TAG_ATTESTATION_BASIC_FULL.id;

                Gson mapper = new Gson();
                String registerInputString = mapper.toJson(registerInput, RegisterIn.class);
                String packageName = state.candidates.get(state.completedCount).authenticator._packageName;
                // The request JSON goes to the adapter named by the authenticator's package, and a
                // RegisterResponseHandler bound to this session receives the answer.
                dispatchToAdapter(context, registerInputString,
                        state.parameter, packageName,
                        new RegisterResponseHandler(this, context, state));
                return;

            } catch (Exception e) {
                // Any exception while building or dispatching ends the flow with code 99, still
                // with a response built from the request header.
                String response = buildResponse(context, state, 99);
                notifyResult(context, state,
                        response, 99, e.getMessage());
                return;
            }
        }
    }

    /**
     * build response
     *
     * @param context        context
     * @param state           session
     * @param errorCode       error code
     * @return UAF Registration response JSON
     */
    final String buildResponse(final Context context,
                               final ClientSession state,
                               final int errorCode) {
        // Config is reloaded on each call; if loading fails the earlier config is used, and a null
        // config turns device info off.
        try {
            config = ConfigLoader.load(context);
        } catch (FSException e) {
            e.printStackTrace();
        }

        RegistrationResponse regResponse = new RegistrationResponse();
        // The header is copied from the request whenever one was parsed, for error responses as
        // well as success.
        if (state.registrationRequest != null) {
            regResponse.header = state.registrationRequest.header;
        } else {
            regResponse.header = null;
        }

        // Success
        if (errorCode == 0) {
            // Only a success response gets fcParams and assertions; for a non-zero code the
            // response holds just the header.
            regResponse.fcParams
                    = FinalChallengeParamsUtil.buildFinalChallenge(state.policy);
            // verify
            List<RegAssertion> regAssertions = new ArrayList<RegAssertion>();
            // Null results are skipped, but the first result with a non-zero statusCode stops the
            // loop, so it and every later result are left out of the assertions.
            if (state.registerResults != null) {
                for (int i = 0; i < state.registerResults.size(); i++) {
                    RegisterOut resresp = state.registerResults.get(i);
                    if (resresp == null) {
                        continue;
                    }
                    // The authenticator is looked up in the chosen combination by the same index
                    // i as the register result.
                    AuthenticatorInfo authenticatorInfo
                            = state.candidates == null || i >= state.candidates.size() ? null
                            : state.candidates.get(i).authenticator;
                    if (resresp.statusCode != 0) {
                        break;
                    }
                    RegAssertion regAssertion = new RegAssertion();
                    if(resresp.responseData != null) {
                        regAssertion.setAssertionScheme(resresp.responseData.assertionScheme);
                        regAssertion.setAssertion(resresp.responseData.assertion);
                    }
                    regAssertion.setTcDisplayPngCharacteristics(
                            authenticatorInfo == null ? null : authenticatorInfo.tcDisplayPNGCharacteristics);
                    regAssertion.setExts(resresp.exts);
                    // When device info collection is configured, each assertion gets an extension
                    // whose data is a JSON object with the DeviceInfo JSON in its device field,
                    // encoded as URL-safe Base64 without padding.
                    if (config != null && config.mStatistics.mCollectDeviceInfo) {
                        DeviceInfo deviceInfo = new DeviceInfo(context);
                        DeviceInfoBuilder deviceInfoParent = new DeviceInfoBuilder();
                        Gson mapper = new Gson();
                        deviceInfoParent.device = mapper.toJson(deviceInfo);
                        String json = mapper.toJson(deviceInfoParent);
                        String extData = Base64.encodeBase64URLSafeNoPaddingString(json.getBytes());
                        // Original extension informattion adds the device information. 
						// (not encrypted) 
                        Extension ext = new Extension("com.zenlabex.fs.device_info", extData, false);
                        regAssertion.addExt(ext);
                    }
                    regAssertions.add(regAssertion);
                }
            }
            regResponse.assertions = regAssertions;
        }
        List<RegistrationResponse> registrationResponses = new ArrayList<RegistrationResponse>();
        Gson mapper = new Gson();
        registrationResponses.add(regResponse);
        // The single response is wrapped in a list, so the JSON is an array of one element.
        String responseJSON = mapper.toJson(registrationResponses, ArrayList.class);
        return responseJSON;
    }

    /**
     * extract actual authenticator groups
     *
     * @param state session
     * @return list of authentircators
     */
    private static List<List<AuthenticatorInfo>> extractAuthenticatorGroups(
            ClientSession state) {
        // Turns each combination in state.combinations into its list of AuthenticatorInfo in the
        // same order; a combination with no entries adds nothing.
        List<List<AuthenticatorInfo>> retval = new ArrayList<List<AuthenticatorInfo>>();
        for (List<AuthenticatorEntry> combination : state.combinations) {
            List<AuthenticatorInfo> authenticatorInfos = new ArrayList<AuthenticatorInfo>();
            for (AuthenticatorEntry authenticatorEntry : combination) {
                authenticatorInfos.add(authenticatorEntry.authenticator);
            }
            if (authenticatorInfos.size() == 0) {
                continue;
            }
            retval.add(authenticatorInfos);
        }
        return retval;
    }

    /**
     * Identify AuthenticatorInfos considering AppID for GetRegistrationsOut.
     */
    final AuthenticatorPairList matchAuthenticators(
            List<AuthenticatorInfo> getInfoAuthenticators,
            List<Pair<String, List<GetRegistrationsOut>>> getRegistrationsResults) {
        // Returns an empty list when either input is null.
        final AuthenticatorPairList results = new AuthenticatorPairList(this);
        if (getInfoAuthenticators == null || getRegistrationsResults == null) {
            return results;
        }
        for (Pair<String, List<GetRegistrationsOut>> getRegistrationsOuts : getRegistrationsResults) {
            List<AuthenticatorInfo> authenticators = new ArrayList<AuthenticatorInfo>();
            for (AuthenticatorInfo infoEntry : getInfoAuthenticators) {
                // A getInfo authenticator matches a registrations result when both package names
                // are null or both are equal; exactly one null never matches.
                if (infoEntry._packageName == null
                        && getRegistrationsOuts.first == null) {
                    authenticators.add(infoEntry);
                } else if (infoEntry._packageName == null
                        || getRegistrationsOuts.first == null) {
                } else if (infoEntry._packageName
                        .equals(getRegistrationsOuts.first)) {
                    authenticators.add(infoEntry);
                }
            }
            // same number of elements
            if (authenticators.size() != getRegistrationsOuts.second.size()) {
                // A result is dropped unless it has as many registration entries as matched
                // authenticators; for example package A with two authenticators and two outputs is
                // kept, while package B with one authenticator and no outputs is skipped.
                continue;
            }
            Pair<List<AuthenticatorInfo>, List<GetRegistrationsOut>> pair
                    = new Pair<List<AuthenticatorInfo>, List<GetRegistrationsOut>>(
                    authenticators, getRegistrationsOuts.second);
            results.add(pair);
        }
        return results;
    }

    /**
     * notify client
     *
     * @param context  context
     * @param state    session
     * @param message  result message
     * @param result   result
     * @param errorMsg error message (or null)
     */
    final void notifyResult(final Context context,
                            final ClientSession state,
                            final String message,
                            final int result, final String errorMsg) {
        // The SDK state is reset to 0 before reporting, whatever the result.
        if (null != state.client) {
            state.client.setSdkState(0);
        }
        if (result == 0) {
            Logger.i("UafRegistrationOp end message=" + message);
        } else {
            Logger.e("UafRegistrationOp end errorCode=" + result
                    + " errorMsg=" + errorMsg);
        }
        String message2 = errorMsg;
        // When no response JSON is given, the error message is extended with text
        // buildScoreErrorMessage derives from the register results.
        if (null == message) {
            message2 = StringUtils.concat(message2,
                    buildScoreErrorMessage(context, state.registerResults));
        }
        final String message3 = message;
        // Posting to the main looper makes the caller's callback run on the main thread, whichever
        // thread reached this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CallbackNotifier(this, state, message3, result, message2));
    }
}
