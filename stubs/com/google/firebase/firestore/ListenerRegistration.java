// Stand-in for Cloud Firestore: handle of a snapshot listener.
package com.google.firebase.firestore;

/** Detaches the snapshot listener it was returned for. */
public interface ListenerRegistration {
    void remove();
}
