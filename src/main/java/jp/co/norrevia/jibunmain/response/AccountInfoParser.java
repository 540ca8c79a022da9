/*
 * Validates an account-information XML response and stores it in the account store held by
 * AppState. parseXml walks the XML once. It records each element's text in the inherited params
 * map and collects each Row's ProductCode, AccCcyCode, AvailableBalanceLcy, DispText and Icon into
 * the rows list. hasRequiredFields then checks the keys in responseKeys order, and applyFields
 * writes the response code, message, rows, total balance and conversion date to the store. The row
 * checks and saveRows read rows, so parseXml must have run before them. With a non-zero char mode,
 * only the first four keys are checked and applied.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("serial")
public class AccountInfoParser extends ResponseBase {
    /**
     * Key names in a fixed order: hasRequiredFields and applyFields pick each key's rule by its
     * index in this list, so inserting or reordering entries changes which check or save runs for
     * which key.
     */
    private static final ArrayList<String> responseKeys;

    static {
        responseKeys = new ArrayList<String>() {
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
            // repeatable data in AccountInfo
            add("AccountInfo");
            add("Row");
            add("ProductCode");
            add("AccCcyCode");
            add("AvailableBalanceLcy");
            add("TotalAvailableBalanceLcy");
            add("YenConversionDate");
            add("DispText");
            add("Icon");
            }
        };
    }

    /**
     * One map per Row element, in document order. parseXml fills it, and the row checks and
     * saveRows read it; it is created once in the constructor and parseXml does not clear it.
     */
    private LinkedList<HashMap<String, String>> rows;

    public AccountInfoParser(Activity activity, String path, int charmode) {
        super(activity, path, charmode);
        DebugLog.logEnter();
        this.rows = new LinkedList<>();
    }

    /**
     * Walks the keys by index, applies one rule per key and returns false at the first failure.
     * Index 1 (ResponseCode) always passes, and indices 0, 10 and 11 only need the element to have
     * appeared. The row-level indices 12-14, 17 and 18 check every collected row, and each of them
     * returns false when no rows were collected.
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();

        ArrayList<String> keys = AccountInfoParser.responseKeys;
        HashMap<String, String> params = getParams();

        boolean result = false;

        setCharMode(getCharMode()); // responseType set
        // Number of keys to check
        int getKeyId = (getCharMode() != 0) ? 4 : 19;

        String value;

        // Length verification
        for (int i = 0; i < getKeyId; i++) {
            // getKeyId is 4 when the char mode is non-zero, so only indices 0-3 (Response through
            // ExtendedResponseMessage) run; with char mode 0 all 19 keys run.
            final String key = keys.get(i);

            switch (i) {
            case 0: // Response
            case 10: // AccountInfo
            case 11: // Row
                // parseXml stores the container tags in params too, so the key's presence means
                // the element appeared at least once.
                result = params.containsKey(key);
                break;
            case 1: // ResponseCode
                result = true;
                break;
            case 2: // ExtendedResponseCode
                value = params.get(key);
                result = isValidCode(value);
                break;
            case 3: // ExtendedResponseMessage
                value = params.get(key);
                result = isValidText(value);
                break;
            case 4: // BankNo
                value = params.get(key);
                result = checkBankNo(value);
                break;
            case 5: // BranchNo
                value = params.get(key);
                result = checkBranchNo(value);
                break;
            case 6: // BranchName
                value = params.get(key);
                result = checkBranchName(value);
                break;
            case 7: // AccountType
                value = params.get(key);
                result = checkAccountType(value);
                break;
            case 8: // AccountNo
                value = params.get(key);
                result = parseParams(value);
                break;
            case 9: // AccountName
                value = params.get(key);
                result = detectNewline(value);
                break;
            case 12: // ProductCode
                result = checkProductCodes(); // issued from Row group.
                break;
            case 13: // AccCcyCode
                result = checkAccCcyCodes(); // issued from Row group.
                break;
            case 14: // AvailableBalanceLcy
                result = checkAvailableBalances(); // issued from Row group.
                break;
            case 15: // TotalAvailableBalanceLcy
                value = params.get(key);
                result = checkTotalBalance(value);
                break;
            case 16: // YenConversionDate
                value = params.get(key);
                result = checkYenConversionDate(value);
                break;
            case 17: // DispText
                result = checkDispTexts(); // issued from Row group.
                break;
            case 18: // Icon
                result = checkIcons(); // issued from Row group.
                break;
            default:
                result = false;
                break;
            }

            // The loop stops at the first failing key, so later checks are not reached and their
            // errors are not logged.
            if (!result) {
                break;
            }

        }
        return result;
    }

    /**
     * Writes the stored values out by the same key indices. Only indices 1-3, 10, 15 and 16 act,
     * so with a non-zero char mode (4 keys) only the response code, extended code and message are
     * applied. Values are passed as stored, without repeating the checks in hasRequiredFields.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        ArrayList<String> keys = AccountInfoParser.responseKeys;
        int getKeyId = (getCharMode() != 0) ? 4 : 19;
        String value;

        // Setting value
        for (int i = 0; i < getKeyId; i++) {
            final String key = keys.get(i);
            value = getParams().get(key);

            switch (i) {
            case 1: // ResponseCode
                applyByteValue(value);
                break;
            case 2: // ExtendedResponseCode
                applyDetails(value);
                break;
            case 3: // ExtendedResponseMessage
                applyMessage(value);
                break;
            case 10: // AccountInfo
                // The AccountInfo index saves every collected row, not just this key's value.
                saveRows();
                break;
            case 15: // TotalAvailableBalanceLcy
                saveTotalBalance(value);
                break;
            case 16: // YenConversionDate
                saveYenConversionDate(value);
                break;
            default:
                break;
            }

        }
    }

    /**
     * Reads the XML in one pass and records every start tag, containers included, in params under
     * its name. For a field repeated in several rows, params therefore keeps only the last row's
     * value. Any exception returns false.
     */
    @Override
    public boolean parseXml(final String str) {
        DebugLog.logEnter();

        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        int eventType = 0;

        String tagName = null;
        String text = null;
        int count = 0;

        LinkedList<HashMap<String, String>> staticRows = rows;

        try {
            parser.setInput(in, "UTF-8");
            eventType = parser.getEventType();

            // Check event type
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();

                    if (!(tagName.equals("Response")
                            || tagName.equals("AccountInfo")
                            || tagName.equals("Row"))) {
                        // Containers have child elements, so only leaf tags read their text.
                        // nextText leaves the parser on the matching end tag, and the next() at
                        // the bottom of the loop moves past it.
                        text = parser.nextText();
                    }

                    // Create row map
                    if (tagName.equals("Row")) {
                        // Example: in two consecutive Row elements, the first Row makes count 1
                        // and its fields go to index 0; the second makes count 2 and its fields go
                        // to index 1. For container tags, text still holds the previous element's
                        // text (null before any), and that is what params receives for them.
                        staticRows.add(new HashMap<String, String>());
                        count++;
                    }

                    // Save in current row
                    if (tagName.equals("ProductCode")
                            || tagName.equals("AccCcyCode")
                            || tagName.equals("AvailableBalanceLcy")
                            || tagName.equals("DispText")
                            || tagName.equals("Icon")) {
                        // true for values included in row data
                        staticRows.get(count - 1).put(tagName, text);
                    }

                    // Save event to in HashMap table
                    getParams().put(tagName, text);
                }

                // Check within XML node.
                eventType = parser.next();
            }

        }
        catch (final XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
        catch (final IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
        catch (Exception e) {
            // Runtime failures also end here, such as the IndexOutOfBoundsException when a row
            // field appears before any Row (count - 1 is -1).
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }

        return true;
    }

    /**
     * Each row's balance must be 1-15 bytes. The single-character placeholders "-" and "*" are
     * accepted without further check; anything else must pass isLong. Logs and stops at the first
     * failing row, and with no rows the result stays false.
     */
    private boolean checkAvailableBalances() {
        DebugLog.logEnter();

        boolean result = false;
        String element;

        for (HashMap<String, String> row : rows) {
            element = row.get("AvailableBalanceLcy");

            result = isValidByteLength(element, 1, 15);
            if (result) {
                if (Character.toString('-')
                        .equals(element)
                        || Character.toString('*')
                                .equals(element)) {
                    // fail-safe
                } else {
                    result = isLong(element);
                }
            }

            if (!result) {
                DebugLog.logError("ABLCY ERROR : " + element);
                break;
            }
        }

        return result;
    }

    /**
     * Each row's currency code must be exactly 3 bytes; the result is false when there are no
     * rows, and nothing is logged on failure.
     */
    private boolean checkAccCcyCodes() {
        DebugLog.logEnter();

        boolean result = false;
        String element;

        for (HashMap<String, String> row : rows) {
            element = row.get("AccCcyCode");

            result = isValidByteLength(element, 3, 3);
            if (!result) {
                break;
            }
        }

        return result;
    }

    /**
     * Each row's display text must be 1-32 bytes; the result is false when there are no rows.
     */
    private boolean checkDispTexts() {
        DebugLog.logEnter();

        boolean result = false;
        String element;

        for (HashMap<String, String> row : rows) {
            element = row.get("DispText");

            result = isValidByteLength(element, 1, 32);
            if (!result) {
                DebugLog.logError("DISPTEXT ERROR : " + element);
                break;
            }
        }

        return result;
    }

    /**
     * A row with no Icon element fails explicitly; otherwise 0-256 bytes are accepted, so an empty
     * Icon passes. False when there are no rows.
     */
    private boolean checkIcons() {
        DebugLog.logEnter();

        boolean result = false;
        String element;

        for (HashMap<String, String> row : rows) {
            element = row.get("Icon");

            if (element == null) {
                result = false;
            } else {
                result = isValidByteLength(element, 0, 256);
            }

            if (!result) {
                DebugLog.logError("ICON ERROR : " + element);
                break;
            }
        }

        return result;
    }

    /**
     * Checks the byte length of the account name.
     * 
     * @param br
     * @return
     */
    private boolean detectNewline(String br) {
        DebugLog.logEnter();
        // AccountName passes at 1 to 82 bytes inclusive.
        boolean result = isValidByteLength(br, 1, 82);
        if (!result) {
            DebugLog.logError("ACCOUNT NAME ERROR : " + br);
        }
        return result;
    }

    /**
     * Each row's ProductCode must be exactly 2 bytes; the result is false when no rows were
     * collected, and nothing is logged on failure.
     */
    private boolean checkProductCodes() {
        DebugLog.logEnter();

        boolean result = false;
        String element;

        for (HashMap<String, String> row : rows) {
            element = row.get("ProductCode");

            result = isValidByteLength(element, 2, 2);
            if (!result) {
                break;
            }
        }

        return result;
    }

    /**
     * Checks the AccountNo value (index 8) as exactly 7 bytes.
     */
    private boolean parseParams(String line) {
        DebugLog.logEnter();
        boolean result = isValidByteLength(line, 7, 7);
        if (!result) {
            DebugLog.logError("ACCOUNT NO ERROR : " + line);
        }
        return result;
    }

    /**
     * Replaces the stored account rows with the parsed ones.
     */
    private void saveRows() {
        DebugLog.logEnter();

        LinkedList<HashMap<String, String>> staticRows = rows;

        // Clearing first keeps entries from an earlier response from surviving; the list is
        // rebuilt from rows in document order.
        AppState.getDbHandler().getAccount().clear();

        for (HashMap<String, String> row : staticRows) {
            String recv_ProductCode = row.get("ProductCode");
            String recv_AccCcyCode = row.get("AccCcyCode");
            String recv_AvailableBalanceLcy = row.get("AvailableBalanceLcy");
            String recv_DispText = row.get("DispText");
            String recv_IconURI = row.get("Icon");

            // AccountEntry takes the display text before the balance, the reverse of the order the
            // row fields are read above.
            AppState.getDbHandler().getAccount().add(new AccountEntry(
                    recv_ProductCode,
                    recv_AccCcyCode,
                    recv_DispText,
                    recv_AvailableBalanceLcy,
                    recv_IconURI));
        }
    }

    /**
     * AccountType passes only when it is exactly the string "1"; null or any other value fails.
     */
    private boolean checkAccountType(String line) {
        DebugLog.logEnter();

        boolean result = Character.toString('1')
                .equals(line);
        if (!result) {
            DebugLog.logError("ACCOUNT TYPE ERROR : " + line);
        }
        return result;
    }

    /**
     * BankNo must be exactly 4 bytes.
     */
    private boolean checkBankNo(String line) {
        DebugLog.logEnter();
        boolean result = isValidByteLength(line, 4, 4);
        if (!result) {
            DebugLog.logError("BANK NO ERROR : " + line);
        }
        return result;
    }

    /**
     * BranchName must be 1-120 bytes.
     */
    private boolean checkBranchName(String line) {
        DebugLog.logEnter();
        boolean result = isValidByteLength(line, 1, 120);
        if (!result) {
            DebugLog.logError("BRACH NAME ERROR : " + line);
        }
        return result;
    }

    /**
     * BranchNo must be exactly 3 bytes.
     */
    private boolean checkBranchNo(String line) {
        DebugLog.logEnter();
        boolean result = isValidByteLength(line, 3, 3);
        if (!result) {
            DebugLog.logError("BRACH NO ERROR : " + line);
        }
        return result;
    }

    /**
     * Accepts 1-15 bytes. A lone "*" is accepted as is, and anything else must pass isLong; unlike
     * the per-row balance, "-" gets no bypass and goes through isLong.
     */
    private boolean checkTotalBalance(String line) {
        DebugLog.logEnter();
        boolean result = isValidByteLength(line, 1, 15);
        if (result) {
            if (Character.toString('*').equals(line)) {
                // fail safe
            } else {
                result = isLong(line);
                if (!result) {
                    DebugLog.logError("TABLCY ERROR : " + line);
                }
            }
        }
        return result;
    }

    private boolean checkYenConversionDate(String line) {
        DebugLog.logEnter();

        // The date must be exactly 14 bytes and numeric, for example yyyyMMddHHmmss, or the single "-".
        final int length = 14;

        // The "-" test comes first so the placeholder is not rejected by the 14-byte rule; it then
        // skips the isLong check.
        boolean result = Character.toString('-').equals(line) || isValidByteLength(line, length, length);
        if (result) {
            if (Character.toString('-').equals(line)) {
                // fail safe
            } else {
                result = isLong(line);
                if (!result) {
                    DebugLog.logError("YCDATE ERROR : " + line);
                }
            }
        }
        return result;
    }

    private void saveTotalBalance(String value) {
        DebugLog.logEnter();
        // The value is stored as received text, so a "*" placeholder reaches the store unchanged.
        AppState.getDbHandler().getAccount().setTotalBalance(value);
    }

    private void saveYenConversionDate(String value) {
        DebugLog.logEnter();

        AppState.getDbHandler().getAccount().setYenConversionDate(value);

    }

}
