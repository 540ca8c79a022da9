/*
 * Holds an account's entries, a total-balance string and a conversion date string, with several
 * alias methods that read or write the same three fields. The total is kept in the separator
 * field, which starts as "-". The date is kept both as the raw string and as a Calendar parsed
 * with the pattern yyyyMMddHHmmss. The static check reads the account held by AppState's database
 * handler rather than this instance, and looks for a foreign-currency entry with an actual amount.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import jp.co.norrevia.jibunmain.session.AppState;

public class Holdings {
    private String rawDate;
    private ArrayList<AccountEntry> positions;
    private Calendar parsedDate;
    private String separator;

    public Holdings() {
        DebugLog.logEnter();
        // Created here and never replaced, so clearPositions and addPosition never see null.
        // getPositions hands out this same list, so changes a caller makes to it change the
        // holdings.
        this.positions = new ArrayList();
        this.separator = Character.toString('-');
        this.rawDate = null;
        this.parsedDate = null;
    }

    // True when a foreign currency CH/TD/SD entry carries a value other than "-" or "*"
    public static boolean hasForeignCurrencyHolding() {
        // Returns false when the handler has no account or the account has no entry list. The
        // label must equal "FCY" exactly, while the key matches in any case; an entry with a null
        // separator is skipped. Example: label FCY, key "td" and separator "100" return true, but
        // the same entry with separator "*" does not.
        Holdings holdings = AppState.getDbHandler().getAccount();
        if (holdings != null) {
            ArrayList<AccountEntry> entries = holdings.getPositions();
            if (entries != null) {
                Iterator<AccountEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    AccountEntry entry = (AccountEntry) iterator.next();
                    String key = entry.getKey();
                    if ("FCY".equals(entry.getLabel())) {
                        if (("CH".equalsIgnoreCase(key) || "TD".equalsIgnoreCase(key) || "SD".equalsIgnoreCase(key)) && entry.getSeparator() != null) {
                            if (!entry.getSeparator().equals(Character.toString('-'))) {
                                if (!entry.getSeparator().equals(Character.toString('*'))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void clearPositions() {
        DebugLog.logEnter();
        this.positions.clear();
        DebugLog.logExit();
    }

    public void addPosition(AccountEntry entry) {
        DebugLog.logEnter();
        this.positions.add(entry);
    }

    public boolean setSeparator(String value) {
        DebugLog.logEnter();
        this.separator = value;
        return true;
    }

    public ArrayList<AccountEntry> getPositions() {
        DebugLog.logEnter();
        return this.positions;
    }

    /**
     * Builds a new Calendar on each call. It sets parsedDate to null when the value is null (parse
     * throws NullPointerException) or does not begin with a date in the pattern. The raw string is
     * kept either way, and the result is always true.
     */
    public boolean setRawDate(String value) {
        DebugLog.logEnter();
        this.rawDate = value;
        this.parsedDate = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            this.parsedDate.setTime(format.parse(this.rawDate));
        } catch (ParseException e) {
            this.parsedDate = null;
        } catch (NullPointerException e2) {
            this.parsedDate = null;
        }
        return true;
    }

    public String getSeparator() {
        DebugLog.logEnter();
        return this.separator;
    }

    public Calendar getParsedDate() {
        DebugLog.logEnter();
        return this.parsedDate;
    }

    /**
     * Parses rawDate again instead of using parsedDate, then formats it as year, month and day
     * followed by 年, 月 and 日, with no leading zeros on month or day. Returns null when rawDate is
     * null or cannot be parsed.
     */
    public String formatRawDate() {
        DebugLog.logEnter();
        String result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date parsed = format.parse(this.rawDate);
            format.applyPattern("yyyy年M月d日");
            result = format.format(parsed);
        } catch (ParseException e) {
        } catch (NullPointerException e2) {
        }
        return result;
    }

    public static boolean hasActivePosition() {
        return hasForeignCurrencyHolding();
    }

    // TotalAvailableBalanceLcy (separator), YenConversionDate (raw date) and the account rows.
    public boolean setTotalAvailableBalance(String value) {
        return setSeparator(value);
    }

    public boolean setTotalBalance(String value) {
        return setSeparator(value);
    }

    public String getAccountSum() {
        return getSeparator();
    }

    public boolean setYenConversionDate(String value) {
        return setRawDate(value);
    }

    public Calendar getAccountDate() {
        return getParsedDate();
    }

    public void clear() {
        clearPositions();
    }

    public void add(AccountEntry entry) {
        addPosition(entry);
    }

    public ArrayList<AccountEntry> getEntries() {
        return getPositions();
    }

    public String getTotalAmount() {
        return getSeparator();
    }

    public String getReportDate() {
        return formatRawDate();
    }

    public ArrayList<AccountEntry> getAccountList() {
        return getPositions();
    }
}
