// Stand-in for the chat SDK (org.chat21.android): the chat session of the signed-in user, started
// by the app with the chat configuration.
package org.chat21.android.core;

import android.content.Context;

import org.chat21.android.core.presence.MyPresenceHandler;
import org.chat21.android.core.users.models.IChatUser;

/**
 * The process-wide chat session. getInstance gives the started session; before start (or after
 * dispose) it gives a session without a user, whose presence handler records nothing, so that a
 * sign-out from a session whose chat never started still works.
 */
public class ChatManager {
    private static ChatManager instance;

    public Context context;
    public Configuration configuration;
    public IChatUser loggedUser;
    public MyPresenceHandler myPresenceHandler;

    ChatManager(Context context, Configuration configuration, IChatUser loggedUser) {
        this.context = context;
        this.configuration = configuration;
        this.loggedUser = loggedUser;
        this.myPresenceHandler = new MyPresenceHandler(loggedUser != null ? loggedUser.getId() : null);
    }

    public static synchronized void start(Context context, Configuration configuration, IChatUser currentUser) {
        instance = new ChatManager(context.getApplicationContext(), configuration, currentUser);
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager(null, null, null);
        }
        return instance;
    }

    /** The signed-in chat user; null when the chat was not started. */
    public IChatUser getLoggedUser() {
        return loggedUser;
    }

    public MyPresenceHandler getMyPresenceHandler() {
        return myPresenceHandler;
    }

    /** Ends the session (sign-out): the user goes offline and the next getInstance has no user. */
    public void dispose() {
        myPresenceHandler.dispose();
        synchronized (ChatManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * The chat backend settings: app id, database URL and storage bucket.
     */
    public static class Configuration {
        public final String appId;
        public final String firebaseUrl;
        public final String storageBucket;

        Configuration(Builder builder) {
            this.appId = builder.appId;
            this.firebaseUrl = builder.firebaseUrl;
            this.storageBucket = builder.storageBucket;
        }

        public static class Builder {
            String appId;
            String firebaseUrl;
            String storageBucket;

            public Builder(String appId) {
                this.appId = appId;
            }

            public Builder firebaseUrl(String firebaseUrl) {
                this.firebaseUrl = firebaseUrl;
                return this;
            }

            public Builder storageBucket(String storageBucket) {
                this.storageBucket = storageBucket;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
