// Stand-in for the Firebase client, whose tokens come from Google's servers and Google Play
// services, neither of which can be had here: one token made for this app run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; Firebase's getToken can return null.
     */
    public String getToken() {
        return token;
    }
}
