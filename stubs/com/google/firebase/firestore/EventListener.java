// Stand-in for Cloud Firestore: snapshot listener.
package com.google.firebase.firestore;

/** Receives snapshots on the main looper; value is null when error is set. */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
