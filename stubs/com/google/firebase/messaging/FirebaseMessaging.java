// Stand-in for Firebase Cloud Messaging: records topic subscriptions and the auto-init setting.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Topic subscriptions of this install. */
public class FirebaseMessaging {
    static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Topics subscribed to so far. */
    public final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());
    volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) { autoInitEnabled = enabled; }
}
