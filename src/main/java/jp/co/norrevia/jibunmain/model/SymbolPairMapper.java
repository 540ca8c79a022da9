/*
 * Builds a two-way lookup table from pairs of string resources and uses it to turn each character
 * of a string into a space-separated word and back again. The constructor fills one HashMap with
 * every pair in both directions, so encode and decode read the same table. encode looks up each
 * character as a one-character key. decode splits its input on spaces and looks up each whole
 * word. The table is filled only in the constructor and only read afterwards.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.Context;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

public class SymbolPairMapper {

    /**
     * Holds both directions of every pair: for a pair (c, w) it maps c to w and w to c. It is
     * created in the constructor and never replaced, so it is non-null whenever encode or decode
     * runs.
     */
    private HashMap<String, String> pairs = null;

    /**
     * Resolves 190 resource strings, that is 95 pairs each put twice, through the context from
     * AppState.getAppContext. That context must therefore exist before construction. Each new
     * instance repeats all these lookups and builds its own map.
     */
    public SymbolPairMapper() {
        DebugLog.logEnter();
        // Each getString result is copied into the map at construction time. Changes to the
        // resources that take effect later do not reach a mapper that already exists.
        Context context = AppState.getAppContext();
        pairs = new HashMap<>();
        // Each pair is put as c to w and then as w to c. For example, with resource strings c and
        // w, encode sees c and appends w, and decode sees w and appends c. A pair added with only
        // one of these two lines works in one direction only, and the other lookup returns null.
        pairs.put(context.getString(R.string.C63), context.getString(R.string.W49));
        pairs.put(context.getString(R.string.W49), context.getString(R.string.C63));
        pairs.put(context.getString(R.string.C01), context.getString(R.string.W77));
        pairs.put(context.getString(R.string.W77), context.getString(R.string.C01));
        pairs.put(context.getString(R.string.C74), context.getString(R.string.W90));
        pairs.put(context.getString(R.string.W90), context.getString(R.string.C74));
        pairs.put(context.getString(R.string.C37), context.getString(R.string.W04));
        pairs.put(context.getString(R.string.W04), context.getString(R.string.C37));
        pairs.put(context.getString(R.string.C52), context.getString(R.string.W28));
        pairs.put(context.getString(R.string.W28), context.getString(R.string.C52));
        pairs.put(context.getString(R.string.C23), context.getString(R.string.W27));
        pairs.put(context.getString(R.string.W27), context.getString(R.string.C23));
        pairs.put(context.getString(R.string.C34), context.getString(R.string.W03));
        pairs.put(context.getString(R.string.W03), context.getString(R.string.C34));
        pairs.put(context.getString(R.string.C38), context.getString(R.string.W64));
        pairs.put(context.getString(R.string.W64), context.getString(R.string.C38));
        pairs.put(context.getString(R.string.C28), context.getString(R.string.W11));
        pairs.put(context.getString(R.string.W11), context.getString(R.string.C28));
        pairs.put(context.getString(R.string.C55), context.getString(R.string.W68));
        pairs.put(context.getString(R.string.W68), context.getString(R.string.C55));
        pairs.put(context.getString(R.string.C81), context.getString(R.string.W89));
        pairs.put(context.getString(R.string.W89), context.getString(R.string.C81));
        // The order of these lines only matters when resolved strings collide. Otherwise the map
        // holds the same entries in whatever order the pairs are added.
        pairs.put(context.getString(R.string.C48), context.getString(R.string.W13));
        pairs.put(context.getString(R.string.W13), context.getString(R.string.C48));
        pairs.put(context.getString(R.string.C27), context.getString(R.string.W58));
        pairs.put(context.getString(R.string.W58), context.getString(R.string.C27));
        pairs.put(context.getString(R.string.C24), context.getString(R.string.W37));
        pairs.put(context.getString(R.string.W37), context.getString(R.string.C24));
        pairs.put(context.getString(R.string.C15), context.getString(R.string.W07));
        pairs.put(context.getString(R.string.W07), context.getString(R.string.C15));
        pairs.put(context.getString(R.string.C14), context.getString(R.string.W25));
        pairs.put(context.getString(R.string.W25), context.getString(R.string.C14));
        pairs.put(context.getString(R.string.C93), context.getString(R.string.W67));
        pairs.put(context.getString(R.string.W67), context.getString(R.string.C93));
        pairs.put(context.getString(R.string.C12), context.getString(R.string.W83));
        pairs.put(context.getString(R.string.W83), context.getString(R.string.C12));
        pairs.put(context.getString(R.string.C54), context.getString(R.string.W72));
        pairs.put(context.getString(R.string.W72), context.getString(R.string.C54));
        pairs.put(context.getString(R.string.C59), context.getString(R.string.W50));
        pairs.put(context.getString(R.string.W50), context.getString(R.string.C59));
        pairs.put(context.getString(R.string.C20), context.getString(R.string.W42));
        pairs.put(context.getString(R.string.W42), context.getString(R.string.C20));
        pairs.put(context.getString(R.string.C49), context.getString(R.string.W70));
        pairs.put(context.getString(R.string.W70), context.getString(R.string.C49));
        pairs.put(context.getString(R.string.C40), context.getString(R.string.W87));
        pairs.put(context.getString(R.string.W87), context.getString(R.string.C40));
        pairs.put(context.getString(R.string.C82), context.getString(R.string.W88));
        pairs.put(context.getString(R.string.W88), context.getString(R.string.C82));
        pairs.put(context.getString(R.string.C89), context.getString(R.string.W62));
        pairs.put(context.getString(R.string.W62), context.getString(R.string.C89));
        pairs.put(context.getString(R.string.C26), context.getString(R.string.W47));
        pairs.put(context.getString(R.string.W47), context.getString(R.string.C26));
        pairs.put(context.getString(R.string.C02), context.getString(R.string.W20));
        pairs.put(context.getString(R.string.W20), context.getString(R.string.C02));
        pairs.put(context.getString(R.string.C75), context.getString(R.string.W06));
        pairs.put(context.getString(R.string.W06), context.getString(R.string.C75));
        pairs.put(context.getString(R.string.C18), context.getString(R.string.W94));
        pairs.put(context.getString(R.string.W94), context.getString(R.string.C18));
        pairs.put(context.getString(R.string.C35), context.getString(R.string.W31));
        pairs.put(context.getString(R.string.W31), context.getString(R.string.C35));
        pairs.put(context.getString(R.string.C85), context.getString(R.string.W33));
        pairs.put(context.getString(R.string.W33), context.getString(R.string.C85));
        pairs.put(context.getString(R.string.C56), context.getString(R.string.W08));
        pairs.put(context.getString(R.string.W08), context.getString(R.string.C56));
        pairs.put(context.getString(R.string.C86), context.getString(R.string.W57));
        pairs.put(context.getString(R.string.W57), context.getString(R.string.C86));
        pairs.put(context.getString(R.string.C71), context.getString(R.string.W02));
        pairs.put(context.getString(R.string.W02), context.getString(R.string.C71));
        pairs.put(context.getString(R.string.C04), context.getString(R.string.W73));
        pairs.put(context.getString(R.string.W73), context.getString(R.string.C04));
        pairs.put(context.getString(R.string.C78), context.getString(R.string.W52));
        pairs.put(context.getString(R.string.W52), context.getString(R.string.C78));
        // HashMap.put replaces the earlier value for an equal key, so if two resources here
        // resolve to the same string, the later line wins. For instance, if C63 and W49 resolved
        // to one string s, the second put would leave s mapped to itself.
        pairs.put(context.getString(R.string.C84), context.getString(R.string.W76));
        pairs.put(context.getString(R.string.W76), context.getString(R.string.C84));
        pairs.put(context.getString(R.string.C60), context.getString(R.string.W21));
        pairs.put(context.getString(R.string.W21), context.getString(R.string.C60));
        pairs.put(context.getString(R.string.C17), context.getString(R.string.W36));
        pairs.put(context.getString(R.string.W36), context.getString(R.string.C17));
        pairs.put(context.getString(R.string.C95), context.getString(R.string.W32));
        pairs.put(context.getString(R.string.W32), context.getString(R.string.C95));
        pairs.put(context.getString(R.string.C76), context.getString(R.string.W15));
        pairs.put(context.getString(R.string.W15), context.getString(R.string.C76));
        pairs.put(context.getString(R.string.C30), context.getString(R.string.W17));
        pairs.put(context.getString(R.string.W17), context.getString(R.string.C30));
        pairs.put(context.getString(R.string.C51), context.getString(R.string.W74));
        pairs.put(context.getString(R.string.W74), context.getString(R.string.C51));
        pairs.put(context.getString(R.string.C31), context.getString(R.string.W26));
        pairs.put(context.getString(R.string.W26), context.getString(R.string.C31));
        pairs.put(context.getString(R.string.C61), context.getString(R.string.W95));
        pairs.put(context.getString(R.string.W95), context.getString(R.string.C61));
        pairs.put(context.getString(R.string.C05), context.getString(R.string.W60));
        pairs.put(context.getString(R.string.W60), context.getString(R.string.C05));
        pairs.put(context.getString(R.string.C16), context.getString(R.string.W46));
        pairs.put(context.getString(R.string.W46), context.getString(R.string.C16));
        pairs.put(context.getString(R.string.C88), context.getString(R.string.W41));
        pairs.put(context.getString(R.string.W41), context.getString(R.string.C88));
        pairs.put(context.getString(R.string.C43), context.getString(R.string.W91));
        pairs.put(context.getString(R.string.W91), context.getString(R.string.C43));
        pairs.put(context.getString(R.string.C33), context.getString(R.string.W92));
        pairs.put(context.getString(R.string.W92), context.getString(R.string.C33));
        pairs.put(context.getString(R.string.C47), context.getString(R.string.W09));
        pairs.put(context.getString(R.string.W09), context.getString(R.string.C47));
        pairs.put(context.getString(R.string.C21), context.getString(R.string.W40));
        pairs.put(context.getString(R.string.W40), context.getString(R.string.C21));
        pairs.put(context.getString(R.string.C73), context.getString(R.string.W55));
        pairs.put(context.getString(R.string.W55), context.getString(R.string.C73));
        pairs.put(context.getString(R.string.C87), context.getString(R.string.W84));
        pairs.put(context.getString(R.string.W84), context.getString(R.string.C87));
        pairs.put(context.getString(R.string.C94), context.getString(R.string.W19));
        pairs.put(context.getString(R.string.W19), context.getString(R.string.C94));
        pairs.put(context.getString(R.string.C42), context.getString(R.string.W71));
        pairs.put(context.getString(R.string.W71), context.getString(R.string.C42));
        pairs.put(context.getString(R.string.C69), context.getString(R.string.W44));
        pairs.put(context.getString(R.string.W44), context.getString(R.string.C69));
        pairs.put(context.getString(R.string.C70), context.getString(R.string.W82));
        pairs.put(context.getString(R.string.W82), context.getString(R.string.C70));
        pairs.put(context.getString(R.string.C65), context.getString(R.string.W23));
        pairs.put(context.getString(R.string.W23), context.getString(R.string.C65));
        pairs.put(context.getString(R.string.C09), context.getString(R.string.W39));
        pairs.put(context.getString(R.string.W39), context.getString(R.string.C09));
        pairs.put(context.getString(R.string.C29), context.getString(R.string.W05));
        pairs.put(context.getString(R.string.W05), context.getString(R.string.C29));
        // encode only ever looks up one-character keys. A pair is therefore reachable from encode
        // only through a side whose string is a single character, and longer strings are reached
        // only by decode.
        pairs.put(context.getString(R.string.C41), context.getString(R.string.W85));
        pairs.put(context.getString(R.string.W85), context.getString(R.string.C41));
        pairs.put(context.getString(R.string.C79), context.getString(R.string.W14));
        pairs.put(context.getString(R.string.W14), context.getString(R.string.C79));
        pairs.put(context.getString(R.string.C44), context.getString(R.string.W18));
        pairs.put(context.getString(R.string.W18), context.getString(R.string.C44));
        pairs.put(context.getString(R.string.C62), context.getString(R.string.W65));
        pairs.put(context.getString(R.string.W65), context.getString(R.string.C62));
        pairs.put(context.getString(R.string.C03), context.getString(R.string.W63));
        pairs.put(context.getString(R.string.W63), context.getString(R.string.C03));
        pairs.put(context.getString(R.string.C91), context.getString(R.string.W59));
        pairs.put(context.getString(R.string.W59), context.getString(R.string.C91));
        pairs.put(context.getString(R.string.C46), context.getString(R.string.W69));
        pairs.put(context.getString(R.string.W69), context.getString(R.string.C46));
        pairs.put(context.getString(R.string.C68), context.getString(R.string.W51));
        pairs.put(context.getString(R.string.W51), context.getString(R.string.C68));
        pairs.put(context.getString(R.string.C50), context.getString(R.string.W22));
        pairs.put(context.getString(R.string.W22), context.getString(R.string.C50));
        pairs.put(context.getString(R.string.C80), context.getString(R.string.W43));
        pairs.put(context.getString(R.string.W43), context.getString(R.string.C80));
        pairs.put(context.getString(R.string.C67), context.getString(R.string.W93));
        pairs.put(context.getString(R.string.W93), context.getString(R.string.C67));
        pairs.put(context.getString(R.string.C90), context.getString(R.string.W30));
        pairs.put(context.getString(R.string.W30), context.getString(R.string.C90));
        pairs.put(context.getString(R.string.C07), context.getString(R.string.W56));
        pairs.put(context.getString(R.string.W56), context.getString(R.string.C07));
        pairs.put(context.getString(R.string.C72), context.getString(R.string.W16));
        pairs.put(context.getString(R.string.W16), context.getString(R.string.C72));
        pairs.put(context.getString(R.string.C36), context.getString(R.string.W12));
        pairs.put(context.getString(R.string.W12), context.getString(R.string.C36));
        pairs.put(context.getString(R.string.C83), context.getString(R.string.W54));
        pairs.put(context.getString(R.string.W54), context.getString(R.string.C83));
        pairs.put(context.getString(R.string.C77), context.getString(R.string.W78));
        pairs.put(context.getString(R.string.W78), context.getString(R.string.C77));
        pairs.put(context.getString(R.string.C11), context.getString(R.string.W81));
        pairs.put(context.getString(R.string.W81), context.getString(R.string.C11));
        pairs.put(context.getString(R.string.C10), context.getString(R.string.W48));
        pairs.put(context.getString(R.string.W48), context.getString(R.string.C10));
        pairs.put(context.getString(R.string.C22), context.getString(R.string.W79));
        pairs.put(context.getString(R.string.W79), context.getString(R.string.C22));
        pairs.put(context.getString(R.string.C13), context.getString(R.string.W34));
        pairs.put(context.getString(R.string.W34), context.getString(R.string.C13));
        pairs.put(context.getString(R.string.C66), context.getString(R.string.W10));
        pairs.put(context.getString(R.string.W10), context.getString(R.string.C66));
        pairs.put(context.getString(R.string.C45), context.getString(R.string.W75));
        pairs.put(context.getString(R.string.W75), context.getString(R.string.C45));
        pairs.put(context.getString(R.string.C19), context.getString(R.string.W01));
        pairs.put(context.getString(R.string.W01), context.getString(R.string.C19));
        pairs.put(context.getString(R.string.C57), context.getString(R.string.W45));
        pairs.put(context.getString(R.string.W45), context.getString(R.string.C57));
        pairs.put(context.getString(R.string.C53), context.getString(R.string.W53));
        pairs.put(context.getString(R.string.W53), context.getString(R.string.C53));
        pairs.put(context.getString(R.string.C32), context.getString(R.string.W61));
        pairs.put(context.getString(R.string.W61), context.getString(R.string.C32));
        pairs.put(context.getString(R.string.C64), context.getString(R.string.W80));
        pairs.put(context.getString(R.string.W80), context.getString(R.string.C64));
        pairs.put(context.getString(R.string.C58), context.getString(R.string.W66));
        pairs.put(context.getString(R.string.W66), context.getString(R.string.C58));
        pairs.put(context.getString(R.string.C08), context.getString(R.string.W29));
        pairs.put(context.getString(R.string.W29), context.getString(R.string.C08));
        pairs.put(context.getString(R.string.C25), context.getString(R.string.W35));
        pairs.put(context.getString(R.string.W35), context.getString(R.string.C25));
        pairs.put(context.getString(R.string.C92), context.getString(R.string.W24));
        pairs.put(context.getString(R.string.W24), context.getString(R.string.C92));
        pairs.put(context.getString(R.string.C39), context.getString(R.string.W38));
        pairs.put(context.getString(R.string.W38), context.getString(R.string.C39));
        pairs.put(context.getString(R.string.C06), context.getString(R.string.W86));
        // Last pair. The map ends with at most 190 entries, and with fewer if any resolved strings
        // repeat.
        pairs.put(context.getString(R.string.W86), context.getString(R.string.C06));
    }

    /**
     * Maps each character of numString to its word and joins the words with single spaces. For
     * example, three characters a, b, c whose words are A, B, C first build "A B C " and then lose
     * the final space, so the result is "A B C". numString must not be null, because toCharArray
     * is called on it directly.
     */
    public String encode(String numString) {
        char[] nums = numString.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (char num : nums) {
            // Each character becomes a one-character String key. A character with no entry gives
            // null, and StringBuffer.append writes a null String as the four letters "null". The
            // output then contains that word instead of the call failing.
            String wordStr = pairs.get(String.valueOf(num));
            // Every word is followed by one space, so a non-empty input always leaves exactly one
            // surplus space at the end of the buffer.
            buffer.append(wordStr).append(" ");
        }
        // 末尾の区切り空白を取り除く（空文字列の場合は何もしない）
        try {
            // For one character with word A, the buffer "A " becomes "A". For an empty input the
            // buffer has length 0, and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
            // The empty catch then lets an empty string be returned.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
        }
        return buffer.toString();
    }

    /**
     * Reverse of encode: splits on single spaces and maps each word back to its character. Words
     * must be separated by exactly one space, because a double space yields an empty token that
     * has no entry. An empty wordString gives an empty string.
     */
    public String decode(String wordString) {
        // Returns early because "".split(" ") yields one empty token, which would otherwise be
        // looked up. A null argument throws NullPointerException here.
        if (wordString.isEmpty()) {
            return "";
        }
        // String.split drops trailing empty tokens, so a trailing space is ignored: "A B " splits
        // into A and B, the same as "A B". A leading space keeps an empty first token.
        String[] words = wordString.split(" ");
        StringBuffer buffer = new StringBuffer();
        for (String word : words) {
            // Results are appended with no separator, and a word with no entry appends "null".
            // decode(encode(s)) gives back s only when every character of s has its own pair, no
            // word contains a space and no resource strings collide.
            buffer.append(pairs.get(word));
        }
        return buffer.toString();
    }

}
