/*
 * Static helpers for the client layer: a spinner dialog, a localized score error message, request
 * validation and forwarding of an operation to ASMAdapter. The two validators check an operation
 * header and a MatchCriteria policy entry in a fixed order and throw an FSException with a
 * localized message at the first failing rule. checkOperationPayload routes its checked
 * FSException through sneakyThrow so it escapes without a throws clause. Every message is read
 * from the Context's string resources, so callers must pass a usable Context.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.OperationHeader;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.AlgAndEncodingEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Operation;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckBitChoice;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckChoice;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;


import java.util.List;
import java.util.Locale;

abstract class ClientHelper {

    /**
     * Returns null, and shows nothing, when the context is not an Activity, when called off the
     * main thread, or when the Activity is finishing, so callers must handle null. A shown dialog
     * stays up until the caller dismisses it, and touches outside it do not close it.
     */
    static ProgressDialog showProgressDialog(Context context, String msg) {
        if (!(context instanceof Activity)) {
            return null;
        }
        if (!Common.isMainThread()) {
            return null;
        }
        if (((Activity)context).isFinishing()) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Returns null for a null list or when no response carries the score_info extension. Every
     * response is scanned, so a later match overwrites an earlier one, and the extension's data is
     * formatted into the localized template.
     */
    static String buildScoreErrorMessage(Context context, List<? extends ASMResponse> asmResponses) {

        // the message of the last response carrying score info wins
        String errorMsg = null;
        if (asmResponses == null) {
            return errorMsg;
        }

        for (ASMResponse aAsmResponse : asmResponses) {
            Extension exts = ASMRequest.findExt(aAsmResponse.exts, "com.zenlabex.fs.score_info");
            if (exts != null) {
                errorMsg = String.format(Locale.getDefault(), context.getResources().getString(R.string.FS_matchscore_error_msg), exts.getData());
            }
        }
        return errorMsg;
    }

    /**
     * Checks run in order and stop at the first failure: header present, protocol version exactly
     * 1.0, op name equal to the expected operation, appID length within 0..512, then serverData
     * within 1..1536 only when present.
     */
    protected static void checkOperationPayload(final Context context, final OperationHeader operationPayload, final Operation operation) {
        try {
            if (operationPayload == null) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01500), 1);
            }
            if (!new Version(1, 0).equals(operationPayload.getUpv())) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01501), 1);
            }
            if (!operation.name.equals(operationPayload.getOp())) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01502, operationPayload.getOp()), 1);
            }
            if (!new CheckLength(operationPayload.getAppID(), 0, 512).check()) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01503), 1);
            }
            if (operationPayload.getServerData() != null && !new CheckLength(operationPayload.getServerData(), 1, 1536).check()) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01509), 1);
            }
        } catch (Throwable thrown) {
            // Any throwable, including the checked FSException above or a NullPointerException
            // from a null operation, is rethrown unchanged; the throw keyword is there only to
            // satisfy the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Validates a MatchCriteria policy entry.
     */
    protected static void validatePolicyRequest(final Context context, MatchCriteria aMatchCriteria, Boolean checkAaidTogetherForBio) throws FSException {
        if (aMatchCriteria == null) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01607), 1);
        }

        // Absent fields count as 0, so both the bit checks and the AAID exclusion rule below treat
        // a missing value the same as an explicit zero.
        final Long userVerification = (aMatchCriteria.getUserVerification() == null ? 0 : aMatchCriteria.getUserVerification());
        final Short keyProtection = (aMatchCriteria.getKeyProtection() == null ? 0 : aMatchCriteria.getKeyProtection());
        final Short matcherProtection = (aMatchCriteria.getMatcherProtection() == null ? 0 : aMatchCriteria.getMatcherProtection());
        final Long attachmentHint = (aMatchCriteria.getAttachmentHint() == null ? 0 : aMatchCriteria.getAttachmentHint());
        final Short tcDisplay = (aMatchCriteria.getTcDisplay() == null ? 0 : aMatchCriteria.getTcDisplay());
        // Each spec pairs a CheckBitChoice bound by its field's mask with error code 1 and a
        // message that embeds the offending value.
        final ValueCheckSpec[] checks = new ValueCheckSpec[] {
            new ValueCheckSpec(new CheckBitChoice(userVerification, 2047, -1, true),
                1,
                context.getString(R.string.FS_EMSG_01600, userVerification)),
            new ValueCheckSpec(new CheckBitChoice(keyProtection, 31, -1, true),
                1,
                context.getString(R.string.FS_EMSG_01601, keyProtection)),
            new ValueCheckSpec(new CheckBitChoice(matcherProtection, 7, -1, true),
                1,
                context.getString(R.string.FS_EMSG_01602, matcherProtection)),
            new ValueCheckSpec(new CheckBitChoice(attachmentHint, 511, -1, true),
                1,
                context.getString(R.string.FS_EMSG_01603, attachmentHint)),
            new ValueCheckSpec(new CheckBitChoice(tcDisplay, 31, -1, true),
                1,
                context.getString(R.string.FS_EMSG_01604, tcDisplay)),
        };
        // Specs run in array order, so a bad userVerification is reported before a bad
        // keyProtection.
        for (ValueCheckSpec spec : checks) {
            if (!spec.checker.check()) {
                throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
            }
        }

        // A null list is skipped and an empty list passes; each entry must equal one of the six
        // listed algorithm ids, otherwise the message names that entry.
        if (aMatchCriteria.getAuthenticationAlgorithms() != null) {
            for (Short aAlg : aMatchCriteria.getAuthenticationAlgorithms()) {
                CheckChoice check = new CheckChoice(aAlg,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW.id,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER.id,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW.id,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER.id,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW.id,
                    AlgAndEncodingEnum.UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER.id);
                if (!check.check()) {
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01605, aAlg), 1);
                }
            }
        }
        // Only the basic-full and basic-surrogate attestation tags are accepted, and null or empty
        // lists pass.
        if (aMatchCriteria.getAttestationTypes() != null) {
            for (Short aAttType : aMatchCriteria.getAttestationTypes()) {
                CheckChoice check = new CheckChoice(aAttType,
                    TagsEnum.TAG_ATTESTATION_BASIC_FULL.id,
                    TagsEnum.TAG_ATTESTATION_BASIC_SURROGATE.id);
                if (!check.check()) {
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01606, aAttType), 1);
                }
            }
        }

        // Any extension flagged failIfUnknown is rejected whatever its id.
        if (aMatchCriteria.getExts() != null) {
            for (Extension aExtension : aMatchCriteria.getExts()) {
                if (aExtension.isFailIfUnknown()) {
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01609), 1);
                }
            }
        }

        // The flag is unboxed, so it must not be null. Without an AAID, both the algorithms and
        // the assertion schemes must be non-empty: algorithms [x] with no schemes throws 01607.
        // With an AAID, vendor IDs, non-zero userVerification, keyProtection, matcherProtection or
        // tcDisplay, and any algorithms, schemes or attestation types throw 01608. attachmentHint
        // is not part of this rule, so it may still be set.
        if (checkAaidTogetherForBio) {
            if (aMatchCriteria.getAaid() == null || aMatchCriteria.getAaid().size() == 0) {
                if ((aMatchCriteria.getAuthenticationAlgorithms() == null || aMatchCriteria.getAuthenticationAlgorithms().size() == 0) ||
                    (aMatchCriteria.getAssertionSchemes() == null || aMatchCriteria.getAssertionSchemes().size() == 0)) {
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01607), 1);
                }
            } else {
                // when AAID specified, below values should not specified for aAlg matching
                if (((aMatchCriteria.getVendorID() != null && aMatchCriteria.getVendorID().size() != 0)) ||
                    userVerification != 0 ||
                    keyProtection != 0 ||
                    matcherProtection != 0 ||
                    tcDisplay != 0 ||
                    ((aMatchCriteria.getAuthenticationAlgorithms() != null && aMatchCriteria.getAuthenticationAlgorithms().size() != 0)) ||
                    ((aMatchCriteria.getAssertionSchemes() != null && aMatchCriteria.getAssertionSchemes().size() != 0)) ||
                    ((aMatchCriteria.getAttestationTypes() != null && aMatchCriteria.getAttestationTypes().size() != 0))) {
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_01608), 1);
                }
            }
        }
    }

    /**
     * Passes all arguments unchanged to ASMAdapter.startOperationTo; being final, subclasses
     * cannot change this dispatch.
     */
    protected final void dispatchToAdapter(Context context, String tag, FSParameter fsParameter, String originName, ResponseCallback callback) throws FSException {
        BuildConfigUtils.isDebug();
        ASMAdapter.startOperationTo(context, tag, fsParameter, originName, callback);
    }

    /**
     * True only for a non-empty List whose every element is a List: [[], [1]] gives true, while []
     * and [[1], "a"] give false. A null element also gives false, because null is not an instance
     * of List.
     */
    static boolean isListOfLists(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof List)) {
            return false;
        }
        List<?> l = (List<?>) o;
        if (l.size() == 0) {
            return false;
        }
        for (Object aO : l) {
            if (!(aO instanceof List)) {
                return false;
            }
        }
        return true;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves as it is. The declared
        // RuntimeException return type lets callers write throw sneakyThrow(t) and keeps the
        // compiler from asking for a return after the call.
        throw (T) thrown;
    }

}
