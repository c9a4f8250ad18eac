/*
 * Background service that, while a user is signed in, listens to that user's notification entries
 * and to the shared requests list in the realtime database. The signed-in user is read once, when
 * the service object is built. onCreate attaches a NotificationListener and a RequestListener,
 * each given this service, and onDestroy detaches them. onStartCommand returns START_STICKY, so
 * the system restarts the service after killing it, and onBind returns null, so the service can
 * only be started, not bound.
 */
package com.quavetia.gondwana.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import data.handler.app.listener.NotificationListener;
import data.handler.app.listener.RequestListener;

public class FirebaseDatabaseUpdates extends Service {

    public static Intent getIntent(Context context) {
        return new Intent(context, FirebaseDatabaseUpdates.class);
    }

    public final String tag = FirebaseDatabaseUpdates.class.getSimpleName();

    /**
     * Fixed at construction; a later sign-in or sign-out has no effect until a new service
     * instance is created.
     */
    public final FirebaseUser user;

    public FirebaseDatabaseUpdates() {
        this.user = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Path notifications/<uid>; returns null after a debug log when there is no user.
     */
    public final DatabaseReference getNotificationsReference() {
        if(user != null)
            return FirebaseDatabase.getInstance().getReference().child("notifications").child(user.getUid());
        Log.d(tag, "user must be logged in");
        return null;
    }

    /**
     * The requests node is shared, not kept per user, but it is still only returned when a user is
     * present.
     */
    public final DatabaseReference getRequestsReference() {
        if(user != null)
            return FirebaseDatabase.getInstance().getReference().child("requests");
        Log.d(tag, "user must be logged in");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        removeListeners();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag,"onStartCommand: Received start id " + startId + ": " + intent);
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.d(tag, "onCreate: Update Service is being created...");
        // Runs once per service instance, so the listeners are added once even when onStartCommand
        // is called several times.
        addListeners();
    }

    public void addListeners() {
        if(user != null) {
            getNotificationsReference().addChildEventListener(new NotificationListener(this));
            getRequestsReference().addChildEventListener(new RequestListener(this));
            Log.d(tag, "database listener added");
        }
        else {
            Log.d(tag, "user must be logged in, database listener not added");
        }
    }

    /**
     * Both references are null without a user; then no listener was added and none is removed.
     */
    public void removeListeners() {
        Log.d(tag, "removing all listeners");
        if (user != null) {
            getNotificationsReference().removeEventListener(new NotificationListener(this));
            getRequestsReference().removeEventListener(new RequestListener(this));
        }
    }

    /**
     * Needs a user: without one the reference is null and this call throws NullPointerException.
     */
    public void removeNotificationListener() {
        Log.d(tag, "removing notification listener");
        getNotificationsReference().removeEventListener(new NotificationListener(this));
    }

    /**
     * Needs a user, for the same reason as removeNotificationListener.
     */
    public void removeRequestListener() {
        Log.d(tag, "removing request listener");
        getRequestsReference().removeEventListener(new RequestListener(this));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
