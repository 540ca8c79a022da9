// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase messaging): a push message's
// data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Takes the data map directly, unlike Firebase, whose RemoteMessage is built from a Bundle or
     * its Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = (data != null) ? new HashMap<>(data) : new HashMap<String, String>();
    }

    public Map<String, String> getData() {
        return data;
    }
}
