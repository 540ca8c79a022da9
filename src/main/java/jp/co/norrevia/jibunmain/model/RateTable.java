/*
 * Wraps a list of Rate entries and answers lookups by lowercase currency code. toPairCode maps a
 * code to its pair code, findRate scans the list for that pair, and getRateStatus buckets the
 * found rate into one of three integers. The list starts null and must be supplied through
 * setRates before findRate or getRateStatus is used.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class RateTable {

    private ArrayList<Rate> rates; // レート情報一覧

    public RateTable() {
        this.rates = null;
    }

    // 通貨コードを通貨ペアのコードに変換する
    private String toPairCode(String currency) {

        // Matching is case-sensitive, so "USD" or an unknown code leaves index at -1 and the
        // method returns null, as it also does for null input.
        if (currency != null) {
            int index = -1;
            // 合わない値の場合、何もしない
            switch (currency) {
                case "usd":
                    index = 0;
                    break;
                case "eur":
                    index = 1;
                    break;
                case "aud":
                    index = 2;
                    break;
                case "zar":
                    index = 3;
                    break;
                case "nzd":
                    index = 4;
                    break;
                default:
                    break;
            }
            if (index == 0) {
                return "USDJPY_I";
            }
            if (index == 1) {
                return "EURJPY_I";
            }
            if (index == 2) {
                return "AUDJPY_I";
            }
            if (index == 3) {
                return "ZARJPY_I";
            }
            if (index == 4) {
                return "NZDJPY_I";
            }
        }
        return null;
    }

    public ArrayList<Rate> getRates() {
        return this.rates;
    }

    public Rate findRate(String currency) {
        Rate rate = null;
        ArrayList<Rate> rates = getRates();
        String target = toPairCode(currency);
        // Returns the first entry with an equal pair code; a null target, as for an unknown
        // currency, never matches, so the loop runs to the end and null comes back.
        for (int i = 0; i < rates.size(); i++) {
            rate = rates.get(i);
            String value = rate.getPairCode();
            if (target != null && value != null && target.equals(value)) {
                return rate;
            }
        }

        return null;
    }

    public void setRates(ArrayList<Rate> rates) {
        this.rates = rates;
    }

    public int getRateStatus(String currency) {
        int i;
        Rate rate = findRate(currency);
        if (rate != null) {
            long v = rate.getRateValue();
            // レートの数字で判断
            if (v >= 55) {
                i = 0;
            } else {
                if (v <= 45) {
                    i = 1;
                } else {
                    i = 2;
                }
            }
        } else {
            i = 2;
        }
        return i;
    }
}
