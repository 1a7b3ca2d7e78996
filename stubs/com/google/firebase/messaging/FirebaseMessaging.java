// Stand-in for the Firebase client, whose topics live on Google's servers, which can't be had
// here: subscribing has nothing to reach and does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here; Firebase's version subscribes and returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
