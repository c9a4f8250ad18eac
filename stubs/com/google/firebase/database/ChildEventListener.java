// Stand-in for Firebase Realtime Database: listener for the children of a location.
package com.google.firebase.database;

/** Receives child additions, changes and removals (on the main looper). */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /**
     * Never called in this stub; Firebase calls it when a child's position in the order changes.
     */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
