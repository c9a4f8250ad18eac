// Stand-in for Firebase Cloud Messaging: the app's receiving service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Started with ACTION intents: one carrying EXTRA_TOKEN becomes onNewToken, any other becomes
 * onMessageReceived with a RemoteMessage made from the extras.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    /** Extra holding a newly issued registration token. */
    public static final String EXTRA_TOKEN = "google.firebase.new_token";

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run here on the main thread inside onStartCommand, whereas FCM calls
        // onMessageReceived and onNewToken on a background thread.
        if (intent != null && ACTION.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
