/*
 * Static text helpers for width conversion, joining, clamped substrings, HTML escaping, date
 * reformatting and dash normalization. Width conversion uses ICU transliterators, and no helper
 * keeps state between calls.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;

import com.ibm.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * String class utilities
 */
public class StringUtils {
    static public String toFullWidth(String str) {
        String result = "";
        // Null or empty input gives "", never null. A transliterator is looked up on every call.
        if(str != null && !str.isEmpty()) {
            Transliterator trans = Transliterator.getInstance("Halfwidth-Fullwidth");
            result = trans.transliterate(str);
        }
        return result;
    }

    static public String join(String separator, Iterable<String> arr) {
        Iterator<String> iter = arr.iterator();
        StringBuilder sb = new StringBuilder();

        // An empty iterable yields "". Otherwise a separator goes only between items, so "," over
        // [a, b, c] gives "a,b,c".
        if (!iter.hasNext()) return sb.toString();

        while (true) {
            sb.append(iter.next());
            if (!iter.hasNext()) return sb.toString();
            sb.append(separator);
        }
    }

    static public String safeSubstring(String str, int beginIndex, int endIndex) {
        int length = str.length();
        // Only endIndex is clamped: safeSubstring("abc", 1, 10) returns "bc", but a beginIndex
        // past the length still throws from substring.
        if (length < endIndex) endIndex = length;
        return str.substring(beginIndex, endIndex);
    }

    static public String toHalfWidth(String str) {
        String result = "";
        // Mirrors toFullWidth in the opposite direction, with the same "" result for null or empty
        // input.
        if(str != null && !str.isEmpty()) {
            Transliterator trans = Transliterator.getInstance("Fullwidth-Halfwidth");
            result = trans.transliterate(str);
        }
        return result;
    }

    static public String escapeHtml(String str) {
        DebugLog.logEnter();
        String result = null;
        if (str != null) {
            // & is replaced first so the ampersands in the entities added afterwards are not
            // escaped again. Null input returns null.
            result = str
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("\'", "&apos;");
        }
        return result;
    }

    static public String normalizeJapaneseDate(String japaneseDate) {
        DateFormat df1 = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
        DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
        String result = "";
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them over into the next year.
        df1.setLenient(false);
        // If five or more characters come before the first character in the regex range, the text
        // is rejected with "" before any parsing.
        if (japaneseDate != null && japaneseDate.split("[\u4e9c-\u9ed1]", 0)[0].length() >= 5)
            return result;
        try {
            // A fixed masked placeholder cannot be parsed as a date, so it is rewritten character
            // by character. The full-width masks become asterisks, its final character is removed
            // and the remaining range characters become slashes. A null input reaches this equals
            // call, throws, and the catch returns "".
            if (japaneseDate.equals("\uff0a\uff0a\uff0a\uff0a\u5e74\uff0a\uff0a\u6708\uff0a\uff0a\u65e5")) {
                result = japaneseDate.replace("\uff0a", "*").replace("\u65e5", "");
                result = result.replaceAll("[\u4e9c-\u9ed1]", "/");
            } else {
                Date date = df1.parse(japaneseDate);
                // A successful parse is rewritten in yyyy/MM/dd form with zero-padded month and
                // day.
                result = df2.format(date);
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    static public String normalizeHyphens(String str) {
        List<String> array = new ArrayList<String>() {{
            add("\uff0d"); //FULLWIDTH-HYPHEN-MINUS U+FF0D
            add("-");      //HYPHEN-MINUS U+002D
            add("\u2212"); //MINUS-SIGN U+2212
            add("\u2012"); //FIGURE DASH U+2012
            add("\u2014"); //EM DASH U+2014
            add("\u2013"); //EN DASH U+2013
            add("\u2015"); //HORIZONTAL-BAR U+2015
            add("\u2500"); //BOX-DRAWINGS-LIGHT-HORIZONTAL U+2500
            add("\u2501"); //BOX-DRAWINGS-HEAVY-HORIZONTAL U+2501
        }};

        for (String s : array) {
            // Every listed dash becomes U+2010, so text typed with any of these variants compares
            // equal afterwards.
            str = str.replace(s, "\u2010");
        }
        return str;
    }
}
