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
     * Returns the range present in both lists with the highest bounds, defaulting to 1.0 to 1.0;
     * it may return null when a matching range lacks bounds.
     */
    static VersionRange pickBestVersion(List<VersionRange> paramList1, List<VersionRange> paramList2)
    {
        VersionRange localVersionRange1 = new VersionRange();
        localVersionRange1.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        localVersionRange1.upperBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        Iterator localIterator1 = paramList1.iterator();
        while (localIterator1.hasNext())
        {
            VersionRange localVersionRange2 = (VersionRange)localIterator1.next();
            Iterator localIterator2 = paramList2.iterator();
            while (localIterator2.hasNext())
            {
                VersionRange localVersionRange3 = (VersionRange)localIterator2.next();
                // Only ranges with equal bounds in both lists are candidates.
                if ((localVersionRange2.lowerBound.equals(localVersionRange3.lowerBound)) &&
                        (localVersionRange2.upperBound.equals(localVersionRange3.upperBound)))
                {
                    if ((localVersionRange2 != null) && (localVersionRange2.lowerBound != null) &&
                            (localVersionRange1 != null) && (localVersionRange1.lowerBound != null))
                    {
                        // Packs major and minor into one number, e.g. 1.2 gives 65538, so it
                        // compares major first.
                        long l1 = (localVersionRange2.lowerBound.getMajor().intValue() << 16) +
                                localVersionRange2.lowerBound.getMinor().intValue();
                        long l2 = (localVersionRange1.lowerBound.getMajor().intValue() << 16) +
                                localVersionRange1.lowerBound.getMinor().intValue();
                        // When the lower bounds tie, the upper bound decides, and ties go to the
                        // later candidate.
                        if (l1 == l2)
                        {
                            l1 = (localVersionRange2.upperBound.getMajor().intValue() << 16) +
                                    localVersionRange2.upperBound.getMinor().intValue();
                            l2 = (localVersionRange1.upperBound.getMajor().intValue() << 16) +
                                    localVersionRange1.upperBound.getMinor().intValue();
                            if (l1 >= l2) {
                                localVersionRange1 = localVersionRange2;
                            }
                        }
                        else if (l1 >= l2)
                        {
                            localVersionRange1 = localVersionRange2;
                        }
                    }
                    else
                    {
                        localVersionRange1 = null;
                    }
                }
            }
        }
        return localVersionRange1;
    }

    /**
     * Each matcher returns 1 when the criterion is absent, 2 on a match and 0 on a mismatch, so a
     * product of zero rejects the authenticator.
     */
    static int matchAaid(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getAaid() != null) &&
                (paramMatchCriteria.getAaid().size() != 0))
        {
            for (String str : paramMatchCriteria.getAaid())
            {
                // AAID comparison ignores case.
                if ((paramAuthenticatorInfo.aaid != null) && (paramAuthenticatorInfo.aaid.equalsIgnoreCase(str))) {
                    return 2;
                }
            }
            Logger.d("isMatchAAID=false");
            return 0;
        }
        return 1;
    }

    static int matchAssertionSchemes(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) &&
                (paramMatchCriteria.getAssertionSchemes() != null) && (paramMatchCriteria.getAssertionSchemes().size() != 0))
        {
            for (String str : paramMatchCriteria.getAssertionSchemes())
            {
                if (str.equals(paramAuthenticatorInfo.assertionScheme)) {
                    return 2;
                }
            }
            Logger.d("isMatchAssertionSchemes=false");
            return 0;
        }
        return 1;
    }

    static int matchAttestationTypes(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getAttestationTypes() != null) &&
                (paramMatchCriteria.getAttestationTypes().size() != 0))
        {
            for (Short localShort : paramMatchCriteria.getAttestationTypes())
            {
                short s = localShort;
                for (Integer localInteger : paramAuthenticatorInfo.attestationTypes)
                {
                    if (s == localInteger.intValue()) {
                        return 2;
                    }
                }
            }
            Logger.d("isMatchAttestationTypes=false");
            return 0;
        }
        return 1;
    }

    static int matchAuthenticationAlgorithms(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        // Unlike the other matchers, an empty list returns 0 here, not 1.
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) &&
                (paramMatchCriteria.getAuthenticationAlgorithms() != null))
        {
            for (Short localShort : paramMatchCriteria.getAuthenticationAlgorithms())
            {
                // Matches only on equality.
                if (localShort.shortValue() == paramAuthenticatorInfo.authenticationAlgorithm) {
                    return 2;
                }
            }
            Logger.d("isMatchAuthenticationAlgorithms=false");
            return 0;
        }
        return 1;
    }

    static int matchKeyIds(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria, List<AppRegistration> paramList)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getKeyIDs() != null) &&
                (paramMatchCriteria.getKeyIDs().size() != 0) && (paramList != null))
        {
            for (String str1 : paramMatchCriteria.getKeyIDs())
            {
                String str2;
                try
                {
                    // Key IDs that fail to decode are skipped rather than failing the match.
                    str2 = new String(Base64.decodeBase64URLSafeNoPaddingString(str1), Charset.forName("UTF-8"));
                }
                catch (Exception localException1)
                {
                    str2 = null;
                }
                if (str2 == null) {
                    continue;
                }
                for (AppRegistration localAppRegistration : paramList)
                {
                    if ((localAppRegistration != null) && (localAppRegistration.keyIDs != null))
                    {
                        for (String str3 : localAppRegistration.keyIDs)
                        {
                            String str4;
                            try
                            {
                                str4 = new String(Base64.decodeBase64URLSafeNoPaddingString(str3), Charset.forName("UTF-8"));
                            }
                            catch (Exception localException2)
                            {
                                str4 = null;
                            }
                            if ((str4 != null) && (localAppRegistration.keyIDs != null) && (str2.equals(str4))) {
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

    static int matchUserVerification(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getUserVerification() != null) &&
                (paramMatchCriteria.getUserVerification().longValue() != 0L))
        {
            // Equality is decided by UserVerificationUtils.
            if (UserVerificationUtils.isEqual(paramAuthenticatorInfo.userVerification, paramMatchCriteria.getUserVerification())) {
                return 2;
            }
            Logger.d("isMatchUserVerification=false");
            return 0;
        }
        return 1;
    }

    /**
     * Prefers the signing-key hash of the component's package, and falls back to the app's own
     * token.
     */
    public static String getFacetId(Context paramContext, ComponentName paramComponentName)
    {
        if (paramComponentName != null)
        {
            String str = getSignatureHash(paramContext, paramComponentName);
            if (str != null) {
                return str;
            }
        }
        return new FacetID().getToken(paramContext);
    }

    public static String getLocalizedString(Context paramContext, String paramString)
    {
        if (paramString == null) {
            return null;
        }
        CustomTitleMap localCustomTitleMap = new CustomTitleMap();
        Iterator localIterator = localCustomTitleMap.keySet().iterator();
        while (localIterator.hasNext())
        {
            String str = (String)localIterator.next();
            if (str.equals(paramString)) {
                return paramContext.getString(((Integer) localCustomTitleMap.get(str)).intValue());
            }
        }
        return null;
    }

    static String getSignatureHash(Context paramContext, ComponentName paramComponentName)
    {
        try
        {
            PackageManager localPackageManager = paramContext.getPackageManager();
            int i = localPackageManager.getApplicationInfo(paramComponentName.getPackageName(), 128).uid;
            String[] arrayOfString = localPackageManager.getPackagesForUid(i);
            if ((arrayOfString == null) || (arrayOfString.length == 0)) {
                return null;
            }
            // Uses only the first package sharing the uid and only its first signature.
            Signature localSignature = localPackageManager.getPackageInfo(arrayOfString[0], 64).signatures[0];
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(localSignature.toByteArray());
            Certificate localCertificate = CertificateFactory.getInstance("X509").generateCertificate(localByteArrayInputStream);
            // Flag 3 is NO_PADDING plus NO_WRAP, giving one unpadded line of text.
            return "android:apk-key-hash:" + android.util.Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(localCertificate.getEncoded()), 3);
        }
        catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException localException) {}
        return null;
    }

    /**
     * Null stays null, a non-empty first value wins, then the second, then the app token.
     */
    public static String resolveFacetId(Context paramContext, String paramString1, String paramString2)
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
        return new FacetID().getToken(paramContext);
    }

    /**
     * Returns the first message whose header carries protocol version 1.0; "{}" for null or invalid
     * JSON and when no entry has such a header.
     */
    public static String checkRequestHeaders(String paramString)
    {
        if (paramString == null) {
            return "{}";
        }
        JSONArray localJSONArray;
        try
        {
            localJSONArray = new JSONArray(paramString);
        }
        catch (JSONException localJSONException)
        {
            return "{}";
        }
        Gson localJsonMapper = new Gson();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
            String str;
            RequestHeader localRequestHeader;
            try
            {
                str = localJSONArray.get(i).toString();
                localRequestHeader = null;
            }
            catch (JSONException localJSONException2)
            {
                Logger.e(localJSONException2.getMessage());
                continue;
            }
            try
            {
                localRequestHeader = localJsonMapper.fromJson(str, RequestHeader.class);
            }
            catch (JsonSyntaxException localJsonException) {}
            if (localRequestHeader != null)
            {
                OperationHeader localHeader = localRequestHeader.header;
                if ((localHeader != null) && new Version(1, 0).equals(localHeader.getUpv()))
                {
                    return str;
                }
            }
        }
        return "{}";
    }

    /**
     * Keeps clones of authenticators matching every criterion; registrations are paired by
     * position i, counted only over entries that pass the duplicate check.
     */
    static List<AuthenticatorInfo> filterByCriteria(List<AuthenticatorInfo> authenticators, List<GetRegistrationsOut> registrations, MatchCriteria paramMatchCriteria)
    {
        ArrayList localArrayList = new ArrayList();
        int i = 0;
        HashSet localHashSet1 = new HashSet();
        HashSet localHashSet2 = new HashSet();
        Iterator localIterator = authenticators.iterator();
        while (localIterator.hasNext())
        {
            AuthenticatorInfo localAuthenticatorInfo = (AuthenticatorInfo)localIterator.next();
            if ((localAuthenticatorInfo != null) &&
                    ((!localHashSet2.contains(localAuthenticatorInfo._packageName)) || (!localHashSet1.contains(localAuthenticatorInfo.aaid.toUpperCase()))))
            {
                List localList = null;
                if ((registrations != null) && (registrations.size() > i))
                {
                    GetRegistrationsOut localGetRegistrationsOut = (GetRegistrationsOut)registrations.get(i);
                    if ((localGetRegistrationsOut != null) && (localGetRegistrationsOut.responseData != null)) {
                        localList = localGetRegistrationsOut.responseData.appRegs;
                    }
                }
                int j = matchAaid(localAuthenticatorInfo, paramMatchCriteria) *
                        matchVendorId(localAuthenticatorInfo, paramMatchCriteria) * matchKeyIds(localAuthenticatorInfo, paramMatchCriteria, localList) *
                        matchUserVerification(localAuthenticatorInfo, paramMatchCriteria);
                int k;
                if ((localAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getKeyProtection() != null) &&
                        (paramMatchCriteria.getKeyProtection().shortValue() != 0))
                {
                    if ((paramMatchCriteria.getKeyProtection().shortValue() & localAuthenticatorInfo.keyProtection) != 0) {
                        k = 2;
                    } else {
                        Logger.d("isMatchKeyProtection=false");
                        k = 0;
                    }
                }
                else
                {
                    k = 1;
                }
                int m;
                if ((localAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getMatcherProtection() != null) &&
                        (paramMatchCriteria.getMatcherProtection().shortValue() != 0))
                {
                    if ((paramMatchCriteria.getMatcherProtection().shortValue() & localAuthenticatorInfo.matcherProtection) != 0) {
                        m = 2;
                    } else {
                        Logger.d("isMatchMatcherProtection=false");
                        m = 0;
                    }
                }
                else
                {
                    m = 1;
                }
                int n;
                if ((localAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getAttachmentHint() != null) &&
                        (paramMatchCriteria.getAttachmentHint().longValue() != 0L))
                {
                    long l = paramMatchCriteria.getAttachmentHint();
                    if ((localAuthenticatorInfo.attachmentHint & l) != 0L) {
                        n = 2;
                    } else {
                        Logger.d("isMatchAttachmentHint=false");
                        n = 0;
                    }
                }
                else
                {
                    n = 1;
                }
                int i1 = 1;
                if ((localAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getTcDisplay() != null) &&
                        (paramMatchCriteria.getTcDisplay().shortValue() != 0))
                {
                    if ((paramMatchCriteria.getTcDisplay().shortValue() & localAuthenticatorInfo.tcDisplay) != 0) {
                        i1 = 2;
                    } else {
                        Logger.d("isMatchTcDisplay=false");
                        i1 = 0;
                    }
                }
                // The product is at least 2 when no matcher gave 0 and at least one criterion
                // really matched, so an empty criteria set matches nothing.
                if (j * k * m * n * i1 *
                        matchAuthenticationAlgorithms(localAuthenticatorInfo, paramMatchCriteria) *
                        matchAssertionSchemes(localAuthenticatorInfo, paramMatchCriteria) *
                        matchAttestationTypes(localAuthenticatorInfo, paramMatchCriteria) >= 2)
                {
                    localArrayList.add((AuthenticatorInfo)localAuthenticatorInfo.clone());
                    localHashSet1.add(localAuthenticatorInfo.aaid.toUpperCase());
                    localHashSet2.add(localAuthenticatorInfo._packageName);
                }
                i++;
            }
        }
        return localArrayList;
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
        ArrayList localArrayList = new ArrayList();
        Iterator<M> localIterator1 = criteriaList.iterator();
        while (localIterator1.hasNext())
        {
            M localM = (M)localIterator1.next();
            List<AuthenticatorInfo> localList2 = filterByCriteria(authenticators, registrations, localM);
            // One criterion with no match makes the whole set of combinations empty.
            if (localList2.size() == 0) {
                return new ArrayList();
            }
            ArrayList<AuthenticatorEntry> localArrayList2 = new ArrayList<>();
            Iterator<AuthenticatorInfo> localIterator2 = localList2.iterator();
            while (localIterator2.hasNext())
            {
                AuthenticatorInfo localAuthenticatorInfo = localIterator2.next();
                localArrayList2.add(new AuthenticatorEntry(localAuthenticatorInfo, localM));
            }
            localArrayList.add(localArrayList2);
        }
        // Each inner list is one position's choices, and makeCombination forms their combinations.
        return CollectionUtils.makeCombination(localArrayList);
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
        if (authenticators == null) {
            authenticators = new ArrayList();
        }
        if (acceptedCriteria == null) {
            acceptedCriteria = new ArrayList();
        }
        if (disallowedCriteria == null) {
            disallowedCriteria = new ArrayList();
        }
        // Null inputs are treated as empty lists above.
        List<List<AuthenticatorEntry>> localList = new ArrayList<>();

        // 含む条件に対する Authenticator の組み合わせを作成する
        Iterator<List<A>> localIterator1 = acceptedCriteria.iterator();
        while (localIterator1.hasNext())
        {
            List<A> localList1 = localIterator1.next();
            List<List<AuthenticatorEntry>> localList2 = buildCombinations(authenticators, registrations, localList1);
            if (localList2.size() > 0) {
                localList.addAll(localList2);
            }
        }
        // 除外条件の Authenticator を排除する
        Iterator<D> localIterator2 = disallowedCriteria.iterator();
        while (localIterator2.hasNext())
        {
            D localD = localIterator2.next();
            List<AuthenticatorInfo> localList3 = filterByCriteria(authenticators, registrations, localD);
            Iterator<AuthenticatorInfo> localIterator3 = localList3.iterator();
            while (localIterator3.hasNext())
            {
                AuthenticatorInfo localAuthenticatorInfo = localIterator3.next();
                Iterator<List<AuthenticatorEntry>> localIterator4 = localList.iterator();
                while (localIterator4.hasNext())
                {
                    List<AuthenticatorEntry> localList4 = localIterator4.next();
                    Iterator<AuthenticatorEntry> localIterator5 = localList4.iterator();
                    while (localIterator5.hasNext())
                    {
                        AuthenticatorEntry localAuthenticatorEntry = localIterator5.next();
                        // Compares AAIDs case-sensitively, unlike filterByCriteria.
                        if ((localAuthenticatorEntry != null) && (localAuthenticatorEntry.authenticator != null) && (localAuthenticatorEntry.authenticator.aaid.equals(localAuthenticatorInfo.aaid)))
                        {
                            // Drops the whole combination if any entry is excluded.
                            localIterator4.remove();
                            break;
                        }
                    }
                }
            }
        }
        return localList;
    }

    static int matchVendorId(AuthenticatorInfo paramAuthenticatorInfo, MatchCriteria paramMatchCriteria)
    {
        if ((paramAuthenticatorInfo != null) && (paramMatchCriteria != null) && (paramMatchCriteria.getVendorID() != null) &&
                (paramMatchCriteria.getVendorID().size() != 0))
        {
            // Vendor ID comes from the AAID and is compared ignoring case.
            String localVendorId = FIDOUtils.getVendorID(paramAuthenticatorInfo.aaid);
            for (String str : paramMatchCriteria.getVendorID())
            {
                if ((localVendorId != null) && (localVendorId.equalsIgnoreCase(str))) {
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
     * @param paramFSParameter Appendix を指定
     * @param paramList Authenticator リスト
     * @return 必要があれば true,なければ falseを返す
     */
    static boolean needsChooser(FSParameter paramFSParameter, List<AuthenticatorInfo> paramList)
    {
        if ((paramFSParameter == null) || (paramList == null) || (paramList.size() == 0)) {
            return false;
        }
        // With one authenticator, the chooser shows only when it meets the preferred AAID and user
        // verification.
        if (paramList.size() > 1) {
            return true;
        }
        MatchCriteria matchCriteria = new ChooseCallbackAdapter();
        ArrayList<String> arrayOfString = new ArrayList<String>();
        arrayOfString.add(paramFSParameter.preferredAAID);
        matchCriteria.setAaid(arrayOfString);
        matchCriteria.setUserVerification(Long.valueOf(paramFSParameter.preferredUserVerification));
        if ((paramFSParameter.preferredAAID != null) && (matchAaid(paramList.get(0), matchCriteria) == 0)) {
            return false;
        }
        return (paramFSParameter.preferredUserVerification == 0L) || (matchUserVerification(paramList.get(0), matchCriteria) != 0);
    }

    /**
     * Each ASM version becomes a range from 1.0 up to that version.
     */
    static List<VersionRange> toVersionRanges(List<AuthenticatorInfo> paramList)
    {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator1 = paramList.iterator();
        while (localIterator1.hasNext())
        {
            AuthenticatorInfo localAuthenticatorInfo = (AuthenticatorInfo)localIterator1.next();
            if (localAuthenticatorInfo != null)
            {
                Iterator localIterator2 = localAuthenticatorInfo.asmVersions.iterator();
                while (localIterator2.hasNext())
                {
                    Version localVersion = (Version)localIterator2.next();
                    if (localVersion != null)
                    {
                        VersionRange localVersionRange = new VersionRange();
                        localVersionRange.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
                        localVersionRange.upperBound = new Version(localVersion.getMajor(), localVersion.getMinor());
                        localArrayList.add(localVersionRange);
                    }
                }
            }
        }
        return localArrayList;
    }

    static List<AuthenticatorInfo> filterByVersionRange(List<AuthenticatorInfo> paramList, VersionRange paramVersionRange)
    {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator1 = paramList.iterator();
        while (localIterator1.hasNext())
        {
            AuthenticatorInfo localAuthenticatorInfo = (AuthenticatorInfo)localIterator1.next();
            if (localAuthenticatorInfo != null)
            {
                Iterator localIterator2 = localAuthenticatorInfo.asmVersions.iterator();
                while (localIterator2.hasNext())
                {
                    Version localVersion = (Version)localIterator2.next();
                    // Keeps authenticators having an ASM version equal to the chosen upper bound;
                    // a null range throws here.
                    if (paramVersionRange.upperBound.equals(localVersion))
                    {
                        localArrayList.add(localAuthenticatorInfo);
                        break;
                    }
                }
            }
        }
        return localArrayList;
    }

    /**
     * Only a requested version equal to 1.0 keeps the 1.0 range; otherwise the filter leaves none
     * and the 1.0 default is used.
     */
    public static List<AuthenticatorInfo> selectByAsmVersion(List<AuthenticatorInfo> paramList, Version paramVersion)
    {
        ArrayList localArrayList1 = new ArrayList();
        VersionRange localVersionRange1 = new VersionRange();
        localVersionRange1.lowerBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        localVersionRange1.upperBound = new Version(Integer.valueOf(1), Integer.valueOf(0));
        localArrayList1.add(localVersionRange1);
        List localList = filterVersionsBy(localArrayList1, paramVersion);
        VersionRange localVersionRange3 = pickBestVersion(localList, toVersionRanges(paramList));
        return filterByVersionRange(paramList, localVersionRange3);
    }

    public final void showChooser(Context paramContext, List<AuthenticatorInfo> paramList, AuthChooseCallback paramAuthChooseCallback)
    {
        ArrayList localArrayList = new ArrayList();
        Iterator<AuthenticatorInfo> localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
            AuthenticatorInfo localAuthenticatorInfo = localIterator.next();
            ArrayList<AuthenticatorInfo> localList = new ArrayList<>();
            localList.add(localAuthenticatorInfo);
            localArrayList.add(localList);
        }
        showChooserDialog(paramContext, localArrayList, paramAuthChooseCallback);
    }

    /**
     * A null version or version part yields an empty list.
     */
    static List<VersionRange> filterVersionsBy(List<VersionRange> paramList, Version paramVersion)
    {
        if ((paramVersion != null) && (paramVersion.getMajor() != null) && (paramVersion.getMinor() != null))
        {
            ArrayList localArrayList = new ArrayList(paramList);
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
                if (!paramVersion.equals(((VersionRange) localIterator.next()).lowerBound)) {
                    localIterator.remove();
                }
            }
            return localArrayList;
        }
        return new ArrayList();
    }

    public final void showChooserDialog(Context paramContext, List<List<AuthenticatorInfo>> paramList, AuthChooseCallback paramAuthChooseCallback)
    {
        View localView = View.inflate(paramContext, R.layout.fs_authntr_choose, null);
        Button localButton = (Button)localView.findViewById(R.id.fs_authntr_choose_button_cancel);
        ListView localListView = (ListView)localView.findViewById(R.id.fs_authntr_choose_list);
        AlertDialog localAlertDialog = new AlertDialog.Builder(paramContext).setCancelable(true).setView(localView).create();
        // Attributes are set after show because the window only exists then.
        localAlertDialog.show();
        if (localAlertDialog.getWindow() != null)
        {
            WindowManager.LayoutParams localLayoutParams = localAlertDialog.getWindow().getAttributes();
            // The dialog sits at the top, offset by the margin dimension.
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.y = paramContext.getResources().getDimensionPixelSize(R.dimen.dialog_margin_top);
            localAlertDialog.getWindow().setAttributes(localLayoutParams);
        }
        localAlertDialog.setOnCancelListener(new ChooserCancelListener(this, paramAuthChooseCallback));
        localButton.setOnClickListener(new CancelClickListener(this, paramAuthChooseCallback, localAlertDialog));
        localListView.setAdapter(new ChooseAdapter(this, paramContext, paramList));
        localListView.setOnItemClickListener(new ChooseItemClickListener(this, paramAuthChooseCallback, paramList, localAlertDialog));
    }
}
