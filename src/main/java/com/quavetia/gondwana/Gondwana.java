/*
 * Application subclass that sets up process-wide services and shares them with the rest of the
 * app. onCreate turns on Firebase database persistence, messaging auto-init and a global topic
 * subscription, starts ads and app-event logging, and only then stores itself in the static
 * instance field. A lazily built Volley queue is shared through addToRequestQueue and
 * cancelPendingRequests, with requests tagged so they can be cancelled as a group. initChatSDK is
 * called later by an activity and starts the chat library for the signed-in Firebase user; it must
 * run after onCreate because it passes instance as the context.
 */
package com.quavetia.gondwana;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavetia.gondwana.helper.LocaleHelper;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activities.ContactListActivity;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;
import org.chat21.android.utils.IOUtils;

public class Gondwana extends Application {
    /**
     * Set at the end of onCreate and null until then.
     */
    public static Gondwana instance;
    public static final String TAG = Gondwana.class.getSimpleName();
    public RequestQueue requestQueue;

    /**
     * Returns the stored application object; before onCreate has stored it, each call returns a
     * new instance that is not kept.
     */
    public static synchronized Gondwana getInstance() {
        return instance != null ? instance : new Gondwana();
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes TAG, so such requests are cancelled together by
        // cancelPendingRequests(TAG).
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load on older platforms.
        MultiDex.install(this);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing before the first request, because the queue is only created on demand.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue is not tied to any
        // activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public void initChatSDK() {
        // The chat configuration comes from string resources: app id, database URL and storage
        // bucket.
        ChatManager.Configuration appConfiguration = new ChatManager.Configuration.Builder(getString(R.string.chat_firebase_appId))
                .firebaseUrl(getString(R.string.chat_firebase_url))
                .storageBucket(getString(R.string.chat_firebase_storage_bucket))
                .build();

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        // Without a signed-in Firebase user the chat is not started at all.
        if (currentUser != null) {
            Log.d(TAG, "Logged as - " + currentUser.getDisplayName() + "( " + currentUser.getUid() + ")");
            // Subscribes to a topic named after the user id, so pushes can be addressed to this
            // user.
            FirebaseMessaging.getInstance().subscribeToTopic(currentUser.getUid());
            ChatUser chatUser = new ChatUser();
            IChatUser loggedUser;
            try {
                // A user already saved by the chat library is reused. Otherwise one is built from
                // the Firebase account, with Anonymous for a missing display name and a fixed
                // default picture URL.
                loggedUser = (IChatUser) IOUtils.getObjectFromFile(instance, "_SERIALIZED_CHAT_CONFIGURATION_LOGGED_USER");
                if (loggedUser == null) {
                    chatUser = new ChatUser();
                    chatUser.setId(currentUser.getUid());
                    chatUser.setEmail(currentUser.getEmail());
                    String fullName = currentUser.getDisplayName() != null ? currentUser.getDisplayName() : "Anonymous";
                    chatUser.setFullName(fullName);
                    String profilePicUrl = "https://storage.example/v0/b/app.example/o/public%2Fimage%2Fuser.png?alt=media&token=YOUR_STORAGE_TOKEN";
                    chatUser.setProfilePictureUrl(profilePicUrl);
                    loggedUser = chatUser;
                }
            } catch (Exception e) {
                // fall back to the user built so far
                loggedUser = chatUser;
                e.printStackTrace();
            }
            // The ChatUI listeners below are set only after the chat has started.
            ChatManager.start(this, appConfiguration, loggedUser);
            Log.i(TAG, "chat has been initialized with success");

            ChatUI.getInstance().setContext(instance);
            ChatUI.getInstance().enableGroups(true);

            ChatUI.getInstance().setOnMessageClickListener(new OnMessageClickListener() {
                @Override
                public void onMessageLinkClick(TextView textView, ClickableSpan span) {
                    Uri uri = Uri.parse(((URLSpan) span).getURL());
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // The activity is started from the application context, and that requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(linkIntent);
                }
            });

            ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
                @Override
                public void onNewConversationClicked() {
                    // The contact list opens the conversation with the contact picked there.
                    Intent listPeople = new Intent(instance, ContactListActivity.class);
                    listPeople.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(listPeople);
                }
            });
            Log.i(TAG, "ChatUI has been initialized with success");
        } else {
            Log.w(TAG, "chat can't be initialized because chatUser is null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setPersistenceEnabled must come before any other use of the database instance, so it is
        // the first Firebase call here.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.global_channel));

        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));
        AppEventsLogger.activateApp(this);

        // Assigned last, so instance stays null while the services above are initialized.
        instance = this;
    }

    public void setLocale(String lang) {
        LocaleHelper.getInstance(getApplicationContext()).setLocale(lang);
    }


    /**
     * Behaves the same as the two-argument form called with TAG.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }
}
