// Stand-in for Firebase's FirebaseMessaging, which cannot be had here. Topics are only kept in this
// process; a run reads them with getTopics().
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = FirebaseMessaging.class.getSimpleName();
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Returns nothing and takes effect at once, while Firebase returns a Task that completes once
     * the server accepts the subscription.
     */
    public synchronized void subscribeToTopic(String topic) {
        if (topics.add(topic))
            Log.d(TAG, "subscribed to " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        if (topics.remove(topic))
            Log.d(TAG, "unsubscribed from " + topic);
    }

    /**
     * The topics subscribed to now, in the order they were first added.
     */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
