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

    public IChatUser loggedUser;
    public MyPresenceHandler myPresenceHandler;

    ChatManager(IChatUser loggedUser) {
        this.loggedUser = loggedUser;
        this.myPresenceHandler = new MyPresenceHandler(loggedUser != null ? loggedUser.getId() : null);
    }

    public static synchronized void start(Context context, Configuration configuration, IChatUser currentUser) {
        instance = new ChatManager(currentUser);
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager(null);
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
     * The chat backend settings the app builds (app id, database URL, storage bucket). This
     * stand-in keeps its chat in the one database stand-in, so none of them is kept.
     */
    public static class Configuration {
        public static class Builder {
            public Builder(String appId) {
            }

            public Builder firebaseUrl(String firebaseUrl) {
                return this;
            }

            public Builder storageBucket(String storageBucket) {
                return this;
            }

            public Configuration build() {
                return new Configuration();
            }
        }
    }
}
