/*
 * Builds and posts one app notification from a message and a count, and fills in a default text
 * when the message is empty. A tap opens the Notifications screen, a share action sends the text
 * through a chooser, and the app name is the title. The notification is posted under a fixed tag
 * and id, so each call replaces the one before, and LocationUpdateHelper cancels it by the same
 * pair.
 */
package com.quavetia.gondwana.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavetia.gondwana.Notifications;
import com.quavetia.gondwana.R;

public class AppNotifier {

    public Context context;

    public AppNotifier(Context context){
        this.context = context;
    }

    /**
     * message must not be null, because isEmpty is called on it; notificationItems is shown as the
     * notification's number.
     */
    public void notify(String message, int notificationItems) {

        Resources resources = context.getResources();
        Bitmap logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

        String appName = resources.getString(R.string.app_name_hindi);

        // text fills the content, the big-text style and the shared text, while the ticker keeps
        // the raw message, so an empty message gives an empty ticker.
        String text = message;
        if(message.isEmpty()){
            text = resources.getString(R.string.app_aim);
        }

        final Notification notification = new Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(appName)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(logo)
                .setTicker(message)
                .setNumber(notificationItems)
                .setContentIntent(PendingIntent.getActivity(context,0,
                        new Intent(context, Notifications.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new Notification.BigTextStyle().bigText(text)
                            .setBigContentTitle(appName)
                            .setSummaryText(text))
                .addAction(R.drawable.ic_menu_share,resources.getString(R.string.action_share),
                        PendingIntent.getActivity(context,0,
                            Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, text),
                                    appName),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_reply_black_24dp,resources.getString(R.string.action_reply),null)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag "GondwanaAppNotifier" with id 0 is the pair that LocationUpdateHelper cancels when
        // location updates stop.
        notificationManager.notify("GondwanaAppNotifier",0,notification);
    }
}
