/*
 * Looks up a receiver's device messaging token in Firebase Realtime Database on a background task.
 * The caller passes string params to execute, and doInBackground uses index 0 as the receiver id,
 * a child key under the database root. A single-value listener fetches that node, and onDataChange
 * reads its fcm_token entry when the node exists. doInBackground returns once the listener is
 * registered, so the lookup result arrives later in the callback, not in the task's return value.
 */
package com.quavetia.gondwana.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class PushNotifierTask extends AsyncTask<String, Void, Void> {

    public final String logTag = PushNotifierTask.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public DatabaseReference databaseRef;

    public PushNotifierTask(Context applicationContext, boolean isActivated) {
        this.context = applicationContext;
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public Void doInBackground(String... params) {
        // params must hold at least six elements because index 5 is read; fewer throw
        // ArrayIndexOutOfBoundsException before any lookup starts. Index 2 is not read.
        String receiverId = params[0];
        String title = params[1];
        String message = params[3];
        String url = params[4];
        String status = params[5];

        // A null id is logged instead of looked up, and the task still returns null.
        if (receiverId != null) {
            //look up the user's fcm token
            databaseRef.child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(logTag, databaseError.getMessage());
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null){
                        if(dataSnapshot.exists()){
                            // The cast expects the node to be an object, which Firebase returns as
                            // a Map; a node holding a plain value would fail the cast.
                            final Map map = (Map) dataSnapshot.getValue();
                            if(map.containsKey("fcm_token")){
                                String deviceToken = map.get("fcm_token").toString();

                                if(deviceToken != null){
                                    // the token is checked, but no notification is sent yet
                                    deviceToken.equalsIgnoreCase("");
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Log.d(logTag,"User id can't be null!");
        }
        return null;
    }
}
