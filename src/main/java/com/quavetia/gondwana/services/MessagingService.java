/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications that open a
 * screen named in the message data. onMessageReceived picks a package from the "category" data
 * entry, resolves the "activity" entry to a class in that package, copies the routing extras onto
 * an intent and hands it to showNotification. showNotification creates the notification channel on
 * Android 8.0 and later and posts with a random id. onNewToken saves a refreshed token to
 * preferences and, if a user was signed in when the service object was built, writes the token
 * with a server timestamp under peoples/<uid>.
 */
package com.quavetia.gondwana.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavetia.gondwana.MainActivity;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.chat21.android.utils.ChatUtils;

public class MessagingService extends FirebaseMessagingService {

    public final String tag = MessagingService.class.getSimpleName();

    /**
     * Read once in the constructor; onNewToken uses this value, not the user signed in at that
     * moment.
     */
    public FirebaseUser user;

    public MessagingService() {
        super();
        this.user = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Changes the passed intent: the message is added as the "message" extra and CLEAR_TOP is set,
     * so an existing copy of the target activity in the task comes forward and the activities
     * above it are closed.
     */
    public final void showNotification(String title, String message, Intent intent) {
        intent.putExtra("message",message);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Random generator = new Random();
        // Ids run from 0 to 2999; two notifications that draw the same id replace one another.
        int notificationId = generator.nextInt(3000);
        // The id is also the request code, so each notification keeps its own extras, and
        // FLAG_ONE_SHOT lets its tap fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getString(R.string.global_channel);

        // Channels exist only from Android 8.0 (O); creating an existing channel again does not
        // reset settings the user changed, so this runs on every notification without overriding
        // them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, ChatUtils.getApplicationName(this), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Important Broadcast Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Times in ms alternate between off and on: wait 0, vibrate 1000, pause 500, vibrate
            // 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // getSystemService can return null, and then nothing is posted.
        if(notificationManager != null)
            notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(tag,"notification received");

        // Messages without a category are dropped before any notification is built.
        String category = remoteMessage.getData().get("category");

        if (category == null) {
            Log.w(tag, "Category is null");
            return;
        }

        String activityPrefix;
        // The category selects the package that data "activity" is resolved in. For example,
        // "request" with activity "X" gives com.quavetia.gondwana.user.X. Unknown categories use
        // the root package.
        switch (category) {
            case "system":
                activityPrefix = "com.quavetia.gondwana";
                Log.w(tag, "system notification");
                break;
            case "request":
                activityPrefix = "com.quavetia.gondwana.user";
                Log.d(tag, "request notification");
                break;
            case "engagement":
                activityPrefix = "com.quavetia.gondwana.activities";
                Log.d(tag, category + " notification");
                break;
            case "broadcast":
                Log.w(tag, "push notification");
                activityPrefix = "com.quavetia.gondwana";
                break;
            default:
                activityPrefix = "com.quavetia.gondwana";
                Log.w(tag, "Unknown notification category: " + category);
        }

        // Only messages that carry a notification payload are shown; data-only messages produce
        // nothing here.
        if(remoteMessage.getNotification() != null) {
            try {
                Log.d(tag, remoteMessage.getNotification().toString());

                String title = remoteMessage.getNotification().getTitle();
                String body =  remoteMessage.getNotification().getBody();

                Log.d(tag, "Data:" + remoteMessage.getData());

                final Map<String, String> data = remoteMessage.getData();

                final Intent intent;

                // Class.forName throws ClassNotFoundException for a name that is not in the chosen
                // package; the catch below prints it and no notification is shown. With no
                // activity entry, the intent opens MainActivity.
                if(data.get("activity") != null) {

                    final Class activityClass = Class.forName(activityPrefix + "." + data.get("activity"));

                    intent = new Intent(this, activityClass);
                }
                else {
                    intent = new Intent(this, MainActivity.class);
                }

                // Missing entries become null extras; "key_name" and "key_value" are passed on as
                // "key" and "val".
                intent.putExtra("activity", data.get("activity"));
                intent.putExtra("fragment", data.get("fragment"));
                intent.putExtra("key", data.get("key_name"));
                intent.putExtra("val", data.get("key_value"));

                showNotification(title, body, intent);

            }
            catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        Log.d(tag, "New Token: " + refreshedToken);

        // Saved before the database write, so the token is kept on the device even with no
        // signed-in user or when the write fails.
        PreferenceManager.getInstance(getApplicationContext()).setValue("fcm_token", refreshedToken);

        /*
         * Update the token on firebase database if user is logged in
         */
        if(user != null) {
            final HashMap<String, Object> fcmToken = new HashMap<>();
            fcmToken.put("fcm_token", refreshedToken);
            // The database server replaces ServerValue.TIMESTAMP with its own time when the value
            // is written.
            fcmToken.put("timestamp", ServerValue.TIMESTAMP);
            DatabaseReference rootReference = FirebaseDatabase.getInstance().getReference();
            // updateChildren touches only these two fields and leaves the rest of the user's entry
            // as it is.
            rootReference.child("peoples").child(user.getUid()).updateChildren(fcmToken, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if(databaseError == null)
                        Log.d(tag, "FCM token has been updated on user database");
                    else
                        Log.d(tag, databaseError.getMessage());
                }
            });
        }
    }
}
