package jp.co.norrevia.jibunmain.model;

import java.util.HashMap;

/**
 * The "everyone's assets" breakdowns fetched so far, keyed by the encoded filter (plan term).
 */
public class AccountProvider {
    private final HashMap<String, AssetSnapshot> snapshots = new HashMap<>();

    /**
     * A later fetch for the same filter replaces the earlier breakdown.
     */
    public void putAssetSnapshot(String filterKey, AssetSnapshot snapshot) {
        snapshots.put(filterKey, snapshot);
    }

    /**
     * Gives null for a filter that was not fetched yet or was removed.
     */
    public AssetSnapshot getSnapshot(String filterKey) {
        return snapshots.get(filterKey);
    }

    public AssetSnapshot getAssets(String filterKey) {
        return getSnapshot(filterKey);
    }

    public void removeFilter(String filterKey) {
        snapshots.remove(filterKey);
    }
}
