// Stand-in for Firebase Cloud Messaging: a message delivered by the push service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message read from the delivering intent's extras: every String extra whose key does not
 * start with "gcm." or "google." is a data entry; KEY_TITLE / KEY_BODY make the notification part.
 */
public class RemoteMessage {
    public static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    final Map<String, String> data = new HashMap<>();
    final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only the "gcm." and "google." prefixes are filtered here; Firebase Messaging also
            // leaves the from, message_type and collapse_key extras out of getData.
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) data.put(key, (String) value);
        }
        notification = extras.containsKey(KEY_TITLE) || extras.containsKey(KEY_BODY)
                ? new Notification(extras.getString(KEY_TITLE), extras.getString(KEY_BODY)) : null;
    }

    public Map<String, String> getData() { return data; }
    /** The notification part, or null for a data-only message. */
    public Notification getNotification() { return notification; }

    /** Title and body shown to the user. */
    public static class Notification {
        final String title;
        final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }

        @Override
        public String toString() { return "Notification{title=" + title + ", body=" + body + "}"; }
    }
}
