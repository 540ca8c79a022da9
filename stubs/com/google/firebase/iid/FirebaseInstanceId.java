// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id): the app instance
// gets a random id once per process; a token is the id bound to the sender id and scope.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        // Returns at once; the real call blocks and must not run on the main thread.
        return token(authorizedEntity, scope);
    }

    private String token(String authorizedEntity, String scope) {
        return id + ":" + scope + ":" + authorizedEntity;
    }

    public String getToken() {
        return token("", "*");
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        }, null);
    }
}
