/*
 * Parses an account-list XML reply into a flat tag-to-text map (getParams()) plus a list of
 * per-account rows, checks them, and writes them into the app's stored settings and account list.
 * parseXml fills both the map and the rows field. hasRequiredFields then walks knownTags by index
 * and runs the check tied to each position, and applyFields walks the same indexes and copies each
 * value into objects reached through AppState.getDbHandler(). All three methods share the rows
 * list and the params map, so the checks and setters only see data once parseXml has run. When
 * getCharMode() is non-zero, both later steps stop after the first four tags, so no account data
 * is checked or stored.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class AccountListParser extends ResponseBase {
    /**
     * The list positions are the case labels in hasRequiredFields and applyFields: the 30 names
     * map to cases 0 to 29. Inserting, removing or reordering a name shifts every later check and
     * setter onto the wrong tag.
     */
    private static final ArrayList<String> knownTags = new ArrayList<String>() {
        {
            add("Response");
            add("ResponseCode");

            add("ExtendedResponseCode");
            add("ExtendedResponseMessage");
            add("BankNo");
            add("BranchNo");

            add("BranchName");
            add("AccountType");
            add("AccountNo");
            add("AccountName");
            add("AccountInfo");

            add("Row");
            add("ProductCode");
            add("AccCcyCode");
            add("AvailableBalanceLcy");
            add("TotalAvailableBalanceLcy");

            add("YenConversionDate");
            add("LastUseDate");
            add("SessionId");
            add("CRN");
            add("DispText");

            add("Icon");

            // NOTE: may not be present
            add("proc_datetime");

            add("camp_cd");
            add("contents_id");
            add("policy_seq");
            add("title");
            add("ntc_txt");

            add("dtl_spec_mhtd");
            add("dtl_page_url");
        }
    };

    /**
     * Holds one map per Row element, in document order, with that row's ProductCode, AccCcyCode,
     * AvailableBalanceLcy, DispText and Icon. parseXml fills it, and the per-row validators and
     * storeAccountRows read it.
     */
    private LinkedList<HashMap<String, String>> rows;

    public AccountListParser(Activity owner, String serviceName, int dbIndex) {
        super(owner, serviceName, dbIndex);
        DebugLog.logEnter();
        this.rows = new LinkedList<HashMap<String, String>>();
    }


    /**
     * Accepts exactly 14 bytes that are numeric, or the single "-".
     */
    private boolean validateYenConversionDate(String item) {
        DebugLog.logEnter();
        boolean result = Character.toString('-').equals(item) || isValidByteLength(item, 14, 14);

        if (result == true &&
            Character.toString('-').equals(item) == false) {
            result = isLong(item);
        }

        return result;
    }


    private void setAccountName(String accountName) {
        DebugLog.logEnter();

        // No check happens in this or the other setters; the matching check for each value lives
        // in hasRequiredFields under the same knownTags position.
        AppState.getDbHandler().getSettings().getAccount().setAccountName(accountName);
    }


    private void setAccountNo(String accountNo) {
        DebugLog.logEnter();

        AppState.getDbHandler().getSettings().getAccount().setAccountNo(accountNo);
    }


    private void setAccountType(String accountType) {
        DebugLog.logEnter();

        // Byte.parseByte throws NumberFormatException on text that is not a whole number in
        // -128..127. validateAccountType admits only "1", so a value that passed hasRequiredFields
        // stores 1.
        byte value = java.lang.Byte.parseByte(accountType);
        AppState.getDbHandler().getSettings().getAccount().setAccountType(value);
    }


    private void setBankNo(String bankNo) {
        DebugLog.logEnter();

        AppState.getDbHandler().getSettings().getBank().getBankRow().setBankNo(bankNo);
    }


    private void setBranchName(String branchName) {
        DebugLog.logEnter();
        AppState.getDbHandler().getSettings().getBranch().getBranchRow().setBranchName(branchName);
    }


    private void setBranchNo(String branchNo) {
        DebugLog.logEnter();
        AppState.getDbHandler().getSettings().getBranch().getBranchRow().setBranchNo(branchNo);
    }


    private void setCrn(String crn) {
        DebugLog.logEnter();
        AppState.getDbHandler().getSettings().getAccount().setCrn(crn);
    }


    private void setDetailPageUrl(String detailPageUrl) {
        DebugLog.logEnter();
        AppState.getDbHandler().getConfig().setDetailPageUrl(detailPageUrl);
    }


    private void setDetailSpec(String detailSpec) {
        DebugLog.logEnter();
        AppState.getDbHandler().getConfig().setDetailSpec(detailSpec);
    }


    private void setLastUseDate(String lastUseDate) {
        DebugLog.logEnter();
        // LastUseDate is kept through setDateText on the handler itself, not on the account
        // settings object.
        AppState.getDbHandler().setDateText(lastUseDate);
    }


    private void setNoticeText(String noticeText) {
        DebugLog.logEnter();
        AppState.getDbHandler().getConfig().setNoticeText(noticeText);
    }


    private void setPolicySeq(String policySeq) {
        DebugLog.logEnter();
        AppState.getDbHandler().getConfig().setPolicySeq(policySeq);
    }


    private void setSessionId(String sessionId) {
        DebugLog.logEnter();
        // SessionId is stored through setNote on the handler, not in the settings.
        AppState.getDbHandler().setNote(sessionId);
    }


    private void setTotalAvailableBalance(String item) {
        DebugLog.logEnter();
        // TotalAvailableBalanceLcy and YenConversionDate go to the object returned by
        // getAccount(), which storeAccountRows also clears and fills.
        AppState.getDbHandler().getAccount().setTotalAvailableBalance(item);
    }


    private void setTitle(String title) {
        DebugLog.logEnter();
        AppState.getDbHandler().getConfig().setTitle(title);
    }


    private void setYenConversionDate(String item) {
        DebugLog.logEnter();
        AppState.getDbHandler().getAccount().setYenConversionDate(item);
    }


    private boolean validateAvailableBalances() {
        DebugLog.logEnter();
        // The result starts false, so an empty rows list (no Row elements) fails. Otherwise the
        // loop stops at the first failing row, and the result is that of the last row checked.
        boolean m_result = false;

        Iterator<HashMap<String, String>> itr = rows.iterator();

        while(itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String item = row.get("AvailableBalanceLcy");

            // Each balance must be 1 to 15 bytes. The placeholders "-" and "*" are accepted as
            // they are, and any other text must also pass isLong. For example, "*" passes on
            // length alone, while "12a" passes the length test and then depends on isLong.
            m_result = isValidByteLength(item, 1, 15);

            if (m_result == true) {
                boolean result2 = Character.toString('-').equals(item);
                boolean result3 = Character.toString('*').equals(item);

                if (result2 == false && result3 == false) {
                    m_result = isLong(item);
                }
            }

            if (m_result == false) {
                break;
            }
        }

        return m_result;
    }


    private boolean validateAccCcyCodes() {
        DebugLog.logEnter();
        boolean result = false;
        Iterator<HashMap<String, String>> itr = rows.iterator();

        while(itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String item = row.get("AccCcyCode");

            // Currency codes must be exactly 3 bytes, and no character check is made. As with the
            // other per-row checks, the result is false when there are no rows.
            result = isValidByteLength(item, 3, 3);
            if (result == false) {
                break;
            }
        }

        return result;
    }


    private boolean validateDispTexts() {
        DebugLog.logEnter();
        boolean result = false;
        Iterator<HashMap<String, String>> itr = rows.iterator();

        while(itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String item = row.get("DispText");
            // DispText allows 1 to 32 bytes per row, so an empty display text fails, and the
            // offending value is logged before the loop stops.
            result = isValidByteLength(item, 1, 32);

            if (result == false) {
                DebugLog.logError("DISPTEXT ERROR : " + item);
                break;
            }
        }

        return result;
    }


    private boolean validateIcons() {
        DebugLog.logEnter();
        boolean result = false;
        Iterator<HashMap<String, String>> itr = rows.iterator();

        while(itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String item = row.get("Icon");
            // A row without an Icon element fails. An empty icon passes because the range starts
            // at 0.
            if (item == null) {
                result = false;
            } else {
                result = isValidByteLength(item, 0, 256);
            }

            if (result == false) {
                DebugLog.logError("ICON ERROR : " + item);
                break;
            }
        }

        return result;
    }


    private boolean detectNewline(String message) {
        DebugLog.logEnter();
        // Checks AccountName (position 9): it must be 1 to 82 bytes.
        return isValidByteLength(message, 1, 82);
    }


    private boolean validateProductCodes() {
        DebugLog.logEnter();
        boolean result = false;
        Iterator<HashMap<String, String>> itr = rows.iterator();

        while(itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String item = row.get("ProductCode");
            // ProductCode must be exactly 2 bytes in every row.
            result = isValidByteLength(item, 2, 2);

            if (result == false) {
                break;
            }
        }

        return result;
    }


    private boolean parseParams(String accountInfo) {
        DebugLog.logEnter();
        // Checks AccountNo (position 8): it must be exactly 7 bytes.
        return isValidByteLength(accountInfo, 7, 7);
    }


    private void storeAccountRows() {
        DebugLog.logEnter();

        LinkedList<HashMap<String, String>> list = this.rows;
        // The stored entries are cleared before one AccountEntry is added per row, in document
        // order. A key absent from a row yields null for that constructor argument.
        AppState.getDbHandler().getAccount().clear();

        Iterator<HashMap<String, String>> itr = list.iterator();

        while (itr.hasNext()) {
            HashMap<String, String> row = itr.next();
            String productCode = row.get("ProductCode");
            String accCcyCode = row.get("AccCcyCode");
            String availableBalance = row.get("AvailableBalanceLcy");
            String dispText = row.get("DispText");
            String icon = row.get("Icon");

            AccountEntry item = new AccountEntry(productCode, accCcyCode,
                                                 dispText, availableBalance,
                                                 icon);
            AppState.getDbHandler().getAccount().add(item);
        }
    }


    private boolean validateAccountType(String type) {
        DebugLog.logEnter();
        // Only the exact text "1" is accepted; "01", " 1" and null all fail.
        return Character.toString('1').equals(type);
    }


    private boolean validateBankNo(String message) {
        DebugLog.logEnter();
        // BankNo must be exactly 4 bytes.
        return isValidByteLength(message, 4, 4);
    }


    private boolean validateBranchName(String message) {
        DebugLog.logEnter();
        return isValidByteLength(message, 1, 120);
    }


    private boolean validateBranchNo(String message) {
        DebugLog.logEnter();
        // BranchNo must be exactly 3 bytes.
        return isValidByteLength(message, 3, 3);
    }


    private boolean validateCrn(String message) {
        DebugLog.logEnter();
        // CRN must be exactly 10 bytes.
        return isValidByteLength(message, 10, 10);
    }


    private boolean validateDetailPageUrl(String message) {
        DebugLog.logEnter();
        // As in validateDetailSpec, validateNoticeText, validatePolicySeq and validateTitle, a
        // missing tag (null) fails, while an empty value passes because the lower bound is 0. The
        // URL may be up to 2083 bytes.
        if (message != null) {
            return isValidByteLength(message, 0, 2083);
        }
        return false;
    }


    private boolean validateDetailSpec(String message) {
        DebugLog.logEnter();
        if (message != null) {
            // At most one byte is allowed, so the spec is either empty or a single byte.
            return isValidByteLength(message, 0, 1);
        }
        return false;
    }


    private boolean validateLastUseDate(String lastUseDate) {
        DebugLog.logEnter();
        boolean result = false;

        if (lastUseDate != null) {
            // Up to 14 bytes is allowed. "-" and the empty string are accepted without the isLong
            // check, so a tag that is present but empty passes.
            result = isValidByteLength(lastUseDate, 0, 14);

            if (result == true) {
                if (Character.toString('-').equals(lastUseDate) == false &&
                    "".equals(lastUseDate) == false) {

                    result = isLong(lastUseDate);
                }
            }
        }

        return result;
    }


    private boolean validateNoticeText(String message) {
        DebugLog.logEnter();
        if (message != null) {
            return isValidByteLength(message, 0, 360);
        }
        return false;
    }


    private boolean validatePolicySeq(String message) {
        DebugLog.logEnter();
        if (message != null) {
            return isValidByteLength(message, 0, 11);
        }
        return false;
    }


    private boolean validateSessionId(String sessionId) {
        DebugLog.logEnter();
        // SessionId needs 1 to 128 bytes.
        return isValidByteLength(sessionId, 1, 128);
    }


    private boolean validateTotalAvailableBalance(String item) {
        DebugLog.logEnter();
        // Unlike the per-row balances, only "*" skips the isLong check here; "-" still has to pass
        // isLong.
        boolean result = isValidByteLength(item, 1, 15);

        if (result == true &&
            Character.toString('*').equals(item) == false) {
            result = isLong(item);
        }

        return result;
    }


    private boolean validateTitle(String message) {
        DebugLog.logEnter();
        if (message != null) {
            return isValidByteLength(message, 0, 120);
        }
        return false;
    }


    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();

        ArrayList<String> required = AccountListParser.knownTags;
        HashMap<String, String> params = getParams();

        boolean result = true;
        String key;
        String item;

        setCharMode(getCharMode());
        // A non-zero char mode only checks the first four tags
        int len = (getCharMode() == 0) ?
            30 :
            4;

        // Checks run in knownTags order and the loop stops at the first false, which is then
        // returned. If every check up to len passes, the result stays true.
        for (int i = 0; i < len; i++) {
            key = required.get(i);
            item = params.get(key);

            switch (i) {
            case 0:
                // parseXml also stores container tags, so Response, AccountInfo and Row (cases 0,
                // 10, 11) count as present once they appear, whatever value was stored with them.
                result = params.containsKey(key);
                break;
            case 1:
                // ResponseCode is not checked here.
                result = true;
                break;
            case 2:
                result = isValidCode(item);
                break;
            case 3:
                result = isValidText(item);
                break;
            case 4:
                result = validateBankNo(item);
                break;
            case 5:
                result = validateBranchNo(item);
                break;
            case 6:
                result = validateBranchName(item);
                break;
            case 7:
                result = validateAccountType(item);
                break;
            case 8:
                result = parseParams(item);
                break;
            case 9:
                result = detectNewline(item);
                break;
            case 10:
                result = params.containsKey(key);
                break;
            case 11:
                result = params.containsKey(key);
                break;
            case 12:
                // Cases 12 to 14, 20 and 21 ignore item and check every map in rows instead, so
                // each of them fails when the reply has no Row.
                result = validateProductCodes();
                break;
            case 13:
                result = validateAccCcyCodes();
                break;
            case 14:
                result = validateAvailableBalances();
                break;
            case 15:
                result = validateTotalAvailableBalance(item);
                break;
            case 16:
                result = validateYenConversionDate(item);
                break;
            case 17:
                result = validateLastUseDate(item);
                break;
            case 18:
                result = validateSessionId(item);
                break;
            case 19:
                result = validateCrn(item);
                break;
            case 20:
                result = validateDispTexts();
                break;
            case 21:
                result = validateIcons();
                break;
            case 22:
                // proc_datetime, camp_cd and contents_id are never required.
                result = true;
                break;
            case 23:
                result = true;
                break;
            case 24:
                result = true;
                break;
            case 25:
                // From here on, policy_seq, title, ntc_txt, dtl_spec_mhtd and dtl_page_url must
                // each be present, even if empty.
                result = validatePolicySeq(item);
                break;
            case 26:
                result = validateTitle(item);
                break;
            case 27:
                result = validateNoticeText(item);
                break;
            case 28:
                result = validateDetailSpec(item);
                break;
            case 29:
                result = validateDetailPageUrl(item);
                break;
            default:
                // This branch is not reached while knownTags holds 30 names and len is at most 30.
                result = false;
                break;
            }

            if (result == false) {
                break;
            }
        }

        return result;
    }


    @Override
    public void applyFields() {
        DebugLog.logEnter();

        ArrayList<String> required = AccountListParser.knownTags;

        String key;
        String item;

        // Uses the same count as hasRequiredFields, so with a non-zero char mode only positions 0
        // to 3 are applied and the account settings stay untouched.
        int len = (getCharMode() == 0) ?
            30 :
            4;

        for (int i = 0; i < len; i++) {
            key = required.get(i);
            item = getParams().get(key);

            switch (i) {
            case 0:
                break;
            case 1: // ResponseCode
                applyByteValue(item);
                break;
            case 2: // ExtendedResponseCode
                applyDetails(item);
                break;
            case 3: // ExtendedResponseMessage
                applyMessage(item);
                break;
            case 4: // BankNo
                setBankNo(item);
                break;
            case 5: // BranchNo
                setBranchNo(item);
                break;
            case 6: // BranchName
                setBranchName(item);
                break;
            case 7: // AccountType
                setAccountType(item);
                break;
            case 8: // AccountNo
                setAccountNo(item);
                break;
            case 9: // AccountName
                setAccountName(item);
                break;
            case 10: // AccountInfo
                // The row-level tags (cases 12 to 14, 20, 21) are applied together here from rows,
                // which is why their own cases do nothing.
                storeAccountRows();
                break;
            case 11: // Row
                break;
            case 12: // ProductCode
                break;
            case 13: // AccCcyCode
                break;
            case 14: // AvailableBalanceLcy
                break;
            case 15:
                setTotalAvailableBalance(item);
                break;
            case 16:
                setYenConversionDate(item);
                break;
            case 17:
                setLastUseDate(item);
                break;
            case 18:
                setSessionId(item);
                break;
            case 19:
                setCrn(item);
                break;
            case 20: // DispText
                break;
            case 21:
                // Icon
                break;
            case 22: // NOTE: may not be present
                break;
            case 23: // NOTE: may not be present
                break;
            case 24: // NOTE: may not be present
                break;
            case 25:
                setPolicySeq(item);
                break;
            case 26:
                setTitle(item);
                break;
            case 27:
                setNoticeText(item);
                break;
            case 28:
                setDetailSpec(item);
                break;
            case 29:
                setDetailPageUrl(item);
                break;
            }
        }
    }


    @Override
    public boolean parseXml(String xmlResponse) {
        DebugLog.logEnter();
        ByteArrayInputStream in = new ByteArrayInputStream(xmlResponse.getBytes());
        XmlPullParser xmlReader = Xml.newPullParser();
        LinkedList<HashMap<String, String>> list = this.rows;
        String tagName = null;

        try {
            xmlReader.setInput(in, "UTF-8");

            int eventType = xmlReader.getEventType();
            String tagValue = null;

            // Counts the Row elements seen so far; ix - 1 indexes the row now being filled.
            int ix = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlReader.getName();

                    // Container elements are not read with nextText, which throws on elements that
                    // have child elements. Their params entry gets whatever tagValue held before
                    // (null for the first Response), and only their presence is used later.
                    if (tagName.equals("Response") == false &&
                        tagName.equals("AccountInfo") == false &&
                        tagName.equals("Row") == false) {
                        tagValue = xmlReader.nextText();
                    }

                    if (tagName.equals("Row")) {
                        list.add(new HashMap<String, String>());
                        ++ix;
                    }

                    // A row tag that appears before any Row makes ix - 1 equal -1. list.get then
                    // throws, and the catch below turns that into a false return.
                    if (tagName.equals("ProductCode") ||
                        tagName.equals("AccCcyCode") ||
                        tagName.equals("AvailableBalanceLcy") ||
                        tagName.equals("DispText") ||
                        tagName.equals("Icon")) {

                        // Row values go into the current row
                        HashMap<String, String> item1 = list.get(ix - 1);
                        item1.put(tagName, tagValue);
                    }

                    // Store all values
                    getParams().put(tagName, tagValue);
                }

                // After nextText the parser sits on that element's end tag, so next() moves on to
                // the following event. Because every tag also goes into the flat params map, a
                // repeated row tag there holds only the last row's value.
                eventType = xmlReader.next();
            }
        } catch (XmlPullParserException ex) {
            // Any failure logs the last tag name seen and returns false. rows and params keep
            // whatever was added before the failure.
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }

        return true;
    }

}
