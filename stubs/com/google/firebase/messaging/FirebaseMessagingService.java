// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase messaging): a
// plain service; whoever delivers a push message calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Binding gives null here, unlike Firebase's service, which returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
