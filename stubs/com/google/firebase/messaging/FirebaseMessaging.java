// Stand-in for Firebase Cloud Messaging: topic subscriptions and the auto-init setting, accepted.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Topic subscriptions of this install: each one succeeds (nothing here reads them). */
public class FirebaseMessaging {
    static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) {
        // Completes at once and records nothing, whereas FCM registers the subscription with its
        // server and can fail.
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) { }
}
