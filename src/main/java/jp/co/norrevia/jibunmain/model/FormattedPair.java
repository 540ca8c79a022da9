/*
 * Keeps two values as two-decimal text and a raw timestamp that can later be reformatted with any
 * SimpleDateFormat pattern. If either number fails to parse, the whole object falls back to the
 * reset state, so callers see "---.--" for both values and a null timestamp rather than a
 * half-filled pair.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A pair of numeric strings formatted to two decimals, together with an
 * optional source timestamp.
 */
public class FormattedPair {
    private String first;
    private String second;
    private String timestamp;

    public FormattedPair() {
        DebugLog.logEnter();
        this.reset();
    }

    public FormattedPair(String first, String second, String timestamp) {
        DebugLog.logEnter();
        try {
            // The timestamp is stored first, so a later number failure still clears it through
            // reset.
            this.setTimestamp(timestamp);
            // No grouping, at least one integer digit and two decimals: "3" becomes "3.00", ".5"
            // becomes "0.50" and "1234.567" becomes "1234.57".
            DecimalFormat moneyFormat = new DecimalFormat("#0.00");
            String formattedFirst = moneyFormat.format(Double.valueOf(first));
            String formattedSecond = moneyFormat.format(Double.valueOf(second));
            this.setFirst(formattedFirst);
            this.setSecond(formattedSecond);
        } catch (IllegalArgumentException | NullPointerException ex) {
            this.reset();
        }
    }

    /**
     * Formats a Date using the given pattern.
     */
    private String formatDate(Date d, String dateFm) {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pattern given to the constructor is replaced here, so only dateFm matters; an
        // invalid pattern throws IllegalArgumentException, which formatTimestamp catches.
        fm.applyPattern(dateFm);
        return fm.format(d);
    }

    /**
     * Parses a timestamp string using the expected format.
     */
    private Date parseTimestamp(String timestamp) throws ParseException {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fm.parse(timestamp);
    }

    private void reset() {
        DebugLog.logEnter();
        this.first = "---.--";
        this.second = "---.--";
        this.timestamp = null;
    }

    private boolean setTimestamp(String value) {
        DebugLog.logEnter();
        this.timestamp = value;
        return true;
    }

    private boolean setSecond(String value) {
        DebugLog.logEnter();
        this.second = value;
        return true;
    }

    private boolean setFirst(String value) {
        DebugLog.logEnter();
        this.first = value;
        return true;
    }

    public String getSecond() {
        DebugLog.logEnter();
        return this.second;
    }

    public String formatTimestamp(String dateFm) {
        DebugLog.logEnter();
        // Stays null when the timestamp is null, does not start in "yyyy-MM-dd HH:mm:ss" form, or
        // dateFm is invalid.
        String currentValue = null;
        try {
            currentValue = this.formatDate(this.parseTimestamp(this.timestamp), dateFm);
        } catch (IllegalArgumentException | NullPointerException | ParseException ex) {
            // ignore
        }
        return currentValue;
    }

    public String getFirst() {
        DebugLog.logEnter();
        return this.first;
    }

    public String formatDate(String dateFm) {
        // Same result as formatTimestamp with the same pattern.
        return formatTimestamp(dateFm);
    }
}
