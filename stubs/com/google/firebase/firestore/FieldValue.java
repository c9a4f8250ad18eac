// Stand-in for Cloud Firestore: values the store fills in on write.
package com.google.firebase.firestore;

/** Placeholder field values. */
public final class FieldValue {
    /**
     * Only the server-timestamp sentinel exists here; Firestore's FieldValue also offers delete,
     * increment, arrayUnion and arrayRemove.
     */
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /** Becomes the write time (read back with getDate). */
    public static FieldValue serverTimestamp() { return SERVER_TIMESTAMP; }
}
