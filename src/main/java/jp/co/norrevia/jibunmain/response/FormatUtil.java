/*
 * Formats reply values for display: numbers with thousands grouping, yyyyMMdd dates rewritten as
 * yyyy年MM月dd日, and yen amounts.
 */
package jp.co.norrevia.jibunmain.response;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * 電文フォーマットのユーティリティ
 */
public class FormatUtil {
    public static String formatNumber(String strNumber) {
        DebugLog.logEnter();
        String ret = null;
        try {
            // Any failure, including null or non-numeric input, is swallowed and null is returned.
            // For example, "1234567" gives "1,234,567". Fractions round half-even with no
            // decimals, so "1234.5" gives "1,234".
            double doubleNumber = Double.valueOf(strNumber);
            java.text.DecimalFormat df = new java.text.DecimalFormat("###,###");
            ret = df.format(doubleNumber);

        } catch(Exception e) {

        }
        return ret;
    }

    public static String formatDate(String v)
    {
        java.text.SimpleDateFormat inFmt = new java.text.SimpleDateFormat("yyyyMMdd");
        java.text.SimpleDateFormat outFmt = new java.text.SimpleDateFormat("yyyy年MM月dd日");
        String ret = null;
        try
        {
            ret = outFmt.format(inFmt.parse(v));

        }
        catch(java.text.ParseException e)
        {
            // Do nothing.
        }
        return ret;

    }

    public static String formatYen(String v)
    {
        java.text.DecimalFormat df = new java.text.DecimalFormat("##,##0円");
        // Unlike formatNumber, bad input is not caught: a non-integer string throws
        // NumberFormatException. "1500" gives "1,500円" and "0" gives "0円".
        return df.format(Long.parseLong(v));
    }
}
