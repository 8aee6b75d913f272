// Stand-in for Firebase messaging (com.google.firebase.iid.FirebaseInstanceId), holding only what
// the app calls. The push service can't be reached here, so the token is made once per process
// (a random UUID); that process is this install's lifetime on this host.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
