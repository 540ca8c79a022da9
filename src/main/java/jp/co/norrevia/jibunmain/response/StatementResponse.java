/*
 * Parses an XML statement reply into a flat params map plus one map per Row element, validates the
 * counts and each row's fields, and then writes the header counts and rows into the shared DB
 * handler's history lists. parseXml fills both structures. hasRequiredFields sets mode from
 * getCharMode(), walks fieldNames by index and stops at the first failed check, and applyFields
 * then stores values by the same indexes. The row validators rely on parseParams having run before
 * them, because it ties the row count to NoOfRecords. In a non-zero char mode only the first four
 * fields are checked and applied.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.TimestampRecord;
import jp.co.norrevia.jibunmain.session.AppState;

public class StatementResponse extends ResponseBase {
    /**
     * The order matters: hasRequiredFields and applyFields pick each check or store step by its
     * index in this list, and a non-zero char mode uses only the first four entries.
     */
    private static final ArrayList<String> fieldNames = new ArrayList<String>(){{
        add("Response");
        add("ResponseCode");
        add("ExtendedResponseCode");
        add("ExtendedResponseMessage");
        add("SearchResultCnt");
        add("NoOfRecords");
        add("Statement");
        add("Row");
        add("TxnDateTime");
        add("Reftxnno");
        add("CreditDebit");
        add("Amount");
        add("Description");
    }};
    /**
     * Copied from getCharMode() in hasRequiredFields. A value of 1 sends the store methods to the
     * session record alone; any other value sends them to both the session and backup records.
     */
    private int mode;
    /**
     * One map per Row element, in document order, holding that row's five fields. Only the
     * constructor creates it, and parseXml appends to it.
     */
    private LinkedList<HashMap<String, String>> rows;

    private boolean validateAmounts() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        String noOfRecords = params.get("NoOfRecords");
        LinkedList<HashMap<String, String>> result = rows;
        boolean validityFlag = false;
        // With N records, each Amount must be 1 to 16 bytes long. With zero records the single
        // placeholder row must carry an empty Amount, and a missing or empty NoOfRecords fails.
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            if (noOfRecordsNum != 0) {
                for (int i = 0; i < noOfRecordsNum; i++) {
                    validityFlag = isValidByteLength(result.get(i).get("Amount"), 1, 16);
                    if (!validityFlag) {
                        break;
                    }
                }
            } else {
                validityFlag = "".equals(result.get(0).get("Amount"));
            }
        }
        return validityFlag;
    }

    private boolean validateCreditDebits() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        String noOfRecords = params.get("NoOfRecords");
        LinkedList<HashMap<String, String>> result = rows;
        boolean validityFlag = false;
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            if (noOfRecordsNum != 0) {
                for (int i = 0; i < noOfRecordsNum; i++) {
                    String cd = result.get(i).get("CreditDebit");
                    // Each CreditDebit must be exactly "C" or "D". For zero records the
                    // placeholder row's value must be empty.
                    validityFlag = cd.equals(Character.toString('C')) ||
                            cd.equals(Character.toString('D'));
                    if (!validityFlag) {
                        break;
                    }
                }
            } else {
                validityFlag = "".equals(result.get(0).get("CreditDebit"));
            }
        }
        return validityFlag;
    }

    private boolean validateDescriptions() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        String noOfRecords = params.get("NoOfRecords");
        LinkedList<HashMap<String, String>> result = rows;
        boolean validityFlag = false;
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            if (noOfRecordsNum != 0) {
                for (int i = 0; i < noOfRecordsNum; i++) {
                    validityFlag = isValidByteLength(result.get(i).get("Description"), 1, 120);
                    if (!validityFlag) {
                        break;
                    }
                }
            } else {
                validityFlag = "".equals(result.get(0).get("Description"));
            }
        }
        return validityFlag;
    }

    private byte detectNewline(String cd) {
        DebugLog.logEnter();
        // Maps "C" to 1 and every other value to 2. storeRecords keeps the result as the record
        // flag.
        byte s = 0x01;
        if (!cd.equals(Character.toString('C'))) {
            s = 0x02;
        }
        return s;
    }

    private boolean validateReftxnnos() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        String noOfRecords = params.get("NoOfRecords");
        LinkedList<HashMap<String, String>> result = rows;
        boolean validityFlag = false;
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            if (noOfRecordsNum != 0) {
                for (int i = 0; i < noOfRecordsNum; i++) {
                    String s = result.get(i).get("Reftxnno");
                    // A missing Reftxnno fails outright, while an empty one passes the 0 to 40
                    // byte range.
                    if (s == null) {
                        validityFlag = false;
                    } else {
                        validityFlag = isValidByteLength(
                                result.get(i).get("Reftxnno"), 0, 40);
                    }
                    if (!validityFlag) {
                        break;
                    }
                }
            } else {
                validityFlag = "".equals(result.get(0).get("Reftxnno"));
            }
        }
        return validityFlag;
    }

    private boolean validateTxnDateTimes() {
        DebugLog.logEnter();
        HashMap<String,String> params = getParams();
        String noOfRecords = params.get("NoOfRecords");
        boolean validityFlag = false;
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            LinkedList<HashMap<String, String>> result = rows;
            if (noOfRecordsNum != 0) {
                for (int i = 0; i < noOfRecordsNum; i++) {
                    String s = result.get(i).get("TxnDateTime");
                    // Each TxnDateTime must be exactly 14 bytes long and must also pass isLong.
                    validityFlag = isValidByteLength(s, 14, 14);
                    if (!validityFlag) {
                        break;
                    }
                    validityFlag = isLong(s);
                    if (!validityFlag) {
                        break;
                    }
                }
            } else {
                validityFlag = "".equals(result.get(0).get("TxnDateTime"));
            }
        }
        return validityFlag;
    }

    private boolean parseParams(String noOfRecords) {
        DebugLog.logEnter();
        LinkedList<HashMap<String, String>> result = rows;
        boolean validityFlag = false;
        if (!"".equals(noOfRecords) && noOfRecords != null) {
            long noOfRecordsNum = Long.parseLong(noOfRecords);
            // Zero records are accepted only with exactly one Row, the empty placeholder that the
            // validators then read at index 0. Otherwise the count must not exceed 300, must equal
            // the number of Row elements, and must be 1 to 10 bytes long. So "3" with three rows
            // passes, while "3" with two rows, or "301", fails.
            if (noOfRecordsNum == 0 && result.size() == 1) {
                validityFlag = true;
            } else {
                if (noOfRecordsNum > 300 || noOfRecordsNum != result.size()) {
                    return false;
                }
                validityFlag = isValidByteLength(noOfRecords, 1, 10);
            }
        }
        return validityFlag;
    }

    private void storeRecords() {
        DebugLog.logEnter();
        String noOfRecords = getParams().get("NoOfRecords");
        // Runs only after hasRequiredFields has passed, so rows holds at least NoOfRecords
        // entries. With zero records the loop stores nothing.
        long noOfRecordsNum = Long.parseLong(noOfRecords);
        LinkedList<HashMap<String, String>> result = rows;
        LinkedList<TimestampRecord> records = new LinkedList<>();
        for (int i = 0; i < noOfRecordsNum; i++) {
            String txnDateTime = result.get(i).get("TxnDateTime");
            HistoryList hl;
            String refTxnNo = result.get(i).get("Reftxnno");
            byte creditDebit = detectNewline(result.get(i).get("CreditDebit"));
            // Amount is parsed as a long and stored through setTimestamp, and Reftxnno through
            // setIgnoredText. For example, a row with CreditDebit "D" and Amount "1500" becomes
            // flag 2 and timestamp 1500.
            long amount = Long.parseLong(result.get(i).get("Amount"));
            String description = result.get(i).get("Description");
            records.add(new TimestampRecord());
            records.get(i).setDateText(txnDateTime);
            records.get(i).setIgnoredText(refTxnNo);
            records.get(i).setFlag(creditDebit);
            records.get(i).setTimestamp(amount);
            records.get(i).setTag(description);
            // Mode 1 stores into the primary list only; other modes store into both lists.
            if (mode != 1) {
                AppState.getDbHandler().getSessionRecord().addItem(records.get(i));
                hl = AppState.getDbHandler().getBackupRecord();
            } else {
                hl = AppState.getDbHandler().getSessionRecord();
            }
            hl.addItem(records.get(i));
        }
    }

    /**
     * SearchResultCnt must be 1 to 10 bytes long. Its numeric value is parsed only later, in
     * storeSearchResultCnt.
     */
    private boolean validateSearchResultCnt(String src) {
        DebugLog.logEnter();
        return isValidByteLength(src, 1, 10);
    }

    private void storeNoOfRecords(String noOfRecords) {
        DebugLog.logEnter();
        // NoOfRecords becomes the version of the chosen history lists, following the same mode
        // split as storeRecords.
        long nor = Long.parseLong(noOfRecords);
        HistoryList hl;
        if (mode != 1) {
            AppState.getDbHandler().getSessionRecord().setVersion(nor);
            hl = AppState.getDbHandler().getBackupRecord();
        } else {
            hl = AppState.getDbHandler().getSessionRecord();
        }
        hl.setVersion(nor);
    }

    private void storeSearchResultCnt(String searchResultCnt) {
        DebugLog.logEnter();
        // SearchResultCnt becomes the timestamp of the chosen history lists, again split by mode.
        long src = Long.parseLong(searchResultCnt);
        HistoryList hl;
        if (mode != 1) {
            AppState.getDbHandler().getSessionRecord().setTimestamp(src);
            hl = AppState.getDbHandler().getBackupRecord();
        } else {
            hl = AppState.getDbHandler().getSessionRecord();
        }
        hl.setTimestamp(src);

    }

    public void setResponseType(int mode) {
        this.mode = mode;
    }

    public StatementResponse(Activity classContext, String activityName, int characterType) {
        super(classContext, activityName, characterType);
        DebugLog.logEnter();
        // mode starts at 0, so unless hasRequiredFields or setResponseType runs first, the store
        // methods write to both lists.
        rows = new LinkedList<>();
        mode = 0;
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        ArrayList<String> names = fieldNames;
        HashMap<String, String> params = getParams();
        // mode is set here, so applyFields and the store methods depend on this method having run
        // first.
        setResponseType(getCharMode());
        int fieldCount = 13;
        if (getCharMode() != 0) {
            fieldCount = 4;
        }
        boolean ret = false;
        // Checks run in list order and stop at the first failure, so later checks can assume the
        // earlier ones passed. ResponseCode at index 1 is always accepted, and Statement and Row
        // only need to be present.
        for (int i = 0; i < fieldCount; i++) {
            String name = names.get(i);
            String value = params.get(name);
            switch (i) {
                case 0:
                case 6:
                case 7:
                    ret = params.containsKey(name);
                    break;
                case 1:
                    ret = true;
                    break;
                case 2:
                    ret = isValidCode(value);
                    break;
                case 3:
                    ret = isValidText(value);
                    break;
                case 4:
                    ret = validateSearchResultCnt(value);
                    break;
                case 5:
                    ret = parseParams(value);
                    break;
                case 8:
                    ret = validateTxnDateTimes();
                    break;
                case 9:
                    ret = validateReftxnnos();
                    break;
                case 10:
                    ret = validateCreditDebits();
                    break;
                case 11:
                    ret = validateAmounts();
                    break;
                case 12:
                    ret = validateDescriptions();
                    break;
                default:
                    ret = false;
                    break;
            }
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        ArrayList<String> names = fieldNames;
        int fieldCount = 13;
        if (getCharMode() != 0) {
            fieldCount = 4;
        }
        // Only indexes 1 to 6 do anything here. Row and the per-row fields at indexes 7 to 12 are
        // stored together by storeRecords at index 6. In a non-zero char mode only ResponseCode,
        // ExtendedResponseCode and ExtendedResponseMessage are applied.
        for (int i = 0; i < fieldCount; i++) {
            String name = names.get(i);
            String value = getParams().get(name);
            switch (i) {
                case 1:
                    applyByteValue(value);
                    break;
                case 2:
                    applyDetails(value);
                    break;
                case 3:
                    applyMessage(value);
                    break;
                case 4:
                    storeSearchResultCnt(value);
                    break;
                case 5:
                    storeNoOfRecords(value);
                    break;
                case 6:
                    storeRecords();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean parseXml(String parsingData) {
        DebugLog.logEnter();
        String tag = null;
        String text = null;
        ByteArrayInputStream stream = null;
        int rownum = 0;
        boolean ret = false;
        stream = new ByteArrayInputStream(parsingData.getBytes());
        XmlPullParser xpp = Xml.newPullParser();
        LinkedList<HashMap<String, String>> result = rows;
        try {
            xpp.setInput(stream, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    // The container elements have no text to read, so they are stored with
                    // whatever text was read last, or null before any. Later only their presence
                    // is checked.
                    if (!(tag.equals("Response") || tag.equals("Statement") || tag.equals("Row"))) {
                        text = xpp.nextText();
                    }
                    if (tag.equals("Row")) {
                        // Each Row opens a new map at the end of rows, and the five per-row fields
                        // that follow go into the latest map. If one of them appears before any
                        // Row, the index is -1 and the parse fails.
                        result.add(rownum, new HashMap<String, String>());
                        rownum++;
                    }
                    if (tag.equals("TxnDateTime") ||
                            tag.equals("Reftxnno") ||
                            tag.equals("CreditDebit") ||
                            tag.equals("Amount") ||
                            tag.equals("Description")) {
                        result.get(rownum - 1).put(tag, text);
                    }
                    // Every element is also written to the flat params map, so the row fields
                    // there hold the last row's values.
                    getParams().put(tag, text);
                }
                eventType = xpp.next();
            }
            // Any exception leaves ret false but keeps whatever params and rows were filled before
            // it.
            ret = true;
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        }
        return ret;
    }
}
