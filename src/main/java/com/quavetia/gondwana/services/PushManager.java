/*
 * Groups push-registration steps around Firebase's instance id. Both access getters return null,
 * so isLoggedIn is false, checkRegistered never calls sendRegistrationToServer, and
 * getNotification logs "Access:null". generateFCMToken asks Firebase for the instance id
 * asynchronously and logs the token in the result. getInstance builds a new object on each call,
 * and the context passed in is not stored.
 */
package com.quavetia.gondwana.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Objects;
import java.util.UUID;

public class PushManager {

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public final String tag = PushManager.class.getSimpleName();

    public PushManager(Context context) {

    }

    public String getAccess() {
        return null;
    }

    public String getGcmAccess() {
        return null;
    }

    public boolean isLoggedIn() {
        return getAccess() != null;
    }

    public void getNotification () {
        final String access = getAccess();
        Log.d(tag, "Access:" + access);
    }

    public void getNotificationState () {
        // A null gcmAccess becomes "", so the log always gets a string.
        String gcmAccess = getGcmAccess() != null ? getGcmAccess() : "";

        Log.d(tag, gcmAccess);

        // A fresh random UUID is logged on each call and not kept.
        String appToken = UUID.randomUUID().toString();
        Log.d(tag, appToken);
    }

    public void updateNotificationState(String state) {

    }

    public void checkRegistered() {
        String fcmToken = getGcmAccess();
        if(fcmToken != null)
            sendRegistrationToServer(fcmToken);
    }

    /**
     * The listener runs once the request completes, on the main thread since no executor is given;
     * on failure the error message is logged first.
     */
    public void generateFCMToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d(tag, "New FCM Token: " + Objects.requireNonNull(task.getException()).getMessage());
                        }

                        Log.d(tag, "New fcm token: " + Objects.requireNonNull(task.getResult()).getToken());
                    }
                });
    }

    public void sendRegistrationToServer(String accessToken) {

    }
}
