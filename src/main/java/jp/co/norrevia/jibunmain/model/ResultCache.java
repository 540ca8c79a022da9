/*
 * Maps string keys to FormattedPair results; getCount, getRate and getRatePair are aliases over
 * size and lookup.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.HashMap;
import java.util.Locale;

/**
 * Simple in-memory store of FormattedPair objects keyed by code;
 * lookups upper-case the key and fall back to an empty FormattedPair.
 */
public class ResultCache {
    private HashMap<String, FormattedPair> entries = new HashMap<>();

    public int size() {
        DebugLog.logEnter();
        return this.entries.size();
    }

    public FormattedPair lookup(String unitCd) {
        DebugLog.logEnter();
        FormattedPair pair;
        if (unitCd != null) {
            pair = this.entries.get(unitCd.toUpperCase(Locale.getDefault()));
        } else {
            pair = null;
        }
        if (pair == null) {
            // The fallback is a new object on each call and is not stored, so it shows "---.--"
            // values and a null timestamp.
            pair = new FormattedPair();
        }
        return pair;
    }

    public void put(String key, FormattedPair value) {
        // Keys are stored as given without upper-casing, so an entry put under a lower-case key is
        // never returned by lookup.
        this.entries.put(key, value);
    }

    public void clear() {
        DebugLog.logEnter();
        // Replaces the map with a new, empty one.
        this.entries = new HashMap<>();
        DebugLog.logExit();
    }

    public int getCount() {
        return size();
    }

    public FormattedPair getRate(String unitCd) {
        return lookup(unitCd);
    }

    public FormattedPair getRatePair(String unitCd) {
        return lookup(unitCd);
    }
}
