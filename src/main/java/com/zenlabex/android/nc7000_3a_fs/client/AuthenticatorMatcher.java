/*
 * Selects which authenticators and ASM versions fit a UAF request, and shows a chooser dialog when
 * the user must pick one. Each matchXxx method scores one MatchCriteria field as 0 for a mismatch,
 * 1 when the field is unset, or 2 for a match. filterByCriteria multiplies these scores, and
 * buildCombinations and buildCombinationsExcluding use it to turn accepted and disallowed criteria
 * into lists of AuthenticatorEntry combinations. The version helpers chain from selectByAsmVersion
 * through filterVersionsBy, toVersionRanges, pickBestVersion and filterByVersionRange. The facet
 * ID helpers derive a caller's identity from its signing certificate, or fall back to a FacetID
 * token.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.OperationHeader;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AppRegistration;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.common.FIDOUtils;
import com.zenlabex.android.nc7000_3a_fs.common.FacetID;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RequestHeader;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CollectionUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.UserVerificationUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;


import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unchecked")
public class AuthenticatorMatcher
{
    /**
     * Considers only ranges that appear with identical bounds in both lists, and picks the one
     * with the highest lower bound; a tie is broken by a higher-or-equal upper bound. The search
     * starts from 1.0–1.0, so that range is returned when no pair matches or when every matching
     * pair ranks below it.
     */
    static VersionRange pickBestVersion(List<VersionRange> requestedRanges, List<VersionRange> asmRanges)
    {
        VersionRange bestRange = new VersionRange();
        bestRange.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        bestRange.upperBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        Iterator requestedIterator = requestedRanges.iterator();
        while (requestedIterator.hasNext())
        {
            VersionRange requestedRange = (VersionRange)requestedIterator.next();
            Iterator asmIterator = asmRanges.iterator();
            while (asmIterator.hasNext())
            {
                VersionRange asmRange = (VersionRange)asmIterator.next();
                if ((requestedRange.lowerBound.equals(asmRange.lowerBound)) &&
                        (requestedRange.upperBound.equals(asmRange.upperBound)))
                {
                    if ((requestedRange != null) && (requestedRange.lowerBound != null) &&
                            (bestRange != null) && (bestRange.lowerBound != null))
                    {
                        // Versions are compared as major shifted left 16 bits plus minor, so 1.2
                        // becomes 65538 and 2.0 becomes 131072. This orders by major first as long
                        // as the minor stays below 65536.
                        long requestedBound = (requestedRange.lowerBound.getMajor().intValue() << 16) +
                                requestedRange.lowerBound.getMinor().intValue();
                        long bestBound = (bestRange.lowerBound.getMajor().intValue() << 16) +
                                bestRange.lowerBound.getMinor().intValue();
                        if (requestedBound == bestBound)
                        {
                            requestedBound = (requestedRange.upperBound.getMajor().intValue() << 16) +
                                    requestedRange.upperBound.getMinor().intValue();
                            bestBound = (bestRange.upperBound.getMajor().intValue() << 16) +
                                    bestRange.upperBound.getMinor().intValue();
                            // With >= a later pair whose bounds equal the current best replaces
                            // it, so the last qualifying pair wins a full tie.
                            if (requestedBound >= bestBound) {
                                bestRange = requestedRange;
                            }
                        }
                        else if (requestedBound >= bestBound)
                        {
                            bestRange = requestedRange;
                        }
                    }
                    else
                    {
                        bestRange = null;
                    }
                }
            }
        }
        return bestRange;
    }

    /**
     * Scores the AAID criterion case-insensitively: 2 when any listed AAID equals the
     * authenticator's and 0 when none does. It gives 1 when the authenticator, the criteria or its
     * AAID list is missing or empty, so an unset criterion leaves the product in filterByCriteria
     * unchanged.
     */
    static int matchAaid(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) && (criteria.getAaid() != null) &&
                (criteria.getAaid().size() != 0))
        {
            for (String aaid : criteria.getAaid())
            {
                if ((authenticator.aaid != null) && (authenticator.aaid.equalsIgnoreCase(aaid))) {
                    return 2;
                }
            }
            Logger.d("isMatchAAID=false");
            return 0;
        }
        return 1;
    }

    /**
     * Follows the same 0/1/2 scoring as matchAaid, but compares assertion schemes with
     * case-sensitive equals.
     */
    static int matchAssertionSchemes(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) &&
                (criteria.getAssertionSchemes() != null) && (criteria.getAssertionSchemes().size() != 0))
        {
            for (String assertionScheme : criteria.getAssertionSchemes())
            {
                if (assertionScheme.equals(authenticator.assertionScheme)) {
                    return 2;
                }
            }
            Logger.d("isMatchAssertionSchemes=false");
            return 0;
        }
        return 1;
    }

    /**
     * Returns 2 as soon as any requested attestation type equals any of the authenticator's
     * supported types, compared by numeric value. For example, requested [3] against supported [5,
     * 3] matches on the second entry.
     */
    static int matchAttestationTypes(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) && (criteria.getAttestationTypes() != null) &&
                (criteria.getAttestationTypes().size() != 0))
        {
            for (Short attestationType : criteria.getAttestationTypes())
            {
                short s = attestationType;
                for (Integer supportedType : authenticator.attestationTypes)
                {
                    if (s == supportedType.intValue()) {
                        return 2;
                    }
                }
            }
            Logger.d("isMatchAttestationTypes=false");
            return 0;
        }
        return 1;
    }

    /**
     * Only a null algorithm list counts as unset here, so an empty list reaches the loop and
     * yields 0 rather than 1.
     */
    static int matchAuthenticationAlgorithms(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) &&
                (criteria.getAuthenticationAlgorithms() != null))
        {
            for (Short algorithm : criteria.getAuthenticationAlgorithms())
            {
                // Matches only on equality.
                if (algorithm.shortValue() == authenticator.authenticationAlgorithm) {
                    return 2;
                }
            }
            Logger.d("isMatchAuthenticationAlgorithms=false");
            return 0;
        }
        return 1;
    }

    /**
     * Both the requested key IDs and each registration's key IDs are base64url-decoded without
     * padding and compared as UTF-8 strings. Entries that fail to decode are skipped rather than
     * failing the whole match. A null registration list makes the criterion count as unset (1).
     */
    static int matchKeyIds(AuthenticatorInfo authenticator, MatchCriteria criteria, List<AppRegistration> appRegistrations)
    {
        if ((authenticator != null) && (criteria != null) && (criteria.getKeyIDs() != null) &&
                (criteria.getKeyIDs().size() != 0) && (appRegistrations != null))
        {
            for (String keyId : criteria.getKeyIDs())
            {
                String decodedKeyId;
                try
                {
                    // A decoding exception leaves the value null, and the next requested key ID is
                    // tried.
                    decodedKeyId = new String(Base64.decodeBase64URLSafeNoPaddingString(keyId), Charset.forName("UTF-8"));
                }
                catch (Exception e)
                {
                    decodedKeyId = null;
                }
                if (decodedKeyId == null) {
                    continue;
                }
                for (AppRegistration registration : appRegistrations)
                {
                    if ((registration != null) && (registration.keyIDs != null))
                    {
                        for (String registeredKeyId : registration.keyIDs)
                        {
                            String decodedRegisteredKeyId;
                            try
                            {
                                decodedRegisteredKeyId = new String(Base64.decodeBase64URLSafeNoPaddingString(registeredKeyId), Charset.forName("UTF-8"));
                            }
                            catch (Exception e)
                            {
                                decodedRegisteredKeyId = null;
                            }
                            if ((decodedRegisteredKeyId != null) && (registration.keyIDs != null) && (decodedKeyId.equals(decodedRegisteredKeyId))) {
                                return 2;
                            }
                        }
                    }
                }
            }
            Logger.d("isMatchKeyID=false");
            return 0;
        }
        return 1;
    }

    /**
     * A user-verification value of 0 counts as unset. Otherwise UserVerificationUtils.isEqual
     * decides between 2 and 0.
     */
    static int matchUserVerification(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) && (criteria.getUserVerification() != null) &&
                (criteria.getUserVerification().longValue() != 0L))
        {
            if (UserVerificationUtils.isEqual(authenticator.userVerification, criteria.getUserVerification())) {
                return 2;
            }
            Logger.d("isMatchUserVerification=false");
            return 0;
        }
        return 1;
    }

    /**
     * Prefers the facet ID derived from the calling app's signing certificate. With no calling
     * activity, or when the hash cannot be computed, it falls back to the FacetID token for this
     * context.
     */
    public static String getFacetId(Context context, ComponentName callingActivity)
    {
        if (callingActivity != null)
        {
            String signatureHash = getSignatureHash(context, callingActivity);
            if (signatureHash != null) {
                return signatureHash;
            }
        }
        return new FacetID().getToken(context);
    }

    /**
     * Finds the AAID by exact, case-sensitive key equality in a freshly built CustomTitleMap and
     * returns the string resource it maps to. A null or unknown AAID gives null.
     */
    public static String getLocalizedString(Context context, String aaid)
    {
        if (aaid == null) {
            return null;
        }
        CustomTitleMap customTitles = new CustomTitleMap();
        Iterator iterator = customTitles.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String)iterator.next();
            if (key.equals(aaid)) {
                return context.getString(((Integer) customTitles.get(key)).intValue());
            }
        }
        return null;
    }

    /**
     * Resolves the caller's package to its uid, then takes the first package sharing that uid and
     * that package's first signature. It parses the signature as an X.509 certificate and returns
     * the SHA-1 digest of the encoded certificate in Base64, behind the android:apk-key-hash:
     * prefix. Lookup, certificate or digest failures return null so that getFacetId can fall back.
     */
    static String getSignatureHash(Context context, ComponentName callingActivity)
    {
        try
        {
            PackageManager packageManager = context.getPackageManager();
            int uid = packageManager.getApplicationInfo(callingActivity.getPackageName(), 128).uid;
            String[] packageNames = packageManager.getPackagesForUid(uid);
            if ((packageNames == null) || (packageNames.length == 0)) {
                return null;
            }
            Signature signature = packageManager.getPackageInfo(packageNames[0], 64).signatures[0];
            ByteArrayInputStream signatureStream = new ByteArrayInputStream(signature.toByteArray());
            Certificate certificate = CertificateFactory.getInstance("X509").generateCertificate(signatureStream);
            // Flag 3 combines Base64.NO_PADDING and NO_WRAP, so the hash comes out as one line
            // with no trailing '='.
            return "android:apk-key-hash:" + android.util.Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(certificate.getEncoded()), 3);
        }
        catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {}
        return null;
    }

    /**
     * Returns the first non-empty of the two strings, and otherwise the FacetID token. A null
     * first argument returns null without consulting the second; for example ("", "b") gives "b",
     * while (null, "b") gives null.
     */
    public static String resolveFacetId(Context context, String paramString1, String paramString2)
    {
        if (paramString1 == null) {
            return null;
        }
        if (!paramString1.isEmpty()) {
            return paramString1;
        }
        if ((paramString2 != null) && (!paramString2.isEmpty())) {
            return paramString2;
        }
        return new FacetID().getToken(context);
    }

    /**
     * Returns the first message whose header carries protocol version 1.0; "{}" for null or invalid
     * JSON and when no entry has such a header.
     */
    public static String checkRequestHeaders(String message)
    {
        if (message == null) {
            return "{}";
        }
        JSONArray requests;
        try
        {
            requests = new JSONArray(message);
        }
        catch (JSONException e)
        {
            return "{}";
        }
        // Each array element is turned back into JSON text and parsed on its own, so one malformed
        // element is skipped without aborting the scan.
        Gson mapper = new Gson();
        for (int i = 0; i < requests.length(); i++)
        {
            String requestJson;
            RequestHeader requestHeader;
            try
            {
                requestJson = requests.get(i).toString();
                requestHeader = null;
            }
            catch (JSONException e)
            {
                Logger.e(e.getMessage());
                continue;
            }
            try
            {
                requestHeader = mapper.fromJson(requestJson, RequestHeader.class);
            }
            catch (JsonSyntaxException e) {}
            // A syntax error leaves requestHeader null, which skips the element.
            if (requestHeader != null)
            {
                OperationHeader header = requestHeader.header;
                // Only the upv field of the operation header is checked, and elements without a
                // header are passed over.
                if ((header != null) && new Version(1, 0).equals(header.getUpv()))
                {
                    return requestJson;
                }
            }
        }
        return "{}";
    }

    /**
     * Keeps the authenticators that satisfy every set field of the criteria, returning clones made
     * by AuthenticatorInfo.clone. All scores are multiplied, so any 0 rejects the authenticator,
     * and the product reaches 2 only when at least one field matched. A criteria with no set
     * fields gives a product of 1 and matches nothing.
     */
    static List<AuthenticatorInfo> filterByCriteria(List<AuthenticatorInfo> authenticators, List<GetRegistrationsOut> registrations, MatchCriteria criteria)
    {
        ArrayList matched = new ArrayList();
        int i = 0;
        // These two sets drive deduplication: an authenticator is skipped once both its package
        // and its upper-cased AAID already appear among earlier matches.
        HashSet matchedAaids = new HashSet();
        HashSet matchedPackages = new HashSet();
        Iterator iterator = authenticators.iterator();
        while (iterator.hasNext())
        {
            AuthenticatorInfo authenticator = (AuthenticatorInfo)iterator.next();
            if ((authenticator != null) &&
                    ((!matchedPackages.contains(authenticator._packageName)) || (!matchedAaids.contains(authenticator.aaid.toUpperCase()))))
            {
                List appRegistrations = null;
                // registrations is paired with authenticators by position through i, which
                // advances only for authenticators that pass the null and duplicate check. Past
                // the end of the list, the key ID check sees null and counts as unset.
                if ((registrations != null) && (registrations.size() > i))
                {
                    GetRegistrationsOut registrationsOut = (GetRegistrationsOut)registrations.get(i);
                    if ((registrationsOut != null) && (registrationsOut.responseData != null)) {
                        appRegistrations = registrationsOut.responseData.appRegs;
                    }
                }
                int j = matchAaid(authenticator, criteria) *
                        matchVendorId(authenticator, criteria) * matchKeyIds(authenticator, criteria, appRegistrations) *
                        matchUserVerification(authenticator, criteria);
                int keyProtectionMatch;
                // Key protection, matcher protection, attachment hint and TC display are bit
                // masks: any shared bit gives 2 and a zero mask counts as unset. For example,
                // criteria 0x0C against authenticator 0x04 matches, while 0x0C against 0x03 gives
                // 0.
                if ((authenticator != null) && (criteria != null) && (criteria.getKeyProtection() != null) &&
                        (criteria.getKeyProtection().shortValue() != 0))
                {
                    if ((criteria.getKeyProtection().shortValue() & authenticator.keyProtection) != 0) {
                        keyProtectionMatch = 2;
                    } else {
                        Logger.d("isMatchKeyProtection=false");
                        keyProtectionMatch = 0;
                    }
                }
                else
                {
                    keyProtectionMatch = 1;
                }
                int matcherProtectionMatch;
                if ((authenticator != null) && (criteria != null) && (criteria.getMatcherProtection() != null) &&
                        (criteria.getMatcherProtection().shortValue() != 0))
                {
                    if ((criteria.getMatcherProtection().shortValue() & authenticator.matcherProtection) != 0) {
                        matcherProtectionMatch = 2;
                    } else {
                        Logger.d("isMatchMatcherProtection=false");
                        matcherProtectionMatch = 0;
                    }
                }
                else
                {
                    matcherProtectionMatch = 1;
                }
                int attachmentHintMatch;
                if ((authenticator != null) && (criteria != null) && (criteria.getAttachmentHint() != null) &&
                        (criteria.getAttachmentHint().longValue() != 0L))
                {
                    long attachmentHint = criteria.getAttachmentHint();
                    if ((authenticator.attachmentHint & attachmentHint) != 0L) {
                        attachmentHintMatch = 2;
                    } else {
                        Logger.d("isMatchAttachmentHint=false");
                        attachmentHintMatch = 0;
                    }
                }
                else
                {
                    attachmentHintMatch = 1;
                }
                int tcDisplayMatch = 1;
                if ((authenticator != null) && (criteria != null) && (criteria.getTcDisplay() != null) &&
                        (criteria.getTcDisplay().shortValue() != 0))
                {
                    if ((criteria.getTcDisplay().shortValue() & authenticator.tcDisplay) != 0) {
                        tcDisplayMatch = 2;
                    } else {
                        Logger.d("isMatchTcDisplay=false");
                        tcDisplayMatch = 0;
                    }
                }
                // Example: a matched AAID (2) with every other field unset (1) gives 2, so the
                // authenticator is kept. Adding a mismatched key protection (0) drops the product
                // to 0.
                if (j * keyProtectionMatch * matcherProtectionMatch * attachmentHintMatch * tcDisplayMatch *
                        matchAuthenticationAlgorithms(authenticator, criteria) *
                        matchAssertionSchemes(authenticator, criteria) *
                        matchAttestationTypes(authenticator, criteria) >= 2)
                {
                    matched.add((AuthenticatorInfo)authenticator.clone());
                    // The AAID and package are recorded only after a match, so they only affect
                    // later authenticators in the loop.
                    matchedAaids.add(authenticator.aaid.toUpperCase());
                    matchedPackages.add(authenticator._packageName);
                }
                i++;
            }
        }
        return matched;
    }

    /**
     * 組み合わせを作成する
     *
     * @param <M> 作成する組み合わせに使う MatchCriteria クラス
     * @param authenticators Authenticator リスト
     * @param registrations GetRegistrationsOut リスト
     * @param criteriaList MatchCriteria リスト
     * @return Match Criteria Object で指定された Authenticator の組み合わせ
     */
    static <M extends MatchCriteria> List<List<AuthenticatorEntry>> buildCombinations(List<AuthenticatorInfo> authenticators, List<GetRegistrationsOut> registrations, List<M> criteriaList)
    {
        ArrayList choiceLists = new ArrayList();
        Iterator<M> criteriaIterator = criteriaList.iterator();
        while (criteriaIterator.hasNext())
        {
            M criteria = (M)criteriaIterator.next();
            List<AuthenticatorInfo> matched = filterByCriteria(authenticators, registrations, criteria);
            // One criteria with no matching authenticator makes the whole set unsatisfiable, so an
            // empty list is returned without building the other choice lists.
            if (matched.size() == 0) {
                return new ArrayList();
            }
            ArrayList<AuthenticatorEntry> choices = new ArrayList<>();
            Iterator<AuthenticatorInfo> matchedIterator = matched.iterator();
            while (matchedIterator.hasNext())
            {
                AuthenticatorInfo authenticator = matchedIterator.next();
                // Each choice remembers the criteria that selected it. makeCombination receives
                // one choice list per criteria, in criteria order.
                choices.add(new AuthenticatorEntry(authenticator, criteria));
            }
            choiceLists.add(choices);
        }
        return CollectionUtils.makeCombination(choiceLists);
    }

    /**
     * 含む条件の指定された Appendix の組み合わせに対する、除外条件の Authenticator の排除する
     *
     * @param <A> 組み合わせで使う MatchCriteria クラス
     * @param <D> 排除で使う MatchCriteria クラス
     * @param authenticators Authenticator リスト
     * @param registrations GetRegistrationsOut リスト
     * @param acceptedCriteria 含む条件
     * @param disallowedCriteria 除外条件
     * @return 組み合わせリスト
     */
    static <A extends MatchCriteria, D extends MatchCriteria> List<List<AuthenticatorEntry>> buildCombinationsExcluding(List<AuthenticatorInfo> authenticators, List<GetRegistrationsOut> registrations, List<List<A>> acceptedCriteria, List<D> disallowedCriteria)
    {
        // Null lists become empty ones, so a null accepted list yields no combinations and a null
        // disallowed list removes nothing.
        if (authenticators == null) {
            authenticators = new ArrayList();
        }
        if (acceptedCriteria == null) {
            acceptedCriteria = new ArrayList();
        }
        if (disallowedCriteria == null) {
            disallowedCriteria = new ArrayList();
        }
        List<List<AuthenticatorEntry>> combinations = new ArrayList<>();

        // 含む条件に対する Authenticator の組み合わせを作成する
        Iterator<List<A>> acceptedIterator = acceptedCriteria.iterator();
        while (acceptedIterator.hasNext())
        {
            List<A> criteriaList = acceptedIterator.next();
            List<List<AuthenticatorEntry>> criteriaCombinations = buildCombinations(authenticators, registrations, criteriaList);
            // Combinations from every accepted criteria set are concatenated, and a set that
            // yields none adds nothing.
            if (criteriaCombinations.size() > 0) {
                combinations.addAll(criteriaCombinations);
            }
        }
        // 除外条件の Authenticator を排除する
        Iterator<D> disallowedIterator = disallowedCriteria.iterator();
        while (disallowedIterator.hasNext())
        {
            D disallowed = disallowedIterator.next();
            List<AuthenticatorInfo> excludedAuthenticators = filterByCriteria(authenticators, registrations, disallowed);
            Iterator<AuthenticatorInfo> excludedIterator = excludedAuthenticators.iterator();
            while (excludedIterator.hasNext())
            {
                AuthenticatorInfo excluded = excludedIterator.next();
                Iterator<List<AuthenticatorEntry>> combinationIterator = combinations.iterator();
                while (combinationIterator.hasNext())
                {
                    List<AuthenticatorEntry> combination = combinationIterator.next();
                    Iterator<AuthenticatorEntry> entryIterator = combination.iterator();
                    while (entryIterator.hasNext())
                    {
                        AuthenticatorEntry entry = entryIterator.next();
                        // AAIDs are compared case-sensitively here, and one excluded entry drops
                        // the whole combination. The break stops scanning after the removal, since
                        // a second remove on the same iterator would throw IllegalStateException.
                        if ((entry != null) && (entry.authenticator != null) && (entry.authenticator.aaid.equals(excluded.aaid)))
                        {
                            combinationIterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return combinations;
    }

    /**
     * Takes the vendor part of the authenticator's AAID from FIDOUtils.getVendorID and compares it
     * case-insensitively with each requested vendor ID. A null vendor part never matches.
     */
    static int matchVendorId(AuthenticatorInfo authenticator, MatchCriteria criteria)
    {
        if ((authenticator != null) && (criteria != null) && (criteria.getVendorID() != null) &&
                (criteria.getVendorID().size() != 0))
        {
            String authenticatorVendorId = FIDOUtils.getVendorID(authenticator.aaid);
            for (String vendorId : criteria.getVendorID())
            {
                if ((authenticatorVendorId != null) && (authenticatorVendorId.equalsIgnoreCase(vendorId))) {
                    return 2;
                }
            }
            Logger.d("isMatchVendorID=false");
            return 0;
        }
        return 1;
    }

    /**
     * 必要がある場合だけ、Authenticator 選択画面を表示するかどうかを判断する
     *
     * @param parameter Appendix を指定
     * @param authenticators Authenticator リスト
     * @return 必要があれば true,なければ falseを返す
     */
    static boolean needsChooser(FSParameter parameter, List<AuthenticatorInfo> authenticators)
    {
        if ((parameter == null) || (authenticators == null) || (authenticators.size() == 0)) {
            return false;
        }
        // More than one candidate always needs the chooser.
        if (authenticators.size() > 1) {
            return true;
        }
        // For a single candidate, the preferred AAID and user verification are packed into a
        // criteria object so that the regular matchers can test them.
        MatchCriteria matchCriteria = new ChooseCallbackAdapter();
        ArrayList<String> preferredAaids = new ArrayList<String>();
        preferredAaids.add(parameter.preferredAAID);
        matchCriteria.setAaid(preferredAaids);
        matchCriteria.setUserVerification(Long.valueOf(parameter.preferredUserVerification));
        // The null check matters: a null preferred AAID would sit in the list and make matchAaid
        // return 0, which would suppress the chooser.
        if ((parameter.preferredAAID != null) && (matchAaid(authenticators.get(0), matchCriteria) == 0)) {
            return false;
        }
        // Returns true when the AAID passed and the preferred user verification is 0 or matches.
        // For example, a matching AAID with a differing user verification gives false.
        return (parameter.preferredUserVerification == 0L) || (matchUserVerification(authenticators.get(0), matchCriteria) != 0);
    }

    /**
     * Produces one range per non-null ASM version of each authenticator, always from 1.0 up to
     * that version. For example, versions [1.0, 1.1] give 1.0–1.0 and 1.0–1.1.
     */
    static List<VersionRange> toVersionRanges(List<AuthenticatorInfo> authenticators)
    {
        ArrayList ranges = new ArrayList();
        Iterator authenticatorIterator = authenticators.iterator();
        while (authenticatorIterator.hasNext())
        {
            AuthenticatorInfo authenticator = (AuthenticatorInfo)authenticatorIterator.next();
            if (authenticator != null)
            {
                Iterator versionIterator = authenticator.asmVersions.iterator();
                while (versionIterator.hasNext())
                {
                    Version asmVersion = (Version)versionIterator.next();
                    if (asmVersion != null)
                    {
                        VersionRange range = new VersionRange();
                        range.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
                        range.upperBound = new Version(asmVersion.getMajor(), asmVersion.getMinor());
                        ranges.add(range);
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * Keeps authenticators whose ASM versions include the range's upper bound, in input order and
     * at most once each. The lower bound is not consulted.
     */
    static List<AuthenticatorInfo> filterByVersionRange(List<AuthenticatorInfo> authenticators, VersionRange range)
    {
        ArrayList filtered = new ArrayList();
        Iterator authenticatorIterator = authenticators.iterator();
        while (authenticatorIterator.hasNext())
        {
            AuthenticatorInfo authenticator = (AuthenticatorInfo)authenticatorIterator.next();
            if (authenticator != null)
            {
                Iterator versionIterator = authenticator.asmVersions.iterator();
                while (versionIterator.hasNext())
                {
                    Version asmVersion = (Version)versionIterator.next();
                    if (range.upperBound.equals(asmVersion))
                    {
                        filtered.add(authenticator);
                        break;
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Trace: the only candidate range is 1.0–1.0, and filterVersionsBy keeps it only when version
     * is 1.0. pickBestVersion then returns 1.0–1.0 either way, so the result is the authenticators
     * listing ASM version 1.0. With version 2.0, for example, the requested list is empty and the
     * same filter applies.
     */
    public static List<AuthenticatorInfo> selectByAsmVersion(List<AuthenticatorInfo> authenticators, Version version)
    {
        ArrayList defaultRanges = new ArrayList();
        VersionRange defaultRange = new VersionRange();
        defaultRange.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        defaultRange.upperBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        defaultRanges.add(defaultRange);
        List requestedRanges = filterVersionsBy(defaultRanges, version);
        VersionRange bestRange = pickBestVersion(requestedRanges, toVersionRanges(authenticators));
        return filterByVersionRange(authenticators, bestRange);
    }

    /**
     * Wraps each authenticator in its own single-element group before handing the groups to
     * showChooserDialog.
     */
    public final void showChooser(Context context, List<AuthenticatorInfo> authenticators, AuthChooseCallback callback)
    {
        ArrayList groups = new ArrayList();
        Iterator<AuthenticatorInfo> iterator = authenticators.iterator();
        while (iterator.hasNext())
        {
            AuthenticatorInfo authenticator = iterator.next();
            ArrayList<AuthenticatorInfo> group = new ArrayList<>();
            group.add(authenticator);
            groups.add(group);
        }
        showChooserDialog(context, groups, callback);
    }

    /**
     * Works on a copy, so the caller's list is not modified, and keeps the ranges whose lower
     * bound equals the version. A null version, or one lacking a major or minor, yields an empty
     * list.
     */
    static List<VersionRange> filterVersionsBy(List<VersionRange> ranges, Version version)
    {
        if ((version != null) && (version.getMajor() != null) && (version.getMinor() != null))
        {
            ArrayList matching = new ArrayList(ranges);
            Iterator iterator = matching.iterator();
            while (iterator.hasNext()) {
                if (!version.equals(((VersionRange) iterator.next()).lowerBound)) {
                    iterator.remove();
                }
            }
            return matching;
        }
        return new ArrayList();
    }

    /**
     * Shows the chooser layout as a cancelable dialog, then wires cancellation from outside the
     * dialog and from the cancel button to the callback. Item clicks are handed to
     * ChooseItemClickListener with the same groups and dialog.
     */
    public final void showChooserDialog(Context context, List<List<AuthenticatorInfo>> groups, AuthChooseCallback callback)
    {
        View chooserView = View.inflate(context, R.layout.fs_authntr_choose, null);
        Button cancelButton = (Button)chooserView.findViewById(R.id.fs_authntr_choose_button_cancel);
        ListView listView = (ListView)chooserView.findViewById(R.id.fs_authntr_choose_list);
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).setView(chooserView).create();
        dialog.show();
        if (dialog.getWindow() != null)
        {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The dialog sits at the top, offset by the margin dimension.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_top);
            dialog.getWindow().setAttributes(layoutParams);
        }
        dialog.setOnCancelListener(new ChooserCancelListener(this, callback));
        cancelButton.setOnClickListener(new CancelClickListener(this, callback, dialog));
        listView.setAdapter(new ChooseAdapter(this, context, groups));
        listView.setOnItemClickListener(new ChooseItemClickListener(this, callback, groups, dialog));
    }
}
