/*
 * Parses a deposit-balance XML response into per-account row lists, validates them and writes the
 * balances into the history store reached through AppState. parseXml fills two parallel lists,
 * accountRows and productCodes, so the rows at index i belong to the product code at index i. It
 * also copies every tag into the shared params map. hasRequiredFields and applyFields walk
 * accountKeys by index; at index 1 applyFields loads currency names and units into
 * currencyInfoByCode, and indexes 4 to 6 then store balances that look them up. When charMode is
 * not 0, only the first four header keys are checked or applied.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.TimeRange;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DepositBalanceParser extends ResponseBase {

    /**
     * Keys in a fixed order: hasRequiredFields and applyFields choose their check or action by a
     * key's position in this list, so inserting or reordering entries changes what runs for each
     * key.
     */
    private final static ArrayList<String> accountKeys;
    /**
     * Lowercase codes that loadCurrencies lets into the SD product's currency list, while CH and
     * TD take every code other than jpn.
     */
    private final static String[] currencyCodes;

    static {

        accountKeys = new ArrayList<String>() {
            {
                add("Response");
                add("ResponseCode");
                add("ExtendedResponseCode");
                add("ExtendedResponseMessage");

                add("AccountFCYCASA");
                add("AccountFCYTD");
                add("AccountFCYSD");

                add("Row");
                add("TypeText");

                add("AccCcyCode");
                add("BookBalance");
                add("AvailableBalanceLcy");

                add("YenConversionDate");
            }
        };
        currencyCodes = new String[]{"usd", "eur", "aud"};
    }

    /**
     * Display name and unit for one currency, filled from the CURRENCY_NM and CURRENCY_UT columns
     * in loadCurrencies.
     */
    public class CurrencyInfo {

        private String name;
        private String unit;

        public CurrencyInfo(String name, String unit) {
            this.name = name;
            this.unit = unit;
        }

        public String getName() {
            return this.name;
        }

        public String getUnit() {
            return this.unit;
        }
    }

    /**
     * One list of rows per account block, in document order; each row maps AccCcyCode, BookBalance
     * and AvailableBalanceLcy to their text.
     */
    private LinkedList<LinkedList<HashMap<String, String>>> accountRows;
    /**
     * Upper-cased TypeText of each account block, added at the same moment as its rows so indexes
     * line up with accountRows.
     */
    private LinkedList<String> productCodes;
    /**
     * Keyed by lowercase currency code and empty until loadCurrencies runs.
     */
    private HashMap<String, CurrencyInfo> currencyInfoByCode;
    private LinkedList<String> supportedCurrencies;

    public DepositBalanceParser(Activity activity, String body, int charMode) {
        super(activity, body, charMode);
        DebugLog.logEnter();
        this.accountRows = new LinkedList<LinkedList<HashMap<String, String>>>();
        this.productCodes = new LinkedList<String>();
        this.currencyInfoByCode = new HashMap<String, CurrencyInfo>();
        this.supportedCurrencies = new LinkedList<String>();
        for (String code : currencyCodes) {
            this.supportedCurrencies.add(code);
        }
    }

    /**
     * Maps an accountKeys index to a product code (4 to CH, 5 to TD, 6 to SD), finds that code's
     * rows through productCodes and stores one balance per row. For example, if the response held
     * a TD block second, index 5 gives TD, indexOf returns 1 and accountRows.get(1) is read. A
     * product absent from the response is only logged.
     */
    private void storeBalances(int account) {
        DebugLog.logEnter();
        String productCode;
        switch (account) {
            case 4:
                productCode = "CH";
                break;
            case 5:
                productCode = "TD";
                break;
            case 6:
                productCode = "SD";
                break;
            default:
                DebugLog.logError("ERROR : id is wrong. id = " + account);
                return;
        }
        int idx = productCodes.indexOf(productCode);
        if (idx < 0) {
            DebugLog.logInfo("Response data does not contain productCode = " + productCode);
            return;
        }
        for (HashMap<String, String> row : accountRows.get(idx)) {
            String depositId = row.get("AccCcyCode");
            if (depositId == null) {
                DebugLog.logError("ERROR : depositId is null.");
                continue;
            }
            // Lowercased to match the keys loadCurrencies wrote, so a response value of USD finds
            // usd.
            depositId = depositId.toLowerCase();
            String depositName;
            String unitCode;
            String bookBalance;
            String availableBalance;
            // A currency that loadCurrencies did not register makes get return null; the resulting
            // NullPointerException is caught and that row is skipped without storing anything.
            try {
                depositName = currencyInfoByCode.get(depositId).getName();
                unitCode = currencyInfoByCode.get(depositId).getUnit();
                bookBalance = row.get("BookBalance");
                availableBalance = row.get("AvailableBalanceLcy");
            } catch (NullPointerException ignored) {
                continue;
            }
            AppState.getDbHandler().getHistory().putBalance(productCode, depositId, new TimeRange(depositName, unitCode, bookBalance, availableBalance));
        }
    }

    /**
     * Checks every row of every account and stops at the first failure. AccCcyCode must be exactly
     * 3 bytes; each balance must be 1 to 15 bytes and also either a lone * or pass isFloat
     * (BookBalance) or isLong (AvailableBalanceLcy). With no accounts or no rows the result stays
     * true.
     */
    private boolean validateBalanceRows() {
        boolean it = true;
        DebugLog.logEnter();
        for (LinkedList<HashMap<String, String>> rows : accountRows) {
            for (HashMap<String, String> row : rows) {
                String accCcyCode = row.get("AccCcyCode");
                if (accCcyCode == null) {
                    DebugLog.logError("ACCCCYCODE ERROR : " + accCcyCode);
                    it = false;
                    break;
                }
                if (!(it = isValidByteLength(accCcyCode, 3, 3))) {
                    DebugLog.logError("ACCCCYCODE ERROR : " + accCcyCode);
                    break;
                }

                String bookBalance = row.get("BookBalance");
                if (!(it = isValidByteLength(bookBalance, 1, 15))) {
                    DebugLog.logError("BOOKBALANCE ERROR : " + bookBalance);
                    break;
                }
                // A lone * skips the numeric test and keeps the true left by the length check, so
                // a value of * passes on its 1-byte length alone.
                if (!Character.toString('*').equals(bookBalance)) {
                    it = isFloat(bookBalance);
                }
                if (!it) {
                    DebugLog.logError("BOOKBALANCE ERROR : " + bookBalance);
                    break;
                }
                String availableBalanceLcy = row.get("AvailableBalanceLcy");
                if (!(it = isValidByteLength(availableBalanceLcy, 1, 15))) {
                    DebugLog.logError("ABLCY ERROR : " + availableBalanceLcy);
                    break;
                }
                if (!Character.toString('*').equals(availableBalanceLcy)) {
                    it = isLong(availableBalanceLcy);
                }
                if (!it) {
                    DebugLog.logError("ABLCY ERROR : " + availableBalanceLcy);
                    break;
                }
            }
            // Carries the inner break out of the outer loop so the first failure is what gets
            // returned.
            if (!it) {
                break;
            }
        }
        return it;
    }

    /**
     * Each TypeText collected by parseXml must be exactly 2 bytes, as CH, TD and SD are; an empty
     * list gives true.
     */
    private boolean validateProductCodes() {
        boolean it = true;
        DebugLog.logEnter();
        for (String productCode : productCodes) {
            if (!(it = isValidByteLength(productCode, 2, 2))) {
                DebugLog.logError("PRODUCT CODE ERROR : " + productCode);
                break;
            }
        }
        return it;
    }

    /**
     * Rebuilds the currency lists from the helper's records after resetting history. Every record
     * whose CURRENCY_CD is not jpn (in any case) goes to CH and TD, only usd, eur or aud also go
     * to SD, and each gets a CurrencyInfo; records without CURRENCY_CD are skipped. storeBalances
     * depends on the map filled here, so this must run before it.
     */
    private void loadCurrencies() {
        DebugLog.logEnter();
        ArrayList<String> chCurrencyCodes = new ArrayList<>();
        ArrayList<String> tdCurrencyCodes = new ArrayList<>();
        ArrayList<String> sdCurrencyCodes = new ArrayList<>();
        AppState.getDbHandler().getHistory().initialize(null);
        for (HashMap<String, String> currencyList : AppState.getHelper().getRecords()) {
            String currencyCode = currencyList.get("CURRENCY_CD");
            if (currencyCode != null) {
                if (!"jpn".equalsIgnoreCase(currencyCode)) {
                    String currencyName = currencyList.get("CURRENCY_NM");
                    String unitCode = currencyList.get("CURRENCY_UT");
                    chCurrencyCodes.add(currencyCode);
                    tdCurrencyCodes.add(currencyCode);
                    if (supportedCurrencies.indexOf(currencyCode.toLowerCase()) >= 0) {
                        sdCurrencyCodes.add(currencyCode);
                    }
                    currencyInfoByCode.put(currencyCode.toLowerCase(), new CurrencyInfo(currencyName, unitCode));
                }
            }
        }
        // All three product lists share the same currencyInfoByCode map.
        AppState.getDbHandler().getHistory().setCurrencies("CH", chCurrencyCodes, currencyInfoByCode);
        AppState.getDbHandler().getHistory().setCurrencies("TD", tdCurrencyCodes, currencyInfoByCode);
        AppState.getDbHandler().getHistory().setCurrencies("SD", sdCurrencyCodes, currencyInfoByCode);
        DebugLog.logExit();
    }

    /**
     * YenConversionDate must be 14 bytes and numeric. A lone "-" is accepted as a placeholder
     * before the length check.
     */
    private boolean detectNewline(String str) {
        DebugLog.logEnter();
        final String symbol = "-";
        boolean it = true;
        // If the length check fails, it becomes false and the numeric check and its log are
        // skipped; a 14-byte value must then also pass isLong.
        if (!Character.toString(symbol.charAt(0)).equals(str) && (it = isValidByteLength(str, 14, 14)))
            if (!(it = isLong(str))) {
                DebugLog.logError("YCDATE ERROR : " + str);
            }
        return it;
    }

    /**
     * Stores the YenConversionDate text as given, including a lone -.
     */
    private void parseParams(String params) {
        DebugLog.logEnter();
        AppState.getDbHandler().getHistory().setYenConversionDate(params);
    }

    /**
     * Runs one check per accountKeys index and stops at the first false. Index 0 only needs the
     * Response tag to have been seen. Indexes 8 and 9 run validateProductCodes and
     * validateBalanceRows over the parsed account data instead of reading their own keys, and
     * index 12 checks YenConversionDate. With charMode other than 0 only indexes 0 to 3 run.
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        final ArrayList<String> keys = accountKeys;

        HashMap<String, String> params = getParams();
        setCharMode(getCharMode());
        final int charMode = getCharMode();
        final int end = charMode == 0 ? 13 : 4;
        boolean it = false;
        for (int i = 0; i < end; i++) {
            String key = keys.get(i);
            String str = params.get(key);

            switch (i) {
                case 0:
                    it = params.containsKey(key);
                    break;
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                    it = true;
                    break;
                case 2:
                    it = isValidCode(str);
                    break;
                case 3:
                    it = isValidText(str);
                    break;
                case 8:
                    it = validateProductCodes();
                    break;
                case 9:
                    it = validateBalanceRows();
                    break;
                case 12:
                    it = detectNewline(str);
                    break;
                default:
                    it = false;
                    break;
            }
            if (!it)
                break;
        }
        return it;
    }

    /**
     * Index order matters here: index 1 applies the response code and calls loadCurrencies, and
     * only after that can indexes 4 to 6 store balances. With charMode other than 0 the loop ends
     * after index 3, so no balances or conversion date are stored.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        final ArrayList<String> keys = accountKeys;
        int i;
        final int charMode = getCharMode();
        final int end = charMode == 0 ? 13 : 4;
        for (i = 0; i < end; i++) {
            String key = keys.get(i);
            String str = getParams().get(key);
            switch (i) {
                case 1:
                    applyByteValue(str);
                    loadCurrencies();
                    break;
                case 2:
                    applyDetails(str);
                    break;
                case 3:
                    applyMessage(str);
                    break;
                case 4:
                case 5:
                case 6:
                    // Passes the index itself, which storeBalances maps to CH, TD or SD.
                    storeBalances(i);
                    break;
                case 12:
                    parseParams(str);
                    break;
                default:
            }
        }
    }

    /**
     * Walks the XML events once. Container tags (Response, the three Account tags and Row) keep no
     * text, while every other start tag reads its text. Inside an account, TypeText must come
     * before any Row, Rows cannot nest, and the three balance fields must sit inside a Row;
     * otherwise it returns false. Any parser or other exception also returns false, logging the
     * last tag name.
     */
    @Override
    public boolean parseXml(String xml) {
        DebugLog.logEnter();
        final ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        String tag = null;
        try {
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            String str = null;
            LinkedList<HashMap<String, String>> rows = null;
            String productCode = null;
            LinkedList<LinkedList<HashMap<String, String>>> rowsList = accountRows;
            boolean rowSuffixFlg = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("Response") || tag.equals("AccountFCYCASA") || tag.equals("AccountFCYTD") || tag.equals("AccountFCYSD") || tag.equals("Row")) {
                        } else {
                            // nextText advances to the matching end tag, so the END_TAG case never
                            // sees these leaf tags.
                            str = parser.nextText();
                        }
                        if (tag.equals("AccountFCYCASA") || tag.equals("AccountFCYTD") || tag.equals("AccountFCYSD")) {
                            rows = new LinkedList<HashMap<String, String>>();
                        }
                        if (tag.equals("TypeText")) {
                            productCode = str.toUpperCase();
                        }
                        if (tag.equals("Row")) {
                            // rowSuffixFlg marks an open Row, so a second Row start before its end
                            // tag is rejected.
                            if (rows != null && productCode != null && rowSuffixFlg == false) {
                                HashMap<String, String> row = new HashMap<String, String>();
                                rows.add(row);
                                rowSuffixFlg = true;
                            } else {
                                DebugLog.logError("ERROR : Error occured at Row tag.");
                                return false;
                            }
                        }
                        if (tag.equals("AccCcyCode") || tag.equals("BookBalance") || tag.equals("AvailableBalanceLcy")) {
                            if (rows != null && productCode != null && rowSuffixFlg) {
                                HashMap<String, String> row = rows.getLast();
                                row.put(tag, str);
                            } else {
                                DebugLog.logError("ERROR : Error occured at CountryContents tag.");
                                return false;
                            }
                        }
                        // Every tag also lands in params. Container tags carry whatever str last
                        // held, which is how Response becomes present for the containsKey check,
                        // and a repeated leaf tag keeps only its last value.
                        getParams().put(tag, str);
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.equals("AccountFCYCASA") || tag.equals("AccountFCYTD") || tag.equals("AccountFCYSD")) {
                            if (productCode != null) {
                                // Rows and product code are added together, keeping both lists the
                                // same length; an account block without TypeText fails here.
                                rowsList.add(rows);
                                productCodes.add(productCode);
                                productCode = null;
                                rows = null;
                            } else {
                                DebugLog.logError("ERROR : Error occured at Account tag end.");
                                return false;
                            }
                        } else if (tag.equals("Row")) {
                            rowSuffixFlg = false;
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }

        return true;
    }

}
