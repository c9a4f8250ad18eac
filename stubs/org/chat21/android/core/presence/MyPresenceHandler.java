// Stand-in for the chat SDK (org.chat21.android): the signed-in user's presence, kept in the
// Realtime Database stand-in under presence/<uid> {online, lastOnline}.
package org.chat21.android.core.presence;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks the user online on connect and offline (with the time) on dispose. Without a user (the
 * chat was not started) it records nothing.
 */
public class MyPresenceHandler {
    public final String userId;

    public MyPresenceHandler(String userId) {
        this.userId = userId;
    }

    public void connect() {
        Map<String, Object> presence = new HashMap<>();
        presence.put("online", true);
        write(presence);
    }

    public void dispose() {
        Map<String, Object> presence = new HashMap<>();
        presence.put("online", false);
        presence.put("lastOnline", ServerValue.TIMESTAMP);
        write(presence);
    }

    void write(Map<String, Object> presence) {
        if (userId == null) {
            return;
        }
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("presence").child(userId);
        ref.updateChildren(presence);
    }
}
