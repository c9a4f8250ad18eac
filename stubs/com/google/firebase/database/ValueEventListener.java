// Stand-in for Firebase Realtime Database: listener for a location's whole value.
package com.google.firebase.database;

/** Receives a location's data (on the main looper). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /**
     * Never called in this stub; Firebase calls it when a read is denied.
     */
    void onCancelled(DatabaseError error);
}
