/*
 * Parses an XML transfer response, validates its fields and copies them into a shared
 * PersonalInfo. parseXml must run first: it stores each leaf tag's text in the base-class params
 * map by tag name. When a Transfer, TransferMb or ChangeTelNo element closes, it also assigns the
 * latest mobile number and amount to instance fields, because those tag names recur.
 * hasRequiredFields then walks the tag list by index, and the DealType value selects the group
 * one, group two or changed-phone check. applyFields applies the code, details and message, and
 * hands the collected info to the file cache only in char mode 0.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PersonalInfo;
import jp.co.norrevia.jibunmain.model.StringUtil;
import jp.co.norrevia.jibunmain.session.AppState;

public class TransferResponseParser extends ResponseBase {

    /**
     * Static, so all parser instances share it; each validation step writes into it, and
     * applyFields passes it to the file cache.
     */
    private static PersonalInfo transferFields;
    /**
     * These four values are filled only by parseXml at container end tags and stay null when the
     * matching container is absent.
     */
    private String transferMobileNo;
    private String changeTelNo;
    private String transferAmount;
    private String transferMbAmount;

    // レスポンスのタグ名 (インデックスで参照)
    private static final ArrayList<String> responseFieldNames = new ArrayList<String>(){{
        // The switch statements match on these positions, so inserting or reordering a name shifts
        // every case. Indexes 21 and 25 repeat the names at 15 and 20 and read the same map entry.
        add("Response");                    // 0
        add("ResponseCode");                // 1
        add("ExtendedResponseCode");        // 2
        add("ExtendedResponseMessage");      // 3
        add("TXNExistenceFlag");            // 4
        add("ActivateFlag");                // 5
        add("DealType");                    // 6
        add("Transfer");                    // 7
        add("SystemDate");       // 8
        add("ValueDate");        // 9
        add("BeneName");         // 10
        add("BeneBnkLKanji");    // 11
        add("BeneBrnLKanji");    // 12
        add("BeneAcctDesc");     // 13
        add("BeneAcct");         // 14
        add("TransferAmt");      // 15
        add("Remitter");         // 16
        add("TransferDesc");     // 17
        add("TransferMb");       // 18
        add("BenefName");        // 19
        add("fldMobileNo");      // 20
        add("TransferAmt");      // 21
        add("ServiceCharge");    // 22
        add("Message");          // 23
        add("ChangeTelNo");      // 24
        add("fldMobileNo");      // 25
        add("ServerDateTime");   // 26
    }};

    // DealType == "1" でチェックする項目 {8-17}
    private static final ArrayList<Integer> group1Indexes = new ArrayList<Integer>(){{
        // The list order is the check order, and validateGroupOne stops at the first index that
        // fails.
        add(8);
        add(9);
        add(10);
        add(11);
        add(12);
        add(13);
        add(14);
        add(15);
        add(16);
        add(17);
    }};

    // DealType == "2" でチェックする項目 {19-23}
    private static final ArrayList<Integer> group2Indexes = new ArrayList<Integer>(){{
        add(19);
        add(20);
        add(21);
        add(22);
        add(23);
    }};

    public TransferResponseParser(Activity activity, String response, int responseType) {
        super(activity, response, responseType);

        DebugLog.logEnter();

        // Replacing the static instance discards whatever any earlier parser collected.
        transferFields = new PersonalInfo();
    }
    // DealType == "3" のとき変更後の電話番号をチェック
    private boolean detectNewline(String dealType) {
        DebugLog.logEnter();
        // Any deal type other than 3 passes. For 3, changeTelNo must be exactly 11 characters and
        // pass isLong, and it is stored as fallback even when it fails.
        boolean result = true;

        if (dealType.equals("3")) {
            if (!isValidByteLength(changeTelNo, 11, 11) || !isLong(changeTelNo))
                result = false;
            transferFields.setFallback(changeTelNo);
        }

        return result;
    }
    /**
     * When the flag stored at index 4 is not a yes value, DealType is not checked and the result
     * is true, which relies on index 4 running before index 6. Otherwise the kind is stored before
     * the 1-to-3 test, so even a rejected value is recorded.
     */
    private boolean parseParams(String dealType) {
        DebugLog.logEnter();
        if (!StringUtil.isYes(transferFields.getFlag()))
            return true;

        final boolean isValid = PersonalInfo.isOneToThreeCode(dealType);
        transferFields.setKind(dealType);

        if (!isValid)
            return false;

        // 3つのチェックはすべて実行する
        final boolean groupOneValid = validateGroupOne(dealType);
        final boolean groupTwoValid = validateGroupTwo(dealType);
        final boolean changeTelValid = detectNewline(dealType);

        // The validators that do not match the deal type return true. For type 2, for example, the
        // result reduces to the group two outcome.
        return groupOneValid && groupTwoValid && changeTelValid;
    }
    private boolean validateServerDateTime(String serverDateTime) {
        DebugLog.logEnter();
        // Accepts 1 to 19 characters that also pass isLong; the caller stores the value only after
        // it passes.
        return (isValidByteLength(serverDateTime, 1, 19) && isLong(serverDateTime));
    }

    // DealType == "1" の振込項目チェック
    private boolean validateGroupOne(String dealType) {
        DebugLog.logEnter();
        if (!dealType.equals("1"))
            return true; // skip

        final ArrayList<String> items = responseFieldNames;
        final ArrayList<Integer> targets = group1Indexes;
        final HashMap<String, String> map = getParams();

        String fieldName = null, paramValue = null;
        // result starts false and ends up holding only the last check's outcome. The loop breaks
        // on the first failure, so the failing item's value is still written, but the items after
        // it are not.
        boolean result = false;
        for (int keyIndex : targets) {
            fieldName = items.get(keyIndex);
            paramValue = map.get(fieldName);
            switch (keyIndex) {
                case 8:
                    // SystemDate must be exactly 14 characters passing isLong; ValueDate below
                    // must be exactly 8.
                    result = (isValidByteLength(paramValue, 14, 14)
                            && isLong(paramValue));
                    transferFields.setReservedC(paramValue);
                    break;
                case 9:
                    result = (isValidByteLength(paramValue, 8, 8)
                            && isLong(paramValue));
                    transferFields.setNumber(paramValue);
                    break;
                case 10:
                    result = isValidByteLength(paramValue, 1, 150);
                    transferFields.setLastName(paramValue);
                    break;
                case 11:
                    result = isValidByteLength(paramValue, 1, 50);
                    transferFields.setFirstName(paramValue);
                    break;
                case 12:
                    result = isValidByteLength(paramValue, 1, 50);
                    transferFields.setMiddleName(paramValue);
                    break;
                case 13:
                    result = isValidByteLength(paramValue, 1, 15);
                    transferFields.setNickname(paramValue);
                    break;
                case 14:
                    // BeneAcct must be exactly 7 characters and pass isLong.
                    result = (isValidByteLength(paramValue, 7, 7)
                            && isLong(paramValue));
                    transferFields.setSerial(paramValue);
                    break;
                // The amount is the one captured when Transfer closed, as the map entry holds
                // whichever TransferAmt appeared last in the document.
                case 15: // Transfer 内の TransferAmt
                    result = (isValidByteLength(transferAmount, 1, 16)
                            && isLong(transferAmount));
                    transferFields.setRawCode(transferAmount);
                    break;
                case 16:
                    result = isValidByteLength(paramValue, 1, 60);
                    transferFields.setCheckDigits(paramValue);
                    break;
                // A missing TransferDesc fails through the explicit null test, whatever the
                // 0-to-60 range would allow.
                case 17:
                    result = (paramValue == null)
                            ? false
                            : isValidByteLength(paramValue, 0, 60);
                    transferFields.setReservedD(paramValue); 
                    break;
                default: result = false;
            }
            if (!result)
                break;
        }

        return result;
    }

    // DealType == "2" の振込項目チェック
    private boolean validateGroupTwo(String dealType) {
        DebugLog.logEnter();
        if (!dealType.equals("2"))
           return true; // skip

        final ArrayList<String> items = responseFieldNames;
        final ArrayList<Integer> targets = group2Indexes;
        final HashMap<String, String> map = getParams();

        String fieldName = null, paramValue = null;
        // Follows the same pattern as validateGroupOne over indexes 19 to 23, except that two
        // values come from fields captured at the TransferMb end tag.
        boolean result = false;
        for (int keyIndex : targets) {
            fieldName = items.get(keyIndex);
            paramValue = map.get(fieldName);
            switch (keyIndex) {
                case 19:
                    result = isValidByteLength(paramValue, 1, 150);
                    transferFields.setMemo(paramValue);
                    break;
                case 20: // TransferMb 内の fldMobileNo
                    // The number is read from the TransferMb capture and not from the map. The
                    // map's fldMobileNo entry holds whichever occurrence came last, which could be
                    // the one inside ChangeTelNo.
                    result = (isValidByteLength(transferMobileNo, 11, 11)
                            && isLong(transferMobileNo));
                    transferFields.setFallback(transferMobileNo);
                    break;
                // The amount is the one captured when TransferMb closed.
                case 21: // TransferMb 内の TransferAmt
                    result = (isValidByteLength(transferMbAmount, 1, 16)
                            && isLong(transferMbAmount));
                    transferFields.setRawCode(transferMbAmount);
                    break;
                case 22:
                    // ServiceCharge is read from the map and must be 1 to 16 characters passing
                    // isLong.
                    result = (isValidByteLength(paramValue, 1, 16)
                            && isLong(paramValue));
                    transferFields.setReservedB(paramValue);
                    break;
                case 23:
                    // As with TransferDesc, a missing Message fails because of the null test.
                    result = (paramValue == null)
                            ? false
                            : isValidByteLength(paramValue, 0, 60);
                    transferFields.setReservedA(paramValue);
                    break;
                default: result = false;
            }
            if (!result)
                break;
        }

        return result;
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        final ArrayList<String> items = responseFieldNames;
        final HashMap<String, String> map = getParams();
        setCharMode(getCharMode());

        String paramValue = null;
        String fieldName = null;
        // A nonzero char mode checks only indexes 0 to 3, so the flag, deal type and server time
        // are neither validated nor stored. Mode 0 covers all 27 names.
        int threshold =
                (getCharMode() != 0)
                        ? 4
                        : 27;
        boolean result = false;
        for (int keyIndex = 0; keyIndex < threshold; keyIndex++) {
            fieldName = items.get(keyIndex);
            paramValue = map.get(fieldName);
            switch (keyIndex) {
                case 0:
                    // parseXml reads no text for Response, so its stored value is null and only
                    // the key's presence counts.
                    result = (map.containsKey(fieldName));
                    break;
                case 1:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    // These indexes always pass here; the transfer fields among them are checked
                    // through parseParams at index 6, according to the flag and deal type.
                    result = true;
                    break;
                case 14:
                    result = true;
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    result = true;
                    break;
                case 25:
                    result = true;
                    break;
                case 2:
                    result = isValidCode(paramValue);
                    break;
                case 3:
                    result = isValidText(paramValue);
                    break;
                case 4:
                    result = PersonalInfo.isYesOrNoString(paramValue);
                    // The flag is stored whatever the check result, and parseParams reads it back
                    // at index 6, so this case has to be handled before that one.
                    transferFields.setFlag(paramValue);
                    break;
                case 5:
                    result = PersonalInfo.isYesOrNoFlag(paramValue);
                    transferFields.setReservedE(paramValue);
                    break;
                case 6:
                    // A failure here ends the loop, and ServerDateTime at index 26 is then neither
                    // checked nor stored.
                    result = parseParams(paramValue);
                    break;
                case 26:
                    result = validateServerDateTime(paramValue);
                    if (result)
                        transferFields.setTimestamp(paramValue);
                    break;
                default:
                    result = false;
            }
            // Returns false at the first failing index, leaving every later field unset in
            // transferFields.
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        final ArrayList<String> items = responseFieldNames;
        String fieldName = null, paramValue = null;
        // Only ResponseCode, ExtendedResponseCode and ExtendedResponseMessage are applied; index 0
        // does nothing.
        for (int keyIndex = 0; keyIndex < 4; keyIndex++) {
            fieldName = items.get(keyIndex);
            paramValue = getParams().get(fieldName);
            switch (keyIndex) {
                case 0:
                    break;
                case 1:
                    applyByteValue(paramValue);
                    break;
                case 2:
                    applyDetails(paramValue);
                    break;
                case 3:
                    applyMessage(paramValue);
                    break;
            }
        }
        // In a nonzero char mode the shared info is not cached, matching hasRequiredFields, which
        // fills it only in mode 0.
        if (getCharMode() == 0) {
            AppState.getFileCache().setPersonalInfo(transferFields);
        }
    }

    @Override
    public boolean parseXml(String xmlResponse) {
        DebugLog.logEnter();
        ByteArrayInputStream fileStream = new ByteArrayInputStream(xmlResponse.getBytes());
        XmlPullParser xml = Xml.newPullParser();
        String paramValue = null;
        String tagName = null;
        // Hold the most recent leaf values until a container closes. For example, a TransferMb
        // holding fldMobileNo 12345678901 and TransferAmt 5000 sets transferMobileNo to
        // 12345678901 and transferMbAmount to 5000 at its end tag.
        String lastMobileNo = null;
        String lastAmount = null;
        try {
            xml.setInput(fileStream, "UTF-8");
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Any other tag that holds child elements makes nextText throw, and
                        // parseXml then returns false.
                        tagName = xml.getName();
                        // 親要素以外はテキストを読む
                        if (!(tagName.equals("Response")
                            || tagName.equals("Transfer")
                            || tagName.equals("TransferMb")
                            || tagName.equals("ChangeTelNo")))
                            paramValue = xml.nextText();
                        // These names appear in more than one container, so the latest value is
                        // kept aside as well as stored in the map.
                        if (tagName.equals("fldMobileNo") ||
                            tagName.equals("fldMobileNo")) {
                            lastMobileNo = paramValue;
                        } else if (tagName.equals("TransferAmt") ||
                                tagName.equals("TransferAmt")) {
                            lastAmount = paramValue;
                        }
                        // For the four container tags, paramValue still holds the previous leaf's
                        // text, or null for Response, so their map entries carry no content of
                        // their own.
                        getParams().put(tagName, paramValue);
                        break;
                    // nextText leaves the parser on a leaf's end tag, and next moves past it, so
                    // END_TAG events here come only from container tags.
                    case XmlPullParser.END_TAG:
                        // 親要素の終わりで直前の値を振り分ける
                        tagName = xml.getName();
                        if (tagName.equals("TransferMb")) {
                            transferMobileNo = lastMobileNo;
                            transferMbAmount = lastAmount;
                        } else if (tagName.equals("ChangeTelNo")) {
                            changeTelNo = lastMobileNo;
                        } else if (tagName.equals("Transfer")) {
                            transferAmount = lastAmount;
                        }
                        break;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException xmlError) {
            // Each failure returns false after logging the last tag name seen; params already
            // stored stay in the map.
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (IOException ioError) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (Exception error) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
        return true;
    }
}
