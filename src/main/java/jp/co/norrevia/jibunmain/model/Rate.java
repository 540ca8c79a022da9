/*
 * Holds a currency pair code and its rate as text, both null until set.
 */
package jp.co.norrevia.jibunmain.model;

public class Rate {
    private String pairCode;
    private String rateText;

    public Rate() {
        this.pairCode = null;
        this.rateText = null;
    }

    public String getPairCode() {
        return this.pairCode;
    }

    public void setPairCode(String string) {
        this.pairCode = string;
    }

    public String getRateText() {
        return this.rateText;
    }

    public void setRateText(String string) {
        this.rateText = string;
    }

    public long getRateValue() {
        // Parses the text as a whole long on each call, so null, or text with a decimal point such
        // as "150.25", throws NumberFormatException.
        return Long.parseLong(getRateText());
    }
}
