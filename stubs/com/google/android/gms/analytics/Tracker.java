// Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics): the hits sent
// are kept in memory, each with the screen name current when it was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // Hits are only kept in this list; the real Tracker sends them off the device.
        hits.add(hit);
    }
}
